/*
 * Turns one HTTPResponse into an APIClientResult; one method, so lambdas fit.
 */
package com.galdatro.common.client.api;

import com.galdatro.common.http.HTTPResponse;

public interface APIClientResultFactory<T> {
    APIClientResult<T> handle(HTTPResponse httpResponse);
}
