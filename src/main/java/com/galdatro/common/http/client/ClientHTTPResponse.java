/*
 * Wraps the result of an HttpURLConnection: status and body stream are captured at construction,
 * while headers are read lazily from the connection on first request, which is why the connection
 * is kept.
 */
package com.galdatro.common.http.client;

import com.galdatro.common.http.HTTPResponse;
import com.galdatro.common.util.Headers;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ClientHTTPResponse implements HTTPResponse {
    private int status;
    private InputStream body;
    private Map<String, List<String>> headers;
    private HttpURLConnection con;

    public ClientHTTPResponse(HttpURLConnection con, int status, InputStream body) {
        this.con = con;
        this.status = status;
        this.body = body;
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public Map<String, List<String>> getHeaders() {
        if (headers == null) {
            // HttpURLConnection reports the status line under a null key; it is dropped so the map
            // holds only real headers, then wrapped for case-insensitive lookup and to forbid
            // changes.
            headers = new HashMap<>(con.getHeaderFields());
            if (headers.containsKey(null))
                headers.remove(null);
            headers = Collections.unmodifiableMap(Headers.caseInsensitiveMap(headers));
        }
        return headers;
    }

    @Override
    public InputStream getBody() {
        return body;
    }

    @Override
    public String toString() {
        return "ClientHTTPResponse{" +
                "status=" + status +
                ", headers=" + getHeaders() +
                '}';
    }
}
