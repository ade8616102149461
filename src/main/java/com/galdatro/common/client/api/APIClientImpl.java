/*
 * Implements APIClient on top of an injected HTTPClient. GET reads go through the token-aware
 * performRequest overload, which builds an optional Authorization header and a JSON body parser.
 * They then pass to the header-map overload, which sends the request and maps the HTTPResponse
 * with APIClientResultFactoryImpl.parseBody. The three POST methods instead build a query-string
 * body from a parameter map and send it without headers, but map the response through the same
 * status rules. Calls share no state beyond the HTTP client.
 */
package com.galdatro.common.client.api;

import static com.galdatro.common.http.HTTPRequest.Method.GET;
import static com.galdatro.common.http.HTTPRequest.Method.POST;

import com.galdatro.common.client.api.models.Account;
import com.galdatro.common.client.api.models.Camera;
import com.galdatro.common.client.api.models.ForgotResponse;
import com.galdatro.common.client.api.models.FullAccount;
import com.galdatro.common.client.api.models.Login;
import com.galdatro.common.client.api.models.MediaSource;
import com.galdatro.common.client.api.models.Options;
import com.galdatro.common.client.api.models.Role;
import com.galdatro.common.client.api.models.ScheduleItem;
import com.galdatro.common.client.api.models.User;
import com.galdatro.common.http.HTTPClient;
import com.galdatro.common.http.HTTPRequest;
import com.galdatro.common.http.HTTPResponse;
import com.galdatro.common.http.client.ClientHTTPRequest;
import com.galdatro.common.util.Headers;
import com.galdatro.common.util.Json;
import com.galdatro.common.util.QueryString;
import com.galdatro.common.util.Stream;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import java8.util.concurrent.CompletableFuture;
import java8.util.function.Function;

public final class APIClientImpl implements APIClient {

    /**
     * Set once in the constructor and used for every request; it is not checked for null, so a
     * null client fails only when the first call dereferences it.
     */
    private HTTPClient httpClient;

    public APIClientImpl(HTTPClient httpClient) {
        this.httpClient = httpClient;
    }

    /**
     * The token string is used as given for the Authorization value; no scheme prefix is added
     * here.
     */
    private static Map<String, List<String>> buildAuthHeaders(String accessToken) {
        return Headers.headerMap("Authorization", accessToken);
    }

    /**
     * Lowest-level helper: builds a request with no body, sends it, and converts the eventual
     * response so that status 200 gives success, 401 or 403 gives unauthorized, and any other
     * status gives an error result.
     */
    private <T> CompletableFuture<APIClientResult<T>> performRequest(HTTPRequest.Method method, String resourceURL,
                                                                   Map<String, List<String>> headers, Function<InputStream, T> responseFactory) {
        ClientHTTPRequest httpRequest = ClientHTTPRequest.create(method, resourceURL, headers);
        return this.httpClient.performRequest(httpRequest)
            .thenApply(APIClientResultFactoryImpl.parseBody(responseFactory)::handle);
    }

    /**
     * Convenience overload for JSON endpoints: a null accessToken means no headers at all, which
     * is how the public endpoints call it.
     */
    private <T> CompletableFuture<APIClientResult<T>> performRequest(HTTPRequest.Method method, String resourceURL,
                                                                     String accessToken, Class<T> targetClass) {
        return this.performRequest(method, resourceURL,
            accessToken == null ? null : buildAuthHeaders(accessToken),
            inputStream -> {
                // targetClass may be an array type such as Camera[].class, so list endpoints
                // decode straight into arrays.
                return Json.fromStream(inputStream, targetClass);
            }
        );
    }

    /**
     * Wraps the factory as a java8 Function so it can be handed to thenApply; a new factory is
     * built for each response handled.
     */
    private <T> Function<HTTPResponse, APIClientResult<T>> parseBody(Function<InputStream, T> bodyParser) {
        return httpResponse -> {
            return APIClientResultFactoryImpl.parseBody(bodyParser).handle(httpResponse);
        };
    }

    public CompletableFuture<APIClientResult<Login>> fetchLogin(String username, String password, String clientId, String clientSecret) {
        // Anonymous HashMap subclass filled in an instance initializer; its keys become the form
        // fields of the token request.
        HashMap<String, String> params = new HashMap<String, String>(){
            {
                put("client_id", clientId);
                // Sent as a fixed value; the device's own address is not looked up.
                put("client_ip", "0.0.0.0");
                put("client_secret", clientSecret);
                put("grant_type", "password");
                put("scope", "basic,password");
                put("username", username);
                put("password", password);
            }
        };
        // The parameters are encoded as a query-string body and wrapped in a stream for the
        // request.
        String body = QueryString.fromMap(params);
        InputStream bodyStream = Stream.fromString(body);
        // Headers are null, so the credentials travel only in the body and no Authorization header
        // is sent.
        return this.httpClient
            .performRequest(ClientHTTPRequest.create(POST,"/v1/oauth2/access_token", null, bodyStream))
            .thenApply(this.parseBody((inputStream) -> {
                return Json.fromStream(inputStream, Login.class);
            }));
    }
    /**
     * Same POST pattern as fetchLogin, with the email as the only caller-supplied field; the reply
     * is decoded as ForgotResponse.
     */
    public CompletableFuture<APIClientResult<ForgotResponse>> forgotUsername(String email){
        HashMap<String, String> params = new HashMap<String, String>(){
            {
                put("ipAddress", "0.0.0.0");
                put("email", email);
            }
        };
        String body = QueryString.fromMap(params);
        InputStream bodyStream = Stream.fromString(body);
        return this.httpClient
            .performRequest(ClientHTTPRequest.create(POST,"/v1/usernames/reminder", null, bodyStream))
            .thenApply(this.parseBody((inputStream) -> {
                return Json.fromStream(inputStream, ForgotResponse.class);
            }));
    }

    /**
     * Mirrors forgotUsername but keys the reminder by username and posts to the password reminder
     * path.
     */
    public CompletableFuture<APIClientResult<ForgotResponse>> forgotPassword(String username){
        HashMap<String, String> params = new HashMap<String, String>(){
            {
                put("ipAddress", "0.0.0.0");
                put("username", username);
            }
        };
        String body = QueryString.fromMap(params);
        InputStream bodyStream = Stream.fromString(body);
        return this.httpClient
            .performRequest(ClientHTTPRequest.create(POST,"/v1/passwords/reminder", null, bodyStream))
            .thenApply(this.parseBody((inputStream) -> {
                return Json.fromStream(inputStream, ForgotResponse.class);
            }));
    }

    /**
     * centerId is concatenated into the path unescaped; a null id becomes the literal segment
     * "null", giving /v1/centers/null/media.
     */
    public CompletableFuture<APIClientResult<MediaSource[]>> fetchMediaSources(String accessToken, String centerId) {
        return this.performRequest(
            GET,
            "/v1/centers/" + centerId + "/media",
            accessToken,
            MediaSource[].class);
    }

    public CompletableFuture<APIClientResult<Account>> fetchAccount(String accessToken) {
        return this.performRequest(
            GET,
            "/v1/accounts/me",
            accessToken,
            Account.class);
    }

    /**
     * Same endpoint as fetchAccount plus an expand query naming users, kids and centers, decoded
     * into FullAccount instead of Account.
     */
    public CompletableFuture<APIClientResult<FullAccount>> fetchFullAccount(String accessToken) {
        return this.performRequest(
            GET,
            "/v1/accounts/me?expand=users,kids,centers",
            accessToken,
            FullAccount.class);
    }

    public CompletableFuture<APIClientResult<Role[]>> fetchRoles(String accessToken) {
        return this.performRequest(
            GET,
            "/v1/roles",
            accessToken,
            Role[].class);
    }

    /**
     * Passes null as the token, so the request goes out with no headers; fetchCenterSchedule and
     * fetchPublicOptions do the same.
     */
    public CompletableFuture<APIClientResult<Camera[]>> fetchPublicCameras(String centerId){
        return this.performRequest(
            GET,
            "/v1/centers/"+centerId +"/cameras/public",
            null,
            Camera[].class);
    }

    public CompletableFuture<APIClientResult<Camera[]>> fetchCameras(String accessToken, String centerId){
        return this.performRequest(
            GET,
            "/v1/centers/"+centerId +"/accounts/me/cameras",
            accessToken,
            Camera[].class);
    }

    public CompletableFuture<APIClientResult<ScheduleItem[]>> fetchCenterSchedule(String centerId) {
        return this.performRequest(
            GET,
            "/v1/centers/"+centerId + "/schedule",
            null,
            ScheduleItem[].class);
    }

    public CompletableFuture<APIClientResult<ScheduleItem[]>> fetchAccountSchedule(String accessToken, String centerId){
        return this.performRequest(
            GET,
            "/v1/centers/"+centerId+"/accounts/me/schedule",
            accessToken,
            ScheduleItem[].class);
    }

    public CompletableFuture<APIClientResult<Options>> fetchOptions(String accessToken, String centerId){
        return this.performRequest(
            GET,
            "/v1/centers/"+centerId+"/accounts/me/options",
            accessToken,
            Options.class);
    }

    public CompletableFuture<APIClientResult<Options>> fetchPublicOptions(String centerId){
        return this.performRequest(
            GET,
            "/v1/centers/"+centerId+"/options/public",
            null,
            Options.class);
    }

    public CompletableFuture<APIClientResult<User>> fetchUser(String accessToken){
        return this.performRequest(
            GET,
            "/v1/users/me",
            accessToken,
            User.class);
    }

}
