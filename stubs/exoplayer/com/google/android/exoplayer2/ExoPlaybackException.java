// Stand-in for ExoPlayer written for this project (plain but working). It is not the real library.
package com.google.android.exoplayer2;

/** Reported to Player.EventListener#onPlayerError when loading the prepared source fails. */
public final class ExoPlaybackException extends Exception {
    private static final long serialVersionUID = 1L;

    ExoPlaybackException(Throwable cause) {
        super(cause == null ? "Playback failed" : String.valueOf(cause.getMessage()), cause);
    }
}
