/*
 * Polls the media client for metadata on a fixed interval and hands each result to the delegate,
 * or null after an error. Each refreshMetadata call starts a getMetadata request and at once
 * schedules the next call on the Time timer, which runs it through the CallbackScheduler. So the
 * loop keeps going whether or not the previous request has answered. The state changes from INIT
 * to FETCHING on each round, to ERROR on a failed reply, and to STOPPED on stopService, which
 * cancels the pending timer.
 */
package com.galdatro.mobile.api;

import com.galdatro.common.time.Time;
import com.galdatro.mobile.CallbackScheduler;

import java.util.UUID;

/**
 * This class encapsulates the logic for refreshing the media metadata in a loop.
 */
public class MetadataService {
    /**
     * Delay between rounds, counted from the start of a round rather than from its reply: 5000
     * gives rounds at about 0, 5000 and 10000 ms.
     */
    public static int METADATA_REFRESH_RATE_MILLIS = 5000;

    private MediaClient mediaClient;
    private Time time;
    private MetadataServiceDelegate delegate;
    private MetadataServiceState state;
    private UUID currentTask;
    private CallbackScheduler callbackScheduler;

    public MetadataService(MediaClient mediaClient, Time time, CallbackScheduler callbackScheduler, MetadataServiceDelegate delegate) {
        this.mediaClient = mediaClient;
        this.time = time;
        this.delegate = delegate;
        this.callbackScheduler = callbackScheduler;
        this.state = MetadataServiceState.INIT;
    }

    public MetadataServiceState getState() {
        return state;
    }


    public enum MetadataServiceState {
        INIT,
        FETCHING,
        ERROR,
        STOPPED
    }

    public interface MetadataServiceDelegate {
        public void updateMetadata(MediaResponse.Metadata metadata);
    }

    public void startService() {
        // Ignored while FETCHING or ERROR so a running loop is not started twice.
        if (state != MetadataServiceState.FETCHING && state != MetadataServiceState.ERROR) {
            state = MetadataServiceState.INIT;
            refreshMetadata();
        }
    }

    public void stopService() {
        // STOPPED is set before cancelling, so a tick that has already fired returns at the check
        // in refreshMetadata.
        state = MetadataServiceState.STOPPED;
        time.cancelTimer(currentTask);
    }


    private void refreshMetadata() {
        if (state == MetadataServiceState.STOPPED) {
            return;
        }
        // ERROR doesn't end polling: the next tick sets FETCHING again, and a success leaves the
        // state at FETCHING.
        state = MetadataServiceState.FETCHING;

        mediaClient.getMetadata(new MediaClient.MediaResponseHandler<MediaResponse.Metadata>() {
            public void handleResponse(MediaResponse.Metadata value) {
                // Replies that arrive after stopService are still passed to the delegate.
                delegate.updateMetadata(value);
            }

            public void handleError(MediaClientError error) {
                // A failure after stopService keeps STOPPED, so the loop stays ended.
                if (state != MetadataServiceState.STOPPED) {
                    state = MetadataServiceState.ERROR;
                }
                delegate.updateMetadata(null);
            }

            public void handleActionableError(MediaClientError error) {
                // A failure after stopService keeps STOPPED, so the loop stays ended.
                if (state != MetadataServiceState.STOPPED) {
                    state = MetadataServiceState.ERROR;
                }
                delegate.updateMetadata(null);
            }

        });

        // currentTask holds only the latest timer, which is the one stopService cancels.
        currentTask = time.scheduleTimer(new Time.TimerCallback() {
                                             public void execute() {
                                                 callbackScheduler.apply(new Runnable() {
                                                     public void run() {
                                                         refreshMetadata();
                                                     }
                                                 });
                                             }
                                         }
                , time.getDateFromMillis(time.getCurrentEpochMillis() + METADATA_REFRESH_RATE_MILLIS));
    }
}
