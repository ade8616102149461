/*
 * Shows a camera as a stream of JPG frames on the delegate's ImageView. start builds a fetch that
 * calls the media client for the camera's JPG URL, wraps it in a Retry and runs it through a
 * Throttler. Each non-null bitmap is displayed and resets a watchdog timer. If no frame arrives
 * within timeoutMillis, the player stops and reports a timeout. Fatal and actionable errors are
 * reported to the delegate and also stop the player. The stopped flag makes results queued on the
 * scheduler after stop have no effect, and pause and resume are simply stop and start.
 */
package com.galdatro.mobile.player;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.galdatro.common.time.Time;
import com.galdatro.common.time.TimeImpl;
import com.galdatro.mobile.CallbackScheduler;
import com.galdatro.mobile.PlayerDelegate;
import com.galdatro.mobile.Retry;
import com.galdatro.mobile.RetryImpl;
import com.galdatro.mobile.Throttler;
import com.galdatro.mobile.ThrottlerImpl;
import com.galdatro.mobile.api.MediaClient;
import com.galdatro.mobile.api.MediaClientError;
import com.galdatro.mobile.api.MediaClientImpl;
import com.galdatro.mobile.api.MediaResponse;

import java.util.Timer;
import java.util.TimerTask;

public class JPGPlayer {

    /**
     * Only records whether playerStarted has been sent. stop sets Stopped, so the first frame
     * after a restart reports the start again.
     */
    private enum JPGPlayerState {
        Initial,
        Playing,
        Stopped
    }

    public interface JPGPlayerDelegate extends PlayerDelegate {
        ImageView getImageView();
        void playerTimedOut();
    }

    /**
     * Static and mutable, so it is shared by all instances. It is read when each timer is
     * scheduled, and Timer treats it as milliseconds, making the default 20 seconds.
     */
    public static int timeoutMillis = 20000;

    /**
     * Looked up again on each start. If it is null, frames still reset the watchdog but are
     * neither shown nor reported as a start.
     */
    private ImageView imageView;
    private JPGPlayerState state;
    /**
     * Set by stop and cleared by start: a frame or error already handed to the scheduler when the
     * player stops is dropped, so it can't start the timeout again or reach a paused handler.
     */
    private boolean stopped;

    MediaResponse.Camera camera;

    JPGPlayerDelegate delegate;

    RetryImpl<Bitmap> retry;
    private ThrottlerImpl<Bitmap> throttler;
    CallbackScheduler scheduler;
    MediaClient client;
    /**
     * The timer currently in force. Its identity is compared inside the task to discard stale
     * timeouts.
     */
    private Timer timeoutTimer;

    public JPGPlayer(CallbackScheduler scheduler, MediaClient client, MediaResponse.Camera camera, JPGPlayerDelegate delegate) {
        this.scheduler = scheduler;
        this.client = client;
        this.camera = camera;
        this.delegate = delegate;

        Time time = TimeImpl.create();

        this.throttler = new ThrottlerImpl<>(time, 250L);
        this.retry = new RetryImpl<>(time, 500L);
        this.state = JPGPlayerState.Initial;
    }

    private void startTimeoutTimer() {
        // A fresh Timer per start. cancelTimeoutTimer cancels it, ending its background thread.
        final Timer timer = new Timer();
        this.timeoutTimer = timer;
        this.timeoutTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // A timeout cancelled while it waited on the scheduler is dropped.
                scheduler.apply(() -> {
                    // Cancelling or restarting replaces or clears timeoutTimer, so a task already
                    // queued for an old timer finds a mismatch and does nothing.
                    if (timeoutTimer == timer) {
                        timedOut();
                    }
                });
            }
        }, timeoutMillis);
    }

    private void cancelTimeoutTimer() {
        if (this.timeoutTimer != null) {
            this.timeoutTimer.cancel();
            this.timeoutTimer = null;
        }
    }

    private void restartTimeoutTimer() {
        this.cancelTimeoutTimer();
        this.startTimeoutTimer();
    }

    public void start() {
        // Cleared first so callbacks from this run are accepted.
        this.stopped = false;
        this.imageView = delegate.getImageView();

        // The watchdog runs before any fetch, so a first frame that never arrives also times out.
        this.startTimeoutTimer();

        Throttler.ThrottlerCallback callback = new Throttler.ThrottlerCallback<Bitmap>() {
            @Override
            public void onResult(Bitmap bitmap) {
                scheduler.apply(() -> {
                    // Null bitmaps, and frames that arrive after stop, are dropped and do not
                    // restart the timeout.
                    if (bitmap != null && !stopped) {
                        fetchedImage(bitmap);
                    }
                });
            }

            @Override
            public void onError(Throwable throwable) {
                scheduler.apply(() -> {
                    // An error that arrives after stop is dropped, as a frame is.
                    if (!stopped) {
                        delegate.playerReceivedError(new MediaClientImpl.MediaClientErrorImpl(throwable.getMessage()));
                        stop();
                    }
                });
            }
        };

        this.throttler.start(new Throttler.ThrottlerOperation<Bitmap>() {
            @Override
            public void execute(Throttler.ThrottlerCallback throttlerCallback) {
                // Each execution the throttler requests runs one retry cycle, whose outcome feeds
                // the throttler's callback.
                retry.start(new Retry.RetryOperation<Bitmap>() {
                    @Override
                    public void execute(Retry.RetryCallback<Bitmap> retryCallback) {
                        scheduler.apply(() ->
                                client.getJPG(camera.getJpg(), new MediaClient.MediaResponseHandler<Bitmap>() {
                                    @Override
                                    public void handleResponse(Bitmap response) {
                                        // An exception thrown while handing over the result is
                                        // turned into a retryable error rather than escaping the
                                        // client callback.
                                        try {
                                            retryCallback.onResult(response);
                                        } catch (Exception e) {
                                            retryCallback.onRetryableError();
                                        }
                                    }

                                    @Override
                                    public void handleError(MediaClientError error) {
                                        // An ordinary client error ends the retry cycle. Through
                                        // the throttler it reaches callback.onError, which reports
                                        // it and stops.
                                        retryCallback.onFatalError(new Throwable(error.getErrorMessage()));
                                    }

                                    @Override
                                    public void handleActionableError(MediaClientError error) {
                                        // Actionable errors skip Retry and Throttler, going
                                        // straight to the delegate before the player stops.
                                        scheduler.apply(() -> {
                                            if (!stopped) {
                                                delegate.playerReceivedActionError(error);
                                                JPGPlayer.this.stop();
                                            }
                                        });
                                    }
                                })
                        );
                    }
                }, new Retry.RetryResult<Bitmap>() {
                    @Override
                    public void onResult(Bitmap response) {
                        throttlerCallback.onResult(response);
                    }

                    @Override
                    public void onError(Throwable error) {
                        throttlerCallback.onError(error);
                    }
                });
            }
        }, callback);
    }

    private void fetchedImage(final Bitmap image) {
        // The watchdog is reset before display, so any non-null frame keeps the player alive even
        // without an image view.
        this.restartTimeoutTimer();
        if (this.imageView != null) {
            this.imageView.setImageBitmap(image);
            // Reports playerStarted once per start-to-stop cycle.
            if (this.state != JPGPlayerState.Playing) {
                this.state = JPGPlayerState.Playing;
                this.delegate.playerStarted();
            }
        }
    }

    private void timedOut() {
        // Stopping before notifying keeps later frames from restarting the timeout once the
        // delegate has heard of it.
        this.stop();
        this.delegate.playerTimedOut();
    }

    public void stop() {
        // The flag is set before the throttler and retry stop, so frames and errors already queued
        // on the scheduler are dropped whether or not those stops cancel them.
        this.stopped = true;
        this.state = JPGPlayerState.Stopped;
        this.cancelTimeoutTimer();
        this.throttler.stop();
        this.retry.stop();
    }

    public void pause() {
        // Pause is a full stop, so resume begins a new run with a fresh view lookup and timer.
        this.stop();
    }

    public void resume() {
        this.start();
    }
}
