package com.galdatro.common.http;

import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * One request for HTTPClient: the path is appended to the client's host, and the query string,
 * when not null, follows it after a '?'.
 */
public interface HTTPRequest {
    enum Method {
        GET, POST, PUT, DELETE
    }

    Method getMethod();

    String getPath();

    String getQueryString();

    Map<String, List<String>> getHeaders();

    InputStream getBody();
}
