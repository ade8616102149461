/*
 * Polls an operation: each result or error goes to the caller's callback, then a timer starts the
 * next run no sooner than intervalMillis after the previous run started. A generation counter,
 * guarded by the object's lock, ties each run and timer to the start that made it, so after stop
 * or a new start the old loop delivers and schedules nothing.
 */
package com.galdatro.mobile;

import com.galdatro.common.time.Time;

import java.util.UUID;

/**
 * Runs the operation, hands on its result or error, and runs it again so that two runs start at
 * least intervalMillis apart. Polling goes on after an error, until stop().
 */
public class ThrottlerImpl<T> implements Throttler<T> {
    private Time time;
    private long intervalMillis;
    private UUID pendingTimer;
    /**
     * Bumped by start and stop, so that results of an earlier run are dropped.
     */
    private int generation;

    public ThrottlerImpl(Time time, long intervalMillis) {
        this.time = time;
        this.intervalMillis = intervalMillis;
    }

    @Override
    public void start(ThrottlerOperation<T> operation, ThrottlerCallback<T> callback) {
        // Bumping the generation first ends any loop already running.
        stop();
        run(operation, callback, generation);
    }

    @Override
    public synchronized void stop() {
        generation++;
        if (pendingTimer != null) {
            time.cancelTimer(pendingTimer);
            pendingTimer = null;
        }
    }

    private synchronized boolean isCurrent(int runGeneration) {
        return runGeneration == generation;
    }

    private void run(ThrottlerOperation<T> operation, ThrottlerCallback<T> callback, int runGeneration) {
        if (!isCurrent(runGeneration)) {
            return;
        }
        final long startedAt = time.getCurrentEpochMillis();
        operation.execute(new ThrottlerCallback<T>() {
            @Override
            public void onResult(T result) {
                if (isCurrent(runGeneration)) {
                    callback.onResult(result);
                    scheduleNext(operation, callback, runGeneration, startedAt);
                }
            }

            @Override
            public void onError(Throwable error) {
                if (isCurrent(runGeneration)) {
                    callback.onError(error);
                    scheduleNext(operation, callback, runGeneration, startedAt);
                }
            }
        });
    }

    private synchronized void scheduleNext(ThrottlerOperation<T> operation, ThrottlerCallback<T> callback,
                                           int runGeneration, long startedAt) {
        // Rechecked under the lock in case stop ran after the callback returned.
        if (!isCurrent(runGeneration)) {
            return;
        }
        // With intervalMillis 5000 and a run started at 1000, a result at 3000 schedules the next
        // start at 6000; a result at 8000 gives 8000, so a slow run is followed at once.
        long nextStart = Math.max(startedAt + intervalMillis, time.getCurrentEpochMillis());
        pendingTimer = time.scheduleTimer(() -> run(operation, callback, runGeneration),
            time.getDateFromMillis(nextStart));
    }
}
