/*
 * Value types for the media service's replies: Metadata wraps one MetadataInfo under cameraTime,
 * and Camera describes one camera's media links. MediaClientImpl builds them from JSON with
 * Json.fromStream. Camera.relativize returns a copy whose thumbnail, video and jpg fields are
 * prefixed with a base URL, while id, name and message are kept. All three classes are
 * Serializable and compare by field values, so a copy equals the original when its fields match.
 */
package com.galdatro.mobile.api;

import java.io.Serializable;
import java.util.Objects;

public class MediaResponse {

    /**
     * cameraTime may be null; toString and equals both handle that case.
     */
    public static class Metadata implements Serializable {
        private MetadataInfo cameraTime;

        public Metadata(MetadataInfo cameraTime) {
            this.cameraTime = cameraTime;
        }

        public MetadataInfo getCameraTime() {
            return cameraTime;
        }

        @Override
        public String toString() {
            return "Metadata{" +
                    "cameraTime=" + (cameraTime != null ? cameraTime.toString() : "null") +
                    '}';
        }

        @Override
        public boolean equals(Object obj) {
            // Uses instanceof, so an instance of a subclass can equal a Metadata; Camera uses
            // getClass instead and never equals a subclass.
            if(obj instanceof Metadata) {
                Metadata metadata = (Metadata)obj;
                return Objects.equals(cameraTime, metadata.cameraTime);
            }
            return false;
        }
    }

    /**
     * Display text and an urgency flag for the metadata; the strings may be null, and equals
     * compares them null-safely.
     */
    public static class MetadataInfo implements Serializable {
        private String title;
        private String snippet;
        private String description;
        private boolean isUrgent;

        public MetadataInfo(
                String title,
                String snippet,
                String description,
                boolean isUrgent
        ) {
            this.title = title;
            this.snippet = snippet;
            this.description = description;
            this.isUrgent = isUrgent;
        }

        public String getTitle() {
            return title;
        }

        public String getSnippet() {
            return snippet;
        }

        public String getDescription() {
            return description;
        }

        public boolean getIsUrgent() {
            return isUrgent;
        }

        @Override
        public String toString() {
            return "MetadataInfo{" +
                    "title=" + title +
                    ", snippet=" + snippet +
                    ", description=" + description +
                    ", isUrgent=" + isUrgent +
                    '}';
        }

        @Override
        public boolean equals(Object obj) {
            if(obj instanceof MetadataInfo) {
                MetadataInfo metadataInfo = (MetadataInfo)obj;
                return Objects.equals(title, metadataInfo.title) &&
                        Objects.equals(snippet, metadataInfo.snippet) &&
                        Objects.equals(description, metadataInfo.description) &&
                        isUrgent == metadataInfo.isUrgent;
            }
            return false;
        }
    }

    /**
     * One entry from the Cameras resource. thumbnail, video and jpg hold paths that relativize
     * turns into full URLs, after which getJpg's value can be passed to MediaClient.getJPG.
     */
    public static class Camera implements Serializable {
        private String id;
        private String name;
        private String thumbnail;
        private String video;
        private String jpg;
        private String message;

        public Camera(
            String id,
            String name,
            String thumbnail,
            String video,
            String jpg,
            String message
        ) {
            this.id = id;
            this.name = name;
            this.thumbnail = thumbnail;
            this.video = video;
            this.jpg = jpg;
            this.message = message;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public String getVideo() {
            return video;
        }

        public String getJpg() {
            return jpg;
        }

        public String getMessage() {
            return message;
        }

        /**
         * Returns a new Camera and leaves this one unchanged. No separator is added, so with a
         * base B and a path /snap.jpg the result is B/snap.jpg, and a base without a trailing
         * slash needs paths that start with one.
         */
        public MediaResponse.Camera relativize(
            String baseUrl
        ) {
            return new MediaResponse.Camera(
                id,
                name,
                baseUrl + thumbnail,
                baseUrl + video,
                baseUrl + jpg,
                message
            );
        }

        @Override
        public String toString() {
            return "Camera{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", thumbnail='" + thumbnail + '\'' +
                ", video='" + video + '\'' +
                ", jpg='" + jpg + '\'' +
                ", message='" + message + '\'' +
                '}';
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            MediaResponse.Camera camera = (MediaResponse.Camera) o;
            return Objects.equals(id, camera.id) &&
                    Objects.equals(name, camera.name) &&
                    Objects.equals(thumbnail, camera.thumbnail) &&
                    Objects.equals(video, camera.video) &&
                    Objects.equals(jpg, camera.jpg) &&
                    Objects.equals(message, camera.message);
        }

        /**
         * Uses the same six fields as equals, so equal cameras give equal hash codes.
         */
        @Override
        public int hashCode() {
            return Objects.hash(id, name, thumbnail, video, jpg, message);
        }
    }
}
