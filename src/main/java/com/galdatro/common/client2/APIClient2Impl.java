/*
 * Implements the v2 service client on top of an injected HTTPClient: each public operation picks a
 * method, a path, optional headers, an optional JSON body and a body parser, then funnels through
 * performRequest. performRequest builds a ClientHTTPRequest, sends it asynchronously and maps the
 * eventual HTTPResponse to an APIClient2Result. The mapping factory parses a status 200 body with
 * the caller's parser and reads any other status as an APIClient2Error.
 */
package com.galdatro.common.client2;

import com.galdatro.common.client2.models.Heartbeat;
import com.galdatro.common.http.HTTPClient;
import com.galdatro.common.http.HTTPRequest;
import com.galdatro.common.http.HTTPResponse;
import com.galdatro.common.http.client.ClientHTTPRequest;
import com.galdatro.common.models.AccountInfo;
import com.galdatro.common.models.LoginRequest;
import com.galdatro.common.models.LoginResponse;
import com.galdatro.common.models.transport.APIClient2Error;
import com.galdatro.common.models.transport.APIClient2Result;
import com.galdatro.common.util.Headers;
import com.galdatro.common.util.Json;
import com.galdatro.common.util.QueryString;

import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import java8.util.concurrent.CompletableFuture;
import java8.util.function.Function;

public class APIClient2Impl implements APIClient2 {
    /**
     * Converts a raw HTTP response into a typed result; performRequest applies it once the HTTP
     * future completes.
     */
    public interface APIClient2ResultFactory<T> {
        APIClient2Result<T> handle(HTTPResponse response);
    }
    static class APIClient2ResultFactoryImpl {
        /**
         * Returns null instead of throwing when the error body is missing or is not valid error
         * JSON, so the caller can fall back to a generic message.
         */
        private static APIClient2Error parseError(HTTPResponse response) {
            try {
                return Json.fromStream(response.getBody(), APIClient2Error.class);
            } catch (Exception ex) {
                return null;
            }
        }


        public static <T> APIClient2ResultFactory<T> parseBody(Function<InputStream, T> parseBody) {
            return response -> {
                // Only exactly 200 counts as success; any other status, including other 2xx codes,
                // takes the error branch.
                if (response.getStatus() == 200) {
                    InputStream body = response.getBody();
                    // A 200 with no body stream yields a success holding null rather than calling
                    // the parser.
                    return APIClient2Result.success(body != null ? parseBody.apply(body) : null);
                } else {
                    APIClient2Error error = parseError(response);
                    return APIClient2Result.error(error == null ? new APIClient2Error("There was an error communicating with the service.") : error);
                }
            };
        }
    }

    private HTTPClient httpClient;

    public APIClient2Impl(HTTPClient httpClient) {
        this.httpClient = httpClient;
    }

    @Override
    public CompletableFuture<APIClient2Result<LoginResponse>> getLogin(String email, String password, String device, String deviceType) {
        // Credentials are sent as a JSON-serialized LoginRequest body with no extra headers.
        return performRequest(
                HTTPRequest.Method.POST,
                "/v2/login",
                null,
                Json.jsonStream(new LoginRequest(email, password, device, deviceType), LoginRequest.class),
                stream -> Json.fromStream(stream, LoginResponse.class)
        );
    }

    @Override
    public CompletableFuture<APIClient2Result<AccountInfo>> getAccountInfo(String authToken) {
        return performRequest(HTTPRequest.Method.GET, "/v2/accounts/me", Headers.headerMap("Authorization", authToken), stream -> Json.fromStream(stream, AccountInfo.class));
    }

    @Override
    public CompletableFuture<APIClient2Result<Void>> sendHeartbeat(String centerId, String mediaVersion, String deviceFingerprint) {
        // The parser ignores the body and returns null, so a 200 becomes a success with no value.
        return performRequest(HTTPRequest.Method.PUT, "/v2/centers/" + centerId + "/heartbeat", buildContentTypeHeaders(), Json.jsonStream(new Heartbeat(mediaVersion, deviceFingerprint), Heartbeat.class), stream -> null);
    }

    @Override
    public CompletableFuture<APIClient2Result<String[]>> getCamerasForUserAtTime(String centerId, String userId, String authToken, String time) {
        // The query part is appended to the path here; ClientHTTPRequest.create later splits it
        // back out at the first '?'.
        return performRequest(
                HTTPRequest.Method.GET,
                "/v2/centers/" + centerId + "/users/" + userId + "/presence/cameras?" + QueryString.fromMap(Collections.singletonMap("time", time)),
                Headers.headerMap("Authorization", authToken, "Content-Type", "application/json"),
                stream -> Json.fromStream(stream, String[].class)
        );
    }

    private <T> CompletableFuture<APIClient2Result<T>> performRequest(HTTPRequest.Method method, String path, Map<String, List<String>> headers, Function<InputStream, T> parseBody) {
        return performRequest(method, path, headers, null, parseBody);
    }

    /**
     * thenApply runs the parser only after the HTTP future completes; if that future fails, the
     * failure propagates and no APIClient2Result is produced.
     */
    private <T> CompletableFuture<APIClient2Result<T>> performRequest(HTTPRequest.Method method, String path, Map<String, List<String>> headers, InputStream body, Function<InputStream, T> parseBody) {
        ClientHTTPRequest httpRequest = ClientHTTPRequest.create(method, path, headers, body);
        return httpClient.performRequest(httpRequest)
                .thenApply(APIClient2ResultFactoryImpl.parseBody(parseBody)::handle);
    }

    private Map<String, List<String>> buildContentTypeHeaders() {
        return Headers.headerMap("Content-Type", "application/json");
    }
}
