/*
 * Groups five strings, named cameras, history, clips, reports and metadata, that the constructor
 * sets once and plain getters read; equality, hashing and text form cover all five fields.
 */
package com.galdatro.common.client.api.models;

import java.io.Serializable;
import java.util.Objects;

public class MediaSource implements Serializable {

    private String cameras;
    private String history;
    private String clips;
    private String reports;
    private String metadata;

    public String getCameras() {
        return cameras;
    }

    public String getHistory() {
        return history;
    }

    public String getClips() {
        return clips;
    }

    public String getReports() {
        return reports;
    }

    public String getMetadata() {
        return metadata;
    }

    /**
     * The parameters are all String and positional, so swapping two arguments still compiles and
     * stores the values under the wrong names.
     */
    public MediaSource(String cameras, String history, String clips, String reports, String metadata) {
        this.cameras = cameras;
        this.history = history;
        this.clips = clips;
        this.reports = reports;
        this.metadata = metadata;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MediaSource that = (MediaSource) o;
        // Objects.equals treats two nulls as equal, so instances whose fields are all null compare
        // equal; every field must match for a true result.
        return Objects.equals(cameras, that.cameras) &&
                Objects.equals(history, that.history) &&
                Objects.equals(clips, that.clips) &&
                Objects.equals(reports, that.reports) &&
                Objects.equals(metadata, that.metadata);
    }

    @Override
    public int hashCode() {
        // Hashes the five fields in the same order that equals checks them, so equal instances get
        // equal hash codes; null fields hash without error.
        return Objects.hash(cameras, history, clips, reports, metadata);
    }

    @Override
    public String toString() {
        return "MediaSource{" +
                "cameras='" + cameras + '\'' +
                ", history='" + history + '\'' +
                ", clips='" + clips + '\'' +
                ", reports='" + reports + '\'' +
                ", metadata='" + metadata + '\'' +
                '}';
    }
}
