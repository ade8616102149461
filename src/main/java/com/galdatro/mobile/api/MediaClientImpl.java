/*
 * Implements MediaClient by sending authenticated HTTP requests and handing each outcome to a
 * MediaResponseHandler through the CallbackScheduler. getCameras and getMetadata go through
 * mediaRequest. It asks MediaSourceManager for the current source and builds the URL from it. On
 * an IOException it marks that source failed and calls itself again, until a request gets a reply,
 * fails some other way, or no source is left. preflight, performAction and getJPG go through
 * mediaURLRequest, which has no failover. Both paths end in request, which sends the call, turns
 * the HTTPResponse into a MediaClientResult with parseBody and picks the handler callback.
 */
package com.galdatro.mobile.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.galdatro.common.client.api.models.MediaSource;
import com.galdatro.common.http.HTTPClient;
import com.galdatro.common.http.HTTPRequest;
import com.galdatro.common.http.HTTPResponse;
import com.galdatro.common.http.client.ClientHTTPRequest;
import com.galdatro.common.util.Headers;
import com.galdatro.common.util.Json;
import com.galdatro.mobile.CallbackScheduler;
import com.galdatro.mobile.state.PersistedData;
import com.galdatro.mobile.util.Url;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import java8.util.J8Arrays;
import java8.util.concurrent.CompletableFuture;
import java8.util.concurrent.CompletionException;
import java8.util.function.Function;

/**
 * A MediaClient is a facility for making requests to retrieve camera media.
 * <p>
 * A few notes about this client's internals:
 * - It uses a collection of MediaSources, each of which represents an area where the parameters of
 * the connection to the camera service are stored.
 * <p>
 * - If the current source fails with a network error it picks the first unfailed source, if
 * it exists, and retries the request with that one, marking the now-failed source as failed.
 * <p>
 * - If no unfailed source exists, requests report an error.
 */
public class MediaClientImpl implements MediaClient {
    /**
     * Message given when a call by full URL fails with an IOException; unlike the two messages
     * below it is visible to the whole package.
     */
    static String networkErrorMessage = "A network error has occurred.";
    /**
     * Used when a 200 body fails to parse, or when an error body can't be read as a
     * MediaClientErrorImpl.
     */
    private static String serviceCommunicationErrorMessage = "There was an error communicating with the service.";
    /**
     * Reported once getCurrentSource returns null, that is, when every source has been marked
     * failed since the last reset.
     */
    private static String mediaSourcesFailedMessage = "All possible media sources have failed.";

    /**
     * Creates the HTTP client used for a given base URL.
     */
    private Function<String, HTTPClient> clientFactory;
    /**
     * Built once in the constructor with a Bearer Authorization entry and sent with every request
     * this client makes.
     */
    private Map<String, List<String>> headers;
    /**
     * Every handler callback, success or error, is run through this scheduler rather than on the
     * thread that completed the HTTP call.
     */
    private CallbackScheduler scheduler;
    /**
     * Knows which source is current and which have failed; mediaRequest reads it before each call
     * and updates it on every reply or network failure.
     */
    private MediaSourceManager sourceManager;

    public MediaClientImpl(
            CallbackScheduler scheduler,
            MediaSource[] sources,
            PersistedData persistedData,
            String centerId,
            Function<String, HTTPClient> clientFactory,
            String jwtToken
    ) {
        this.scheduler = scheduler;
        this.clientFactory = clientFactory;
        sourceManager = new MediaSourceManager(sources, persistedData, centerId);
        // The token is written into the header map only here, so every later request carries the
        // token given to the constructor.
        headers = Headers.headerMap("Authorization", "Bearer " + jwtToken);
    }


    @Override
    public void preflight(String mediaUrl, MediaResponseHandler<Void> responseHandler) {
        // The body is ignored: the parser returns null, so a success reaches handleResponse as
        // null.
        mediaURLRequest(mediaUrl, HTTPRequest.Method.GET, inputStream -> null, responseHandler);
    }

    @Override
    public void performAction(String mediaUrl, MediaResponseHandler<Void> responseHandler) {
        // Same as preflight but with PUT; a success also arrives as null.
        mediaURLRequest(mediaUrl, HTTPRequest.Method.PUT, inputStream -> null, responseHandler);
    }

    @Override
    public void getJPG(String mediaUrl, MediaResponseHandler<Bitmap> responseHandler) {
        // BitmapFactory.decodeStream returns null for bytes it can't decode, and that null still
        // reaches handleResponse as a success.
        mediaURLRequest(mediaUrl, HTTPRequest.Method.GET, inputStream -> BitmapFactory.decodeStream(inputStream), responseHandler);
    }

    @Override
    public void getCameras(MediaResponseHandler<MediaResponse.Camera[]> responseHandler) {
        mediaRequest(
                MediaSourceManager.MediaResource.Cameras, inputStream -> {
            // The parser runs after the reply arrives and reads the base from the current source's
            // Cameras URL. It prefixes each camera's thumbnail, video and jpg paths with that
            // base, so the results are full URLs that can go to getJPG.
            String baseURL = Url.baseURL(sourceManager.getCurrentSource().getMediaResourceURL(MediaSourceManager.MediaResource.Cameras));
            MediaResponse.Camera[] cameras = Json.fromStream(inputStream, MediaResponse.Camera[].class);

            return J8Arrays.stream(cameras)
                    .map(c -> c.relativize(baseURL))
                    .toArray(MediaResponse.Camera[]::new);
        }, responseHandler);
    }

    @Override
    public void getMetadata(MediaResponseHandler<MediaResponse.Metadata> responseHandler) {
        mediaRequest(MediaSourceManager.MediaResource.Metadata,
                inputStream -> Json.fromStream(inputStream, MediaResponse.Metadata.class),
                responseHandler
        );
    }

    /**
     * A retry reuses the same parser and handler, so the caller sees only the final outcome.
     * Example: with two sources, an IOException from the first marks it failed and retries against
     * the second. If that one also throws, getCurrentSource returns null and the handler gets
     * mediaSourcesFailedMessage.
     */
    private <T> void mediaRequest(MediaSourceManager.MediaResource mediaResource,
                                  Function<InputStream, T> parseResponse,
                                  MediaResponseHandler<T> responseHandler
    ) {
        MediaSourceManager.MediaSourceInfo source = sourceManager.getCurrentSource();
        // Null means no unfailed source remains; it is reported through the scheduler like every
        // other outcome.
        if (source == null) {
            scheduler.apply(() -> responseHandler.handleError(new MediaClientErrorImpl(mediaSourcesFailedMessage)));
            return;
        }

        String url = source.getMediaResourceURL(mediaResource);
        // The base picks the HTTPClient through clientFactory, and the path goes into the request
        // itself.
        String baseURL = Url.baseURL(url);
        String requestURL = Url.path(url);

        // Any reply from the server, error status or not, saves this source as the preferred one,
        // since the connection worked; only thrown exceptions reach the exceptionally block.
        request(baseURL, requestURL, HTTPRequest.Method.GET, parseResponse, new MediaResponseHandler<T>() {
            public void handleResponse(T value) {
                sourceManager.sourceSucceeded(source);
                responseHandler.handleResponse(value);
            }

            public void handleError(MediaClientError error) {
                sourceManager.sourceSucceeded(source);
                responseHandler.handleError(error);
            }

            public void handleActionableError(MediaClientError error) {
                sourceManager.sourceSucceeded(source);
                responseHandler.handleActionableError(error);
            }
        }).exceptionally((e) -> {
            // Future stages wrap an upstream exception in a CompletionException, so it is
            // unwrapped before the IOException test.
            if (e instanceof CompletionException) {
                e = e.getCause();
            }

            // network failures mark the source as failed and retry with the next one
            if (e instanceof IOException) {
                sourceManager.sourceFailed(source);
                // The recursion ends because each pass marks one more source failed, and
                // getCurrentSource never returns a failed one.
                mediaRequest(mediaResource, parseResponse, responseHandler);
            } else {
                // Other exceptions go to handleError with their own message and leave the source's
                // failed state unchanged.
                String message = e.getMessage();
                scheduler.apply(() -> responseHandler.handleError(new MediaClientErrorImpl(message)));
            }

            return null;
        });
    }

    /**
     * reset() clears the failed state of all sources so they can be retried
     */
    public void reset() {
        sourceManager.reset();
    }

    /**
     * Sends to a full URL instead of a source's resource, so there is no failover and no source
     * bookkeeping; only exceptions are handled here, since HTTP error statuses are already routed
     * by request.
     */
    private <T> void mediaURLRequest(
            String url,
            HTTPRequest.Method method,
            Function<InputStream, T> parseResponse,
            MediaResponseHandler<T> handler
    ) {
        String baseURL = Url.baseURL(url);
        String requestURL = Url.path(url);

        request(baseURL, requestURL, method, parseResponse, handler).exceptionally(e ->
        {
            scheduler.apply(new Runnable() {
                public void run() {
                    Throwable cause = e;
                    // The same CompletionException unwrapping as in mediaRequest, so network
                    // failures are recognised.
                    if (cause instanceof CompletionException) {
                        cause = cause.getCause();
                    }

                    if (cause instanceof IOException) {
                        handler.handleError(new MediaClientErrorImpl(networkErrorMessage));
                    } else {
                        handler.handleError(new MediaClientErrorImpl(cause.getMessage()));
                    }

                }
            });
            return null;
        });
    }

    private HTTPClient clientForBaseURL(String baseURL) {
        // The factory is asked for a client on every request; whether a client is reused is left
        // to the factory.
        return clientFactory.apply(baseURL);
    }

    /**
     * Returns null instead of throwing when the body can't be read as a MediaClientErrorImpl, so
     * parseBody can fall back to the generic message.
     */
    private static MediaClientErrorImpl parseError(HTTPResponse response) {
        try {
            return Json.fromStream(response.getBody(), MediaClientErrorImpl.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Holds either a parsed value or an error; success depends only on the error being null, so a
     * null value without an error counts as a success.
     */
    public static class MediaClientResult<T> {
        private T result;
        private MediaClientError error;

        public MediaClientResult(T result) {
            this.result = result;
        }

        public MediaClientResult(MediaClientError error) {
            this.error = error;
        }

        public boolean isSuccess() {
            return error == null;
        }

        public T getResult() {
            if (isSuccess()) {
                return result;
            } else {
                // Callers must check isSuccess first; unwrapping a failed result throws.
                throw new RuntimeException("Could not unwrap result");
            }
        }

        public MediaClientError getError() {
            return error;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            MediaClientResult<?> that = (MediaClientResult<?>) o;
            return Objects.equals(result, that.result) && Objects.equals(error, that.error);
        }

        @Override
        public int hashCode() {
            return Objects.hash(result, error);
        }
    }

    /**
     * The JSON form of an error body: error is the message and actionEndpoint an optional relative
     * endpoint. A non-null endpoint makes request call handleActionableError instead of
     * handleError.
     */
    public static class MediaClientErrorImpl implements Serializable, MediaClientError {

        @Override
        public String getErrorMessage() {
            return error;
        }

        @Override
        public String getActionEndpoint() {
            return actionEndpoint;
        }

        private String error;
        private String actionEndpoint;

        public MediaClientErrorImpl(String error) {
            this.error = error;
        }

        public MediaClientErrorImpl(String error, String actionEndpoint) {
            this.error = error;
            this.actionEndpoint = actionEndpoint;
        }

        @Override
        public String toString() {
            return "MediaClientError{" +
                    "error='" + error + '\'' +
                    ", actionEndpoint='" + actionEndpoint + '\'' +
                    '}';
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            MediaClientErrorImpl that = (MediaClientErrorImpl) o;
            return Objects.equals(error, that.error) && Objects.equals(actionEndpoint, that.actionEndpoint);
        }

        @Override
        public int hashCode() {
            return Objects.hash(error, actionEndpoint);
        }

        /**
         * Converts relative endpoints for a given baseUrl
         * @param baseUrl
         * @return
         */
        public MediaClientError relativize(String baseUrl) {
            // Plain concatenation with no separator added; a null endpoint stays null, so the copy
            // stays non-actionable.
            return new MediaClientErrorImpl(
                    error,
                    actionEndpoint != null ? baseUrl + actionEndpoint : null
            );
        }
    }

    /**
     * Turns an HTTP response into a result. Only status 200 counts as success, and a 200 with no
     * body yields a null result. An action endpoint in an error body is prefixed with baseUrl, the
     * base URL the request went to.
     */
    public static <T> Function<HTTPResponse, MediaClientResult<T>> parseBody(String baseUrl, Function<InputStream, T> parseResponse) {
        return response -> {
            if (response.getStatus() == 200) {
                InputStream body = response.getBody();

                T result = null;
                if (body != null) {
                    try {
                        result = parseResponse.apply(body);
                    } catch (Throwable e) {
                        // Any throwable from the parser becomes the generic service error, so a
                        // 200 can still end in handleError.
                        return new MediaClientResult<>(new MediaClientErrorImpl(serviceCommunicationErrorMessage));
                    }
                }

                return new MediaClientResult<>(result);
            } else {
                MediaClientError error;

                // Both branches parse the body and prefix the endpoint the same way. For example,
                // a 403 whose body carries an action endpoint becomes an actionable error, while
                // any status with an unreadable body becomes a plain error with
                // serviceCommunicationErrorMessage.
                if (response.getStatus() == 401 || response.getStatus() == 403) {
                    MediaClientErrorImpl parsed = parseError(response);
                    error = parsed == null
                            ? new MediaClientErrorImpl(serviceCommunicationErrorMessage)
                            : parsed.relativize(baseUrl);
                    return new MediaClientResult<>(error);
                } else {
                    error = parseError(response);
                    error = error == null
                            ? new MediaClientErrorImpl(serviceCommunicationErrorMessage)
                            : ((MediaClientErrorImpl) error).relativize(baseUrl);
                    return new MediaClientResult<>(error);
                }
            }
        };
    }

    private <T> CompletableFuture<Void> request(
            String baseUrl,
            String path,
            HTTPRequest.Method method,
            Function<InputStream, T> parseResponse,
            MediaResponseHandler<T> responseHandler
    ) {
        HTTPRequest request = ClientHTTPRequest.create(method, path, headers);
        HTTPClient client = clientForBaseURL(baseUrl);

        // Returns the future of the whole chain. A failure of performRequest skips thenApply and
        // thenAccept and surfaces in the callers' exceptionally blocks, while HTTP error statuses
        // are dealt with here.
        return client.performRequest(request)
                .thenApply(parseBody(baseUrl, parseResponse))
                .thenAccept(result -> {
                    scheduler.apply(new Runnable() {
                        public void run() {
                            if (result.isSuccess()) {
                                responseHandler.handleResponse(result.getResult());
                            } else {
                                MediaClientError error = result.getError();
                                // The choice between the two error callbacks rests only on whether
                                // the error has an action endpoint.
                                if (error.getActionEndpoint() != null) {
                                    responseHandler.handleActionableError(error);
                                } else {
                                    responseHandler.handleError(error);
                                }
                            }
                        }
                    });
                });
    }
}
