// Stand-in for ExoPlayer written for this project (plain but working). It is not the real library.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.IOException;

/** Reads data from a URI. Sources ask their Factory for a new instance for each load. */
public interface DataSource {
    /**
     * Stand-in internal, used by the media sources: reads the body at uri, blocking the calling
     * thread. Throws if the request fails or the server answers with a non-2xx status.
     */
    byte[] read(Uri uri) throws IOException;

    interface Factory {
        DataSource createDataSource();
    }
}
