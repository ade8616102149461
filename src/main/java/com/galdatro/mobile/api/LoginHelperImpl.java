package com.galdatro.mobile.api;

import com.galdatro.common.client2.APIClient2Impl;
import com.galdatro.common.http.HTTPClient;
import com.galdatro.mobile.CallbackScheduler;
import com.galdatro.mobile.util.NetworkError;
import com.galdatro.mobile.util.Versions;

import java8.util.concurrent.CompletionException;

/**
 * Logs in through the v2 API. The listener is called on the scheduler (the main thread, where
 * performLogin is called too); an error carries the server's message, or NetworkError's message
 * when the server could not be reached.
 */
public class LoginHelperImpl implements LoginHelper {
    private CallbackScheduler scheduler;
    private HTTPClient httpClient;
    private LoginHelperListener listener;
    /**
     * Counts the attempts; only the latest one reports, so a login sent again replaces the one
     * still pending.
     */
    private int attempt;

    public LoginHelperImpl(CallbackScheduler scheduler, HTTPClient httpClient, LoginHelperListener listener) {
        this.scheduler = scheduler;
        this.httpClient = httpClient;
        this.listener = listener;
    }

    @Override
    public void performLogin(String username, String password) {
        final int thisAttempt = ++attempt;
        new APIClient2Impl(httpClient).getLogin(username, password, Versions.getDeviceName(), "android")
            .whenComplete((result, error) -> scheduler.apply(() -> {
                if (thisAttempt != attempt) {
                    return;
                }
                if (error != null) {
                    Throwable cause = error instanceof CompletionException ? error.getCause() : error;
                    listener.onLoginError(NetworkError.isNetworkError(cause)
                        ? new Exception(NetworkError.NetworkErrorString, cause) : cause);
                } else if (result.isSuccess()) {
                    listener.onLoginComplete(result.getResult());
                } else {
                    listener.onLoginError(new Exception(result.getError().getMessage()));
                }
            }));
    }
}
