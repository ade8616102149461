/*
 * Runs one HLS stream through a state machine that checks the media with a preflight request
 * before and after playback. start sends a preflight from Initial. A successful preflight moves to
 * Preparing and builds an ExoPlayer holder. The first ready event moves to Playing and tells the
 * delegate. A playback failure moves to VerifyingErrorWithPreflight and repeats the preflight to
 * classify it: a failed preflight forwards the client's error, and a successful one reports a
 * stall. Each control or callback logs its event, and an event with no transition in the current
 * state is logged as unexpected.
 */
package com.galdatro.mobile.player;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.galdatro.mobile.CallbackScheduler;
import com.galdatro.mobile.PlayerDelegate;
import com.galdatro.mobile.api.MediaClient;
import com.galdatro.mobile.api.MediaClientError;
import com.galdatro.mobile.api.MediaClientImpl;
import com.galdatro.mobile.util.Logging;
import com.galdatro.mobile.util.StateMachineLogger;

import java8.util.function.Supplier;

public class HLSPlayer {
    /**
     * getVideoView returns Object, but startVideoView casts it to PlayerView, so the delegate must
     * return a PlayerView. Otherwise the cast fails when ExoplayerHolder.start evaluates the
     * supplier.
     */
    public interface HLSPlayerDelegate extends PlayerDelegate {
        Object getVideoView();
    }

    private final Context context;
    private final String accessToken;
    private final String uri;
    private final CallbackScheduler scheduler;
    private final MediaClient mediaClient;
    private final HLSPlayerDelegate delegate;

    /**
     * Changed only by the control and callback methods below, which also decide whether holder may
     * be touched.
     */
    private HLSPlayerState state;
    /**
     * The supplier reads state at logging time, so each entry shows the state as it was when the
     * event was logged.
     */
    private StateMachineLogger logger = new StateMachineLogger(this.getClass(), () -> state.toString());

    /**
     * Set by startVideoView and cleared by disposeVideoView. Callers dereference it without a null
     * check, relying on the state to show a holder exists.
     */
    private HLSPlayer.PlayerHolder holder;

    public HLSPlayer(
            String uri,
            MediaClient mediaClient,
            HLSPlayerDelegate delegate,
            CallbackScheduler scheduler,
            Context context,
            String accessToken
    ) {
        this.mediaClient = mediaClient;
        this.delegate = delegate;
        this.uri = uri;
        this.scheduler = scheduler;
        this.state = HLSPlayerState.Initial;
        this.context = context;
        this.accessToken = accessToken;
    }

    /*******************************************************************
     * Video Playback
     *******************************************************************/

    private void startVideoView() {
        // The view lookup and cast are deferred into a supplier, which runs only once the player
        // is built in start.
        this.holder = new ExoplayerHolder(this.uri, () -> (PlayerView) this.delegate.getVideoView());
        this.holder.start();
    }

    private void disposeVideoView() {
        // Throws if no holder exists. It is reached only from states entered after startVideoView.
        this.holder.dispose();
        this.holder = null;
    }

    /**
     * Playback backend interface used by the state machine, so its transitions do not depend on
     * which Android player draws the video.
     */
    interface PlayerHolder {
        void start();
        void pause();
        void resume();
        void dispose();
    }

    class ExoplayerHolder implements PlayerHolder {
        private String uri;
        private SimpleExoPlayer player;
        private Supplier<PlayerView> view;

        public ExoplayerHolder(String uri, Supplier<PlayerView> view) {
            this.uri = uri;
            this.view = view;
        }

        public void start() {
            // Every data source this factory creates carries the Bearer header, so the playlist
            // and segment requests made through it are authorised with the same token.
            DataSource.Factory factory = new DataSource.Factory() {
                @Override
                public DataSource createDataSource() {
                    // This is where custom headers can be added.
                    DefaultHttpDataSource dataSource = new DefaultHttpDataSource(Util.getUserAgent(context, "galdatro"));

                    dataSource.setRequestProperty("Authorization", "Bearer " + accessToken);
                    return dataSource;
                }
            };

            // The HLS source fetches its HTTP data through the factory above.
            HlsMediaSource mediaSource = new HlsMediaSource.Factory(factory).createMediaSource(Uri.parse(this.uri));
            this.player = ExoPlayerFactory.newSimpleInstance(context);
            this.player.prepare(mediaSource);
            // Playing as soon as enough is buffered means reaching STATE_READY is what reports the
            // start.
            this.player.setPlayWhenReady(true);
            this.player.addListener(new Player.EventListener() {
                @Override
                public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                    // STATE_READY can fire again after rebuffering or a retry. onPlaybackStarted
                    // ignores the repeats while Playing or Paused.
                    if (playbackState == Player.STATE_READY) {
                        onPlaybackStarted();
                    }
                }

                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    // Any playback error goes to the state machine, which decides whether to
                    // verify it with a preflight.
                    onPlaybackFailed();
                }
            });
            // The view is attached last, so the supplier is evaluated only here.
            this.view.get().setPlayer(this.player);
        }

        public void pause() {
            reallyPause();
        }

        public void resume() {
            reallyResume();
        }

        public void dispose() {
            this.player.release();
            this.player = null;
        }

        private void reallyPause() {
            // Stopping without a reset keeps the media source, so reallyResume's retry can prepare
            // it again. After that, STATE_READY reports the start once more.
            this.player.stop(false);
        }


        private void reallyResume() {
            this.player.retry();
        }
    }

    /**
     * Alternative backend on an Android VideoView. Its prepared and error callbacks re-enter the
     * state machine through the scheduler.
     */
    class VideoViewPlayerHolder implements PlayerHolder {
        String uri;
        VideoView videoView;

        public VideoViewPlayerHolder(String uri, VideoView videoView) {
            this.uri = uri;
            this.videoView = videoView;
        }

        private void logDebug(String message) {
            Logging.debug(this.getClass(), message);
        }

        private void setupVideoView() {
            this.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // Preparation finishing counts as the playback start.
                    HLSPlayer.this.scheduler.apply(new Runnable() {
                        @Override
                        public void run() {
                            onPlaybackStarted();
                        }
                    });
                }
            });

            this.videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mp, int what, int extra) {
                    logDebug("onError: what = " + what + ", extra = " + extra);
                    HLSPlayer.this.scheduler.apply(new Runnable() {
                        @Override
                        public void run() {
                            onPlaybackFailed();
                        }
                    });
                    // Returning true marks the error as handled, so VideoView shows no error
                    // dialog of its own and skips its completion listener.
                    return true;
                }
            });

            this.videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mp, int what, int extra) {
                    logDebug("onInfo: what = " + what + ", extra = " + extra);
                    return true;
                }
            });

            videoView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false leaves touches to the view's normal handling.
                    return false;
                }
            });
        }

        public void start() {
            this.setupVideoView();
            // The URI must be set after the listeners so preparation and error callbacks reach
            // them.
            this.videoView.setVideoURI(Uri.parse(this.uri));
            this.videoView.start();
        }

        public void resume() {
            // pause stopped playback entirely, so resume sets everything up again and reloads the
            // URI.
            this.start();
        }

        public void dispose() {
            this.videoView.suspend();
            this.videoView.stopPlayback();
        }

        public void pause() {
            this.videoView.stopPlayback();
        }
    }

    /*******************************************************************
     * Flow Control
     *******************************************************************/

    private void preflight() {
        // All three outcomes go to callbacks whose meaning depends on the state when the response
        // arrives.
        this.mediaClient.preflight(this.uri, new MediaClient.MediaResponseHandler<Void>() {
            @Override
            public void handleResponse(Void response) {
                preflightSuccess();
            }
            @Override
            public void handleError(MediaClientError error) {
                preflightFailure(error);
            }
            @Override
            public void handleActionableError(MediaClientError error) {
                preflightFailureWithAction(error);
            }
        });
    }

    /*******************************************************************
     * Error Facade
     *******************************************************************/

    private void sendStalledError() {
        // A successful preflight means the media request itself works, so the failure came from
        // playback and is reported as a stall.
        this.holder.dispose();
        this.delegate.playerReceivedError(new MediaClientImpl.MediaClientErrorImpl("Playback stalled"));
    }

    /*******************************************************************
     * Callbacks
     *******************************************************************/

    private void onPlaybackFailed() {
        // The local class Event is a per-method marker passed to the logger for this event.
        class Event{}; logger.event(() -> Event.class);
        // Example: while Playing, an ExoPlayer error moves to VerifyingErrorWithPreflight. A
        // successful preflight then ends in Error with "Playback stalled", and a failed one
        // forwards the client's error. An error after pause is ignored in Paused.
        if (this.state == HLSPlayerState.Preparing) {
            this.state = HLSPlayerState.VerifyingErrorWithPreflight;
            this.preflight();
        } else if (this.state == HLSPlayerState.Playing) {
            this.state = HLSPlayerState.VerifyingErrorWithPreflight;
            this.preflight();
        } else if (this.state == HLSPlayerState.Paused) {
            // Ignore.
        } else {
            logger.unexpectedEvent(() -> Event.class);
        }
    }

    private void preflightFailure(MediaClientError error) {
        class Event{}; logger.event(() -> Event.class);
        // In Preflighting no holder exists yet, so the error is only reported. While verifying,
        // the player is disposed first. In Initial, stop or pause has already run, so the late
        // response is dropped.
        if (this.state == HLSPlayerState.Preflighting) {
            this.state = HLSPlayerState.Error;
            this.delegate.playerReceivedError(error);
        } else if (this.state == HLSPlayerState.VerifyingErrorWithPreflight) {
            this.state = HLSPlayerState.Error;
            this.disposeVideoView();
            this.delegate.playerReceivedError(error);
        } else if (this.state == HLSPlayerState.Initial) {
            // Ignore.
        } else {
            logger.unexpectedEvent(() -> Event.class);
        }
    }

    private void preflightFailureWithAction(MediaClientError error) {
        class Event{}; logger.event(() -> Event.class);
        // Same branches as preflightFailure, but the error is reported as one the user can act on.
        if (this.state == HLSPlayerState.Preflighting) {
            this.state = HLSPlayerState.Error;
            this.delegate.playerReceivedActionError(error);
        } else if (this.state == HLSPlayerState.VerifyingErrorWithPreflight) {
            this.state = HLSPlayerState.Error;
            this.disposeVideoView();
            this.delegate.playerReceivedActionError(error);
        } else if (this.state == HLSPlayerState.Initial) {
            // Ignore.
        } else {
            logger.unexpectedEvent(() -> Event.class);
        }
    }

    private void preflightSuccess() {
        class Event{}; logger.event(() -> Event.class);
        // From Preflighting the preflight clears playback to begin. While verifying, success means
        // the request was fine, so the earlier failure is treated as a stall.
        if (this.state == HLSPlayerState.Preflighting) {
            this.state = HLSPlayerState.Preparing;
            this.startVideoView();
        } else if (this.state == HLSPlayerState.VerifyingErrorWithPreflight) {
            this.state = HLSPlayerState.Error;
            this.sendStalledError();
        } else if (this.state == HLSPlayerState.Initial) {
            // Ignore.
        } else {
            logger.unexpectedEvent(() -> Event.class);
        }
    }

    private void onPlaybackStarted() {
        class Event{}; logger.event(() -> Event.class);
        // Only Preparing reports playerStarted, so each start or resume reaches the delegate once
        // despite repeated ready events.
        if (this.state == HLSPlayerState.Preparing) {
            this.state = HLSPlayerState.Playing;
            this.delegate.playerStarted();
        } else if (this.state == HLSPlayerState.Paused) {
            // Ignore.
        } else if (this.state == HLSPlayerState.Playing) {
            // Ignore.
        } else {
            logger.unexpectedEvent(() -> Event.class);
        }
    }

    /*******************************************************************
     * Controls
     *******************************************************************/

    public void start() {
        class Event{}; logger.event(() -> Event.class);
        // Only Initial can start. A second start while busy is only logged.
        if (this.state == HLSPlayerState.Initial) {
            this.state = HLSPlayerState.Preflighting;
            this.preflight();
        } else {
            logger.unexpectedEvent(() -> Event.class);
        }
    }

    public void stop() {
        class Event{}; logger.event(() -> Event.class);
        // Every state except Initial returns to Initial. States holding a player dispose it, and a
        // preflight response arriving later is ignored in Initial.
        if (this.state == HLSPlayerState.Preflighting) {
            this.state = HLSPlayerState.Initial;
        } else if (this.state == HLSPlayerState.Error) {
            this.state = HLSPlayerState.Initial;
        } else if (this.state == HLSPlayerState.Preparing) {
            this.state = HLSPlayerState.Initial;
            this.disposeVideoView();
        } else if (this.state == HLSPlayerState.Playing) {
            this.state = HLSPlayerState.Initial;
            this.disposeVideoView();
        } else if (this.state == HLSPlayerState.Paused) {
            this.state = HLSPlayerState.Initial;
            this.disposeVideoView();
        } else if (this.state == HLSPlayerState.VerifyingErrorWithPreflight) {
            this.state = HLSPlayerState.Initial;
            this.disposeVideoView();
        } else {
            logger.unexpectedEvent(() -> Event.class);
        }
    }

    public void pause() {
        class Event{}; logger.event(() -> Event.class);
        // Before playback begins, pause resets to Initial so resume starts again from a preflight.
        // Only Playing keeps the holder, in Paused.
        if (this.state == HLSPlayerState.Preflighting) {
            this.state = HLSPlayerState.Initial;
        } else if (this.state == HLSPlayerState.Preparing) {
            this.state = HLSPlayerState.Initial;
            this.disposeVideoView();
        } else if (this.state == HLSPlayerState.VerifyingErrorWithPreflight) {
            this.state = HLSPlayerState.Initial;
            this.disposeVideoView();
        } else if (this.state == HLSPlayerState.Playing) {
            this.state = HLSPlayerState.Paused;
            this.holder.pause();
        } else if (this.state == HLSPlayerState.Paused) {
            // Ignore.
        } else {
            logger.unexpectedEvent(() -> Event.class);
        }
    }

    public void resume() {
        class Event{}; logger.event(() -> Event.class);
        // Initial and Error begin a fresh preflight. Paused goes back to Preparing, so the next
        // ready event reports playerStarted again.
        if (this.state == HLSPlayerState.Initial) {
            this.state = HLSPlayerState.Preflighting;
            this.preflight();
        } else if (this.state == HLSPlayerState.Paused) {
            this.state = HLSPlayerState.Preparing;
            this.holder.resume();
        } else if (this.state == HLSPlayerState.Error) {
            this.state = HLSPlayerState.Preflighting;
            this.preflight();
        } else {
            logger.unexpectedEvent(() -> Event.class);
        }
    }

    /**
     * Preparing, Playing, Paused and VerifyingErrorWithPreflight are the states in which the state
     * machine expects a holder to exist.
     */
    enum HLSPlayerState {
        Initial,
        Preflighting,
        Preparing,
        Playing,
        Paused,
        VerifyingErrorWithPreflight,
        Error,
    }
}
