// Stand-in for ExoPlayer written for this project (plain but working). It is not the real library.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.MediaSource;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Loads the prepared source once on a background thread and reports the outcome to the listeners
 * on the main thread: BUFFERING when preparing, then READY on success or onPlayerError on failure.
 * It does not decode or render media. Call its methods from the main thread.
 */
public final class SimpleExoPlayer implements Player {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<Player.EventListener> listeners = new CopyOnWriteArrayList<>();

    private volatile boolean playWhenReady;
    private volatile int playbackState = STATE_IDLE;
    /** Bumped by every load, stop and release; a report for an older value is dropped. */
    private volatile int generation;
    private volatile boolean released;
    private MediaSource lastSource;

    SimpleExoPlayer() {}

    public void prepare(MediaSource mediaSource) {
        if (released || mediaSource == null) {
            return;
        }
        lastSource = mediaSource;
        load(mediaSource);
    }

    /** Loads the last prepared source again. Does nothing unless the player is idle with a source. */
    public void retry() {
        if (!released && lastSource != null && playbackState == STATE_IDLE) {
            load(lastSource);
        }
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
    }

    public void addListener(Player.EventListener listener) {
        if (listener != null) {
            listeners.addIfAbsent(listener);
        }
    }

    /** Cancels pending reports. With reset false the source is kept so that retry() can load it. */
    public void stop(boolean reset) {
        generation++;
        playbackState = STATE_IDLE;
        if (reset) {
            lastSource = null;
        }
    }

    public void release() {
        generation++;
        released = true;
        playbackState = STATE_IDLE;
        lastSource = null;
        listeners.clear();
    }

    private void load(final MediaSource source) {
        final int token = ++generation;
        playbackState = STATE_BUFFERING;
        post(token, () -> {
            for (Player.EventListener l : listeners) {
                l.onPlayerStateChanged(playWhenReady, STATE_BUFFERING);
            }
        });
        Thread loader = new Thread(() -> {
            Throwable failure = null;
            try {
                source.load();
            } catch (Throwable t) {
                failure = t;
            }
            final Throwable cause = failure;
            post(token, () -> {
                if (cause == null) {
                    playbackState = STATE_READY;
                    for (Player.EventListener l : listeners) {
                        l.onPlayerStateChanged(playWhenReady, STATE_READY);
                    }
                } else {
                    playbackState = STATE_IDLE;
                    ExoPlaybackException error = new ExoPlaybackException(cause);
                    for (Player.EventListener l : listeners) {
                        l.onPlayerError(error);
                    }
                }
            });
        }, "ExoPlayerStandIn-loader");
        loader.setDaemon(true);
        loader.start();
    }

    /** Runs the report on the main thread unless a later load, stop or release superseded it. */
    private void post(final int token, final Runnable report) {
        mainHandler.post(() -> {
            if (!released && token == generation) {
                report.run();
            }
        });
    }
}
