/*
 * Converts an HTTPResponse into a value and may throw while doing so.
 */
package com.galdatro.mobile.api;

import com.galdatro.common.http.HTTPResponse;

public interface ResponseTransformer<T> {
    public T transformResponse(HTTPResponse response) throws Exception;
}
