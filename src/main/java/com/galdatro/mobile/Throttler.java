/*
 * Contract pairing an operation with a callback that gets either a result or an error; start
 * begins a run and stop ends it.
 */
package com.galdatro.mobile;

public interface Throttler<T> {
    interface ThrottlerOperation<T> {
        void execute(ThrottlerCallback<T> callback);
    }

    interface ThrottlerCallback<T> {
        void onResult(T result);
        void onError(Throwable error);
    }

    void start(ThrottlerOperation<T> operation, ThrottlerCallback<T> callback);
    void stop();

}
