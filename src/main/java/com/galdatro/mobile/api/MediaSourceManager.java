/*
 * Tracks which configured media source requests should use. Each MediaSource is wrapped with its
 * position and a failed flag kept only in memory. The current source is the index saved in
 * PersistedData for this centerId if that entry exists and hasn't failed; otherwise it is the
 * first unfailed entry, or null when all have failed. sourceSucceeded saves a source's index,
 * sourceFailed sets its flag, and reset clears every flag. Example: with three sources and saved
 * index 0, failing source 0 makes getCurrentSource return source 1, and a success there saves
 * index 1.
 */
package com.galdatro.mobile.api;

import com.galdatro.common.client.api.models.MediaSource;
import com.galdatro.mobile.state.PersistedData;

import java.util.ArrayList;
import java.util.Iterator;

public class MediaSourceManager {
    private String centerId;
    private PersistedData persistedData;
    /**
     * Keeps the order of the constructor's array, and each entry's index equals its position,
     * which sourceFailed uses to look the entry up.
     */
    private ArrayList<MediaSourceInfo> sources;

    public MediaSourceManager(MediaSource[] mediaSources, PersistedData persistedData, String centerId) {
        this.persistedData = persistedData;
        this.centerId = centerId;
        this.sources = new ArrayList<>();
        for (int i = 0; i < mediaSources.length; i++) {
            sources.add(new MediaSourceInfo(mediaSources[i], i));
        }
    }

    // returns null when every source has failed
    private MediaSourceInfo firstUnfailedSource() {
        MediaSourceInfo nextSource = null;
        for (Iterator<MediaSourceInfo> it = sources.iterator(); it.hasNext(); ) {
            MediaSourceInfo next = it.next();
            if (next.failed) {
                continue;
            }
            nextSource = next;
            break;

        }
        return nextSource;
    }

    public void reset() {
        for (Iterator<MediaSourceInfo> it = sources.iterator(); it.hasNext(); ) {
            it.next().failed = false;
        }
    }

    public MediaSourceInfo getCurrentSource() {
        Integer savedIndex = persistedData.getSavedMediaSourceIndex(centerId);
        // A saved index at or past the end of the list is ignored and falls through to the first
        // unfailed source.
        if (savedIndex != null && savedIndex < sources.size()) {
            MediaSourceInfo info = sources.get(savedIndex);
            if (info != null && !info.failed) {
                return info;
            }
        }

        return firstUnfailedSource();
    }

    public void sourceSucceeded(MediaSourceInfo source) {
        persistedData.setSavedMediaSourceIndex(centerId, source.index);
    }

    public void sourceFailed(MediaSourceInfo source) {
        MediaSourceInfo info = sources.get(source.index);
        if (info != null) {
            info.failed = true;
        }
    }

    public enum MediaResource {
        Cameras,
        History,
        Clips,
        Reports,
        Metadata,
    }

    public class MediaSourceInfo {
        private MediaSource source;
        public int index;
        public boolean failed;


        public MediaSourceInfo(MediaSource source, int index) {
            this.source = source;
            this.index = index;
            failed = false;
        }

        /**
         * Maps each resource kind to the matching getter on the wrapped MediaSource.
         */
        public String getMediaResourceURL(MediaResource resource) {
            String url;
            switch (resource) {
                case Cameras:
                    url = source.getCameras();
                    break;
                case History:
                    url = source.getHistory();
                    break;
                case Clips:
                    url = source.getClips();
                    break;
                case Reports:
                    url = source.getReports();
                    break;

                case Metadata:
                    url = source.getMetadata();
                    break;

                default:
                    throw new IllegalArgumentException("Requested Media Resource type not found.");
            }

            return url;
        }
    }
}
