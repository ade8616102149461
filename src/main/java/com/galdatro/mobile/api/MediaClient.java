package com.galdatro.mobile.api;

import android.graphics.Bitmap;

/**
 * The MediaClient performs network requests for camera service resources.
 *
 * A few notes about this client's internals:
 *  - It uses a collection of MediaSources, each of which represents an area where the parameters of
 *      the connection to the camera service are stored.
 *
 *  - If the current source fails (causing a failover) it should pick the first unfailed source, if
 *      it exists, and use that one, marking the now-failed source as failed.
 *
 *  - If no unfailed source exists, requests should report an error.
 *
 *  - The MediaClient exposes the ability to clear the failed state of all sources.
 *
 */
public interface MediaClient {

    /**
     * The MediaResponseHandler class contains callbacks that MediaClient uses to communicate with
     * its clients. Clients should only use the callback methods themselves.
     */
    public interface MediaResponseHandler<T> {
        /**
         * Called with the parsed value on success; for Void results the value is always null.
         */
        public void handleResponse (T value);
        /**
         * Called for failures with no action endpoint, including when every source has failed.
         */
        public void handleError(MediaClientError error);
        /**
         * Called when the error carries a non-null action endpoint the user can act on.
         */
        public void handleActionableError(MediaClientError error);
    }

    /**
     * These methods allow clients to retrieve various kinds of media resources from the current
     * MediaSource.
     */
    public void preflight(String mediaUrl, MediaResponseHandler<Void> responseHandler);
    /**
     * Sends a PUT to the given URL; only the status decides success.
     */
    public void performAction(String mediaUrl, MediaResponseHandler<Void> responseHandler);
    public void getJPG(String path, MediaResponseHandler<Bitmap> responseHandler);
    /**
     * Camera and metadata requests use the current MediaSource and fail over between sources.
     */
    public void getCameras(MediaResponseHandler<MediaResponse.Camera[]> responseHandler);
    public void getMetadata(MediaResponseHandler<MediaResponse.Metadata> responseHandler);

    /**
     * reset() should clear out the failed state of all MediaSources so they can be retried.
     */
    public void reset();
}
