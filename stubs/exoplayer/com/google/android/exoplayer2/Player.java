// Stand-in for ExoPlayer written for this project (plain but working). It is not the real library.
package com.google.android.exoplayer2;

/** Playback state constants and the listener interface. */
public interface Player {
    int STATE_IDLE = 1;
    int STATE_BUFFERING = 2;
    int STATE_READY = 3;
    int STATE_ENDED = 4;

    /** Callbacks run on the main thread. Override only what you need. */
    interface EventListener {
        default void onPlayerStateChanged(boolean playWhenReady, int playbackState) {}

        default void onPlayerError(ExoPlaybackException error) {}
    }
}
