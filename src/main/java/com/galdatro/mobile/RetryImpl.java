package com.galdatro.mobile;

import com.galdatro.common.time.Time;

import java.time.LocalDateTime;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class RetryImpl<T> implements Retry<T> {

    private Time time;
    private UUID cancellation;
    private int attempt;
    private long maxJitterMillis;
    /**
     * Set by stop and cleared by start, so an operation that was running at stop schedules no
     * further attempt.
     */
    private volatile boolean stopped;

    public RetryImpl(Time time, long maxJitterMillis) {
        this.time = time;
        this.maxJitterMillis = maxJitterMillis;
        this.attempt = 0;
    }

    @Override
    public void start(RetryOperation<T> operation, RetryResult<T> callback) {
        stopped = false;
        operation.execute(new RetryCallback<T>() {
            @Override
            public void onResult(T result) {
                callback.onResult(result);
            }

            @Override
            public void onRetryableError() {
                if (stopped) {
                    return;
                }

                // The delay is 2^attempt seconds plus random jitter below maxJitterMillis. For
                // example, attempt 2 with a 500 ms jitter limit waits between 4000 and 4499 ms.
                long backoffMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, attempt)) + (long)(Math.random() * maxJitterMillis);
                attempt = attempt + 1;

                LocalDateTime restartDate = time.getDateFromMillis(time.getCurrentEpochMillis() + backoffMillis);

                System.out.println("JPG got error on attempt " + attempt + " at " + time.getCurrentDate() + " defering next attempt to " + restartDate);
        
                // Only the most recent timer id is kept, and it is the one stop() cancels.
                cancellation = time.scheduleTimer(new Time.TimerCallback() {
                    @Override
                    public void execute() {
                        // Runs the same operation again with the same callbacks, so a chain of
                        // retries ends only on a result, a fatal error or stop().
                        start(operation, callback);
                    }
                }, restartDate);

            }

            @Override
            public void onFatalError(Throwable fatalError) {
                callback.onError(fatalError);
            }
        });

    }

    @Override
    public void stop() {
        // The pending timer is cancelled. An operation that is already running still reports a
        // result or fatal error to its callback, but a retryable error no longer schedules a retry.
        stopped = true;
        time.cancelTimer(cancellation);
    }
}
