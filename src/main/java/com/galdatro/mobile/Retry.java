/*
 * Contract for re-running an asynchronous operation: the operation reports through a
 * RetryCallback, where a result or fatal error ends the run through RetryResult and a retryable
 * error leads to another attempt. stop ends further attempts.
 */
package com.galdatro.mobile;

public interface Retry<T> {
    interface RetryCallback<T> {
        void onResult(T result);
        void onRetryableError();
        void onFatalError(Throwable fatalError);
    }

    interface RetryOperation<T> {
        void execute(RetryCallback<T> callback);
    }

    interface RetryResult<T> {
        void onResult(T result);
        void onError(Throwable error);
    }

    void start(RetryOperation<T> operation, RetryResult<T> callback);
    void stop();
}
