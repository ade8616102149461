/*
 * Abstraction for sending one HTTP request and receiving its response asynchronously.
 */
package com.galdatro.common.http;

import java8.util.concurrent.CompletableFuture;

public interface HTTPClient {
    CompletableFuture<HTTPResponse> performRequest(HTTPRequest request);
}
