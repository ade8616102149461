// Stand-in for ExoPlayer written for this project (plain but working). It is not the real library.
package com.google.android.exoplayer2.source;

import java.io.IOException;

/** Something a SimpleExoPlayer can prepare. */
public interface MediaSource {
    /**
     * Stand-in internal, used by SimpleExoPlayer: loads the source, blocking the calling thread,
     * and throws if it cannot be played. Never called on the main thread.
     */
    void load() throws IOException;
}
