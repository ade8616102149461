/*
 * Holds the media version and device fingerprint that the v2 client serializes as the JSON body of
 * a center heartbeat PUT. Both fields are set once in the constructor, and equality and hash code
 * compare both, treating two nulls as equal.
 */
package com.galdatro.common.client2.models;

import java.io.Serializable;
import java.util.Objects;

public class Heartbeat implements Serializable {
    private String mediaVersion;
    private String fingerprint;

    public Heartbeat(String mediaVersion, String fingerprint) {
        this.mediaVersion = mediaVersion;
        this.fingerprint = fingerprint;
    }

    public String getMediaVersion() {
        return mediaVersion;
    }

    public String getFingerprint() {
        return fingerprint;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison means a subclass instance never equals a Heartbeat.
        if (o == null || getClass() != o.getClass()) return false;
        Heartbeat heartbeat = (Heartbeat) o;
        return Objects.equals(mediaVersion, heartbeat.mediaVersion) &&
                Objects.equals(fingerprint, heartbeat.fingerprint);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mediaVersion, fingerprint);
    }

    @Override
    public String toString() {
        return "Heartbeat{" +
                "mediaVersion='" + mediaVersion + '\'' +
                ", fingerprint='" + fingerprint + '\'' +
                '}';
    }
}
