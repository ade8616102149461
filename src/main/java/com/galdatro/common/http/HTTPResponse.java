/*
 * Read-only view of an HTTP response: status code, headers and body stream.
 */
package com.galdatro.common.http;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

public interface HTTPResponse {
    int getStatus();

    Map<String, List<String>> getHeaders();

    InputStream getBody();
}
