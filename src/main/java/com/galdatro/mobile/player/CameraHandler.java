/*
 * Drives one camera's live view as a state machine that chooses between an HLS video player and a
 * JPG image player. resume and pause move between the Initial, Initializing, Playing and Paused
 * states, and they start, pause or resume whichever player the current state names. Player
 * callbacks advance the state and report to the delegate. In HLS mode a 20-second timer watches
 * start-up: if HLS has not started by then, or if it fails, the handler stops HLS and falls back
 * to JPG. Each transition checks the current state first, and an event arriving in any other state
 * is only logged as unexpected.
 */
package com.galdatro.mobile.player;

import android.content.Context;
import android.widget.ImageView;

import com.galdatro.mobile.CallbackScheduler;
import com.galdatro.mobile.api.MediaClient;
import com.galdatro.mobile.api.MediaClientError;
import com.galdatro.mobile.api.MediaResponse;
import com.galdatro.mobile.util.StateMachineLogger;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Handles JPG stream and HLS (video) stream players, switching from HLS to JPG on errors and timeouts
 */
public class CameraHandler {
    /**
     * Chooses which player resume starts from the Initial state.
     */
    public enum CameraHandlerMode {
        JPG,
        HLS
    }
    /**
     * Reported to the delegate to say which player actually began playing, which can be JPG even
     * in HLS mode.
     */
    public enum PlayerType {
        HLS,
        JPG
    }

    /**
     * Each non-Initial state names the player it concerns, which is how pause and resume know
     * whether to act on hlsPlayer or jpgPlayer.
     */
    private enum CameraHandlerState {
        Initial,
        InitializingHLS,
        InitializingJPG,
        PlayingHLS,
        PlayingJPG,
        PausedHLS,
        PausedJPG
    }

    /**
     * Only stores its arguments, and nothing plays until the first resume.
     */
    public CameraHandler(Context context, MediaClient mediaClient,
                         String accessToken, CallbackScheduler scheduler, MediaResponse.Camera camera, CameraHandlerMode mode, CameraHandlerDelegate delegate) {
        this.context = context;
        this.mediaClient = mediaClient;
        this.accessToken = accessToken;
        this.scheduler = scheduler;
        this.camera = camera;
        this.mode = mode;
        this.state = CameraHandlerState.Initial;

        this.delegate = delegate;
    }

    /**
     * Receives playback outcomes and supplies the views the players draw into. Only the JPG path
     * sends receivedError, because an HLS error triggers the JPG fallback instead.
     */
    public interface CameraHandlerDelegate {
        void playbackStarted(PlayerType type);
        void receivedError(MediaClientError error);
        void receivedActionError(MediaClientError error);
        void playbackTimedOut();

        Object getVideoViewForHLS();
        ImageView getImageViewForJPG();
    }

    /**
     * Only pauses the current player, so a later resume continues from the paused state.
     */
    public void stop() {
        pause();
    }

    public void resume() {
        // The empty local class gives this method its own Class object, which is passed lazily to
        // the logger as the event tag.
        class _name {}
        logger.event(() -> _name.class);

        if (state == CameraHandlerState.Initial) {
            if (mode == CameraHandlerMode.HLS) {
                state = CameraHandlerState.InitializingHLS;
                startHLS();
            } else {
                // mode == JPG
                state = CameraHandlerState.InitializingJPG;
                startJPG();
            }
        } else if (state == CameraHandlerState.PausedJPG) {
            state = CameraHandlerState.InitializingJPG;
            // This moves to InitializingJPG, not PlayingJPG, and the JPG player's playerStarted
            // callback completes the transition.
            resumeJPG();
        } else if (state == CameraHandlerState.PausedHLS) {
            // resumeHLS arms the timeout again, as startHLS does.
            state = CameraHandlerState.InitializingHLS;
            resumeHLS();
        } else {
            logger.unexpectedEvent(() -> _name.class);
        }
    }

    public void pause() {
        class _name {}
        logger.event(() -> _name.class);

        if (state == CameraHandlerState.PlayingHLS) {
            // playing HLS
            state = CameraHandlerState.PausedHLS;
            pauseHLS();
        } else if (state == CameraHandlerState.PlayingJPG) {
            // playing JPG
            state = CameraHandlerState.PausedJPG;
            pauseJPG();
        } else if (state == CameraHandlerState.PausedHLS) {
            // NOOP (already paused)
            return;
        } else if (state == CameraHandlerState.PausedJPG) {
            // NOOP (already paused)
            return;
        } else if (state == CameraHandlerState.InitializingHLS) {
            state = CameraHandlerState.PausedHLS;
            pauseHLS();
            // Cancelling here keeps a pending timeout from firing while paused, and resumeHLS arms
            // a new one.
            cancelTimeout();
        } else if (state == CameraHandlerState.InitializingJPG) {
            state = CameraHandlerState.PausedJPG;
            // There is no timer to cancel, because JPG timeouts arrive through the JPG player's
            // own playerTimedOut callback.
            pauseJPG();
        } else {
            logger.unexpectedEvent(() -> _name.class);
        }
    }

    //region Lifecycle functions for HLS player

    private void startHLS() {
        // These callbacks read and change the shared state field, so each one checks it first, and
        // an HLS event that arrives after the switch to JPG is only logged.
        hlsPlayer = new HLSPlayer(camera.getVideo(), mediaClient, new HLSPlayer.HLSPlayerDelegate() {
            @Override
            public void playerStarted() {
                class _name {}
                logger.event(() -> _name.class);
                if (state == CameraHandlerState.InitializingHLS) {
                    state = CameraHandlerState.PlayingHLS;
                    // HLS is up, so the start-up timer is no longer needed.
                    cancelTimeout();
                    delegate.playbackStarted(PlayerType.HLS);
                } else {
                    logger.unexpectedEvent(() -> _name.class);
                }
            }
            @Override
            public void playerReceivedError(MediaClientError error) {
                class _name {}
                logger.event(() -> _name.class);
                if (state == CameraHandlerState.PlayingHLS) {
                    // A failure after HLS playback began falls back to JPG without telling the
                    // delegate, and the timer was already cancelled in playerStarted.
                    state = CameraHandlerState.InitializingJPG;
                    stopHLSandStartJPG();
                } else if (state == CameraHandlerState.InitializingHLS) {
                    state = CameraHandlerState.InitializingJPG;

                    cancelTimeout();
                    stopHLSandStartJPG();
                } else {
                    logger.unexpectedEvent(() -> _name.class);
                }
            }

            @Override
            public void playerReceivedActionError(MediaClientError error) {
                class _name {}
                logger.event(() -> _name.class);
                if (state == CameraHandlerState.PlayingHLS) {
                    // An action error pauses HLS instead of falling back to JPG and is passed on
                    // to the delegate.
                    state = CameraHandlerState.PausedHLS;
                    delegate.receivedActionError(error);
                } else if (state == CameraHandlerState.InitializingHLS) {
                    state = CameraHandlerState.PausedHLS;
                    cancelTimeout();
                    delegate.receivedActionError(error);
                } else {
                    logger.unexpectedEvent(() -> _name.class);
                }
            }

            @Override
            public Object getVideoView() {
                return delegate.getVideoViewForHLS();
            }
        }, scheduler, context, accessToken);

        hlsPlayer.start();

        // Example: resume in HLS mode arms this 20000 ms timer. If playerStarted arrives at 5 s,
        // the timer is cancelled and the state is PlayingHLS. If nothing arrives by 20 s,
        // onTimeout switches to JPG.
        hlsTimeOut = new Timer();
        hlsTimeOut.schedule(new TimerTask() {
            @Override
            public void run() {
                // A TimerTask runs on the Timer's background thread, so the timeout is handed to
                // the scheduler instead of touching state there.
                scheduler.apply(() -> onTimeout());
            }
        }, hlsTimeoutMillis);
    }

    private void pauseHLS() {
        hlsPlayer.pause();
    }

    private void resumeHLS() {
        hlsPlayer.resume();

        // Each arming creates a fresh Timer, since a Timer that has been cancelled rejects new
        // tasks.
        hlsTimeOut = new Timer();
        hlsTimeOut.schedule(new TimerTask() {
            @Override
            public void run() {
                scheduler.apply(() -> onTimeout());
            }
        }, hlsTimeoutMillis);
    }

    //endregion

    //region Lifecycle functions for JPG player

    private void startJPG() {
        jpgPlayer = new JPGPlayer(scheduler, mediaClient, camera, new JPGPlayer.JPGPlayerDelegate() {
            @Override
            public void playerStarted() {
                class _name {}
                logger.event(() -> _name.class);
                if (state == CameraHandlerState.InitializingJPG) {
                    state = CameraHandlerState.PlayingJPG;
                    delegate.playbackStarted(PlayerType.JPG);
                } else if (state == CameraHandlerState.PausedJPG) {
                    state = CameraHandlerState.PlayingJPG;
                    delegate.playbackStarted(PlayerType.JPG);
                } else {
                    logger.unexpectedEvent(() -> _name.class);
                }
            }

            @Override
            public void playerReceivedError(MediaClientError error) {
                class _name {}
                logger.event(() -> _name.class);
                if (state == CameraHandlerState.InitializingJPG) {
                    // A JPG error has no further fallback, so the handler pauses and leaves
                    // recovery to the delegate.
                    state = CameraHandlerState.PausedJPG;
                    delegate.receivedError(error);
                } else if (state == CameraHandlerState.PlayingJPG) {
                    state = CameraHandlerState.PausedJPG;
                    delegate.receivedError(error);
                } else {
                    logger.unexpectedEvent(() -> _name.class);
                }
            }

            @Override
            public void playerReceivedActionError(MediaClientError error) {
                class _name {}
                logger.event(() -> _name.class);
                if (state == CameraHandlerState.InitializingJPG) {
                    state = CameraHandlerState.PausedJPG;
                    delegate.receivedActionError(error);
                } else if (state == CameraHandlerState.PlayingJPG) {
                    state = CameraHandlerState.PausedJPG;
                    delegate.receivedActionError(error);
                } else {
                    logger.unexpectedEvent(() -> _name.class);
                }
            }

            @Override
            public void playerTimedOut() {
                // This is called directly, not through the scheduler, and the same state switch as
                // the HLS timer handles it.
                onTimeout();
            }

            @Override
            public ImageView getImageView() {
                return delegate.getImageViewForJPG();
            }
        });
        jpgPlayer.start();
    }

    private void stopJPG() {
        jpgPlayer.stop();
    }

    private void pauseJPG() {
        jpgPlayer.pause();
    }

    private void resumeJPG() {
        jpgPlayer.resume();
    }

    //endregion

    private void cancelTimeout() {
        // This does nothing when no timer is armed, and nulling the field makes a second call do
        // nothing too.
        if (hlsTimeOut != null) {
            hlsTimeOut.cancel();
            hlsTimeOut = null;
        }
    }

    private void onTimeout() {
        class _name {}
        logger.event(() -> _name.class);
        if (state == CameraHandlerState.InitializingHLS) {
            // time out to initialize HLS, then stop HLS and switch to JPG.
            // Once JPG is started, this will turn into a full blown switch to PlayerType.JPG mode
            state = CameraHandlerState.InitializingJPG;
            cancelTimeout();
            stopHLSandStartJPG();
        } else if (state == CameraHandlerState.InitializingJPG) {
            // time out to initialize JPG, nothing that we can do
            delegate.playbackTimedOut();
        } else if (state == CameraHandlerState.PlayingJPG) {
            // JPG player timed out while playing, restart it
            state = CameraHandlerState.InitializingJPG;
            // The restart builds a new JPGPlayer through startJPG and then still reports the
            // timeout to the delegate.
            stopJPG();
            startJPG();
            delegate.playbackTimedOut();
        } else {
            logger.unexpectedEvent(() -> _name.class);
        }
    }

    private void stopHLSandStartJPG() {
        hlsPlayer.stop();
        // Cleared so that the stopped HLS player is not reused after the switch to JPG.
        hlsPlayer = null;
        startJPG();
    }

    private HLSPlayer hlsPlayer;
    private JPGPlayer jpgPlayer;
    /**
     * 20 seconds, and because the field is static, every handler shares it.
     */
    private static int hlsTimeoutMillis = 20000;
    private Timer hlsTimeOut;

    private Context context;
    private MediaClient mediaClient;
    private String accessToken;
    private CallbackScheduler scheduler;
    private MediaResponse.Camera camera;
    private CameraHandlerDelegate delegate;
    private CameraHandlerMode mode;

    private CameraHandlerState state;
    /**
     * The lambda reads state on demand, so each log entry shows the state at the moment of
     * logging.
     */
    private StateMachineLogger logger = new StateMachineLogger(getClass(), () -> { return state.toString(); });
}
