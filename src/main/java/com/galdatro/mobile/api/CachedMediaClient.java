/*
 * Looks up the URL in the disk cache and answers at once on a hit; on a miss it asks MediaClient
 * for a JPG, stores the decoded bitmap under the URL and passes it on.
 */
package com.galdatro.mobile.api;

import android.graphics.Bitmap;

import com.galdatro.mobile.CallbackScheduler;

/**
 * Serves thumbnails from the disk cache, fetching and storing those it doesn't hold.
 */
public class CachedMediaClient {
    private CallbackScheduler scheduler;
    private MediaClient mediaClient;
    private DiskCache diskCache;

    public CachedMediaClient(CallbackScheduler scheduler, MediaClient mediaClient, DiskCache diskCache) {
        this.scheduler = scheduler;
        this.mediaClient = mediaClient;
        this.diskCache = diskCache;
    }

    public void getThumbnail(String url, ResponseHandler<Bitmap> handler) {
        Bitmap cached = diskCache.get(url);
        if (cached != null) {
            // A hit calls the handler directly on the calling thread, not through the scheduler as
            // the fetched paths do.
            handler.handleResponse(cached);
            return;
        }
        mediaClient.getJPG(url, new MediaClient.MediaResponseHandler<Bitmap>() {
            @Override
            public void handleResponse(Bitmap bitmap) {
                // A fetch that yields no bitmap is reported as an error, and nothing is cached.
                if (bitmap == null) {
                    scheduler.apply(() -> handler.handleException(new Exception("The thumbnail could not be read.")));
                    return;
                }
                diskCache.put(url, bitmap);
                scheduler.apply(() -> handler.handleResponse(bitmap));
            }

            @Override
            public void handleError(MediaClientError error) {
                scheduler.apply(() -> handler.handleException(new Exception(error.getErrorMessage())));
            }

            @Override
            public void handleActionableError(MediaClientError error) {
                // Actionable errors get no special handling here; they reach the handler like any
                // other error.
                handleError(error);
            }
        });
    }
}
