/*
 * Exposes three calls that pass a request to APIClientImpl and route the finished future through
 * handle, which posts the outcome to the scheduler. Only getMediaSources sends the access token
 * given to the constructor.
 */
package com.galdatro.mobile.api;

import com.galdatro.common.client.api.APIClientImpl;
import com.galdatro.common.client.api.APIClientResult;
import com.galdatro.common.client.api.models.ForgotResponse;
import com.galdatro.common.client.api.models.MediaSource;
import com.galdatro.common.http.HTTPClient;
import com.galdatro.mobile.CallbackScheduler;

import java8.util.concurrent.CompletableFuture;
import java8.util.concurrent.CompletionException;

/**
 * The API calls the screens make, on the common APIClientImpl. Each handler is called on the
 * scheduler: a success goes to handleResponse, any other result or failure to handleException.
 */
public class APIClient {
    private static String fallbackErrorMessage = "There was an error communicating with the service.";

    private CallbackScheduler scheduler;
    private APIClientImpl client;
    private String accessToken;

    public APIClient(CallbackScheduler scheduler, HTTPClient httpClient, String accessToken) {
        this.scheduler = scheduler;
        this.client = new APIClientImpl(httpClient);
        this.accessToken = accessToken;
    }

    public void forgotUsername(String email, ResponseHandler<ForgotResponse> handler) {
        handle(client.forgotUsername(email), handler);
    }

    public void forgotPassword(String username, ResponseHandler<ForgotResponse> handler) {
        handle(client.forgotPassword(username), handler);
    }

    public void getMediaSources(String centerId, ResponseHandler<MediaSource[]> handler) {
        handle(client.fetchMediaSources(accessToken, centerId), handler);
    }

    private <T> void handle(CompletableFuture<APIClientResult<T>> future, ResponseHandler<T> handler) {
        // The whole decision runs inside the scheduled Runnable, so each handler method is called
        // on the scheduler's thread, not on the thread that completed the future.
        future.whenComplete((result, error) -> scheduler.apply(() -> {
            if (error != null) {
                // Failures from the async stage arrive wrapped in CompletionException; unwrapping
                // hands the handler the underlying cause.
                handler.handleException(error instanceof CompletionException ? error.getCause() : error);
            } else if (result.isSuccess()) {
                handler.handleResponse(result.getResult());
            } else {
                // A non-success result may lack an error body, as with a 401 that has none; then
                // the fixed fallback message is used, and likewise when the body has no
                // error_message.
                String message = result.getError() != null ? result.getError().getErrorMessage() : null;
                handler.handleException(new Exception(message != null ? message : fallbackErrorMessage));
            }
        }));
    }
}
