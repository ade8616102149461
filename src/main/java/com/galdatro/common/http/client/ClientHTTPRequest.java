/*
 * Request value object built only through static factories, which delegate down to the
 * five-argument form. The four-argument factory accepts a path with an embedded query and splits
 * it, so callers may pass either a combined path or separate path and query strings. Null headers
 * become an empty map so consumers can iterate without checks.
 */
package com.galdatro.common.http.client;

import com.galdatro.common.http.HTTPRequest;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class ClientHTTPRequest implements HTTPRequest {
    private Method method;
    private String path;
    private String queryString;
    private Map<String, List<String>> headers;
    private InputStream body;

    /**
     * Shorthand for a request with no headers and no body.
     */
    public static ClientHTTPRequest create(Method method, String path) {
        return create(method, path, null, null);
    }

    public static ClientHTTPRequest create(Method method, String path, Map<String, List<String>> headers) {
        return create(method, path, headers, null);
    }

    public static ClientHTTPRequest create(Method method, String path, Map<String, List<String>> headers, InputStream body) {
        String queryString = null;
        // Splits at the first '?': '/cameras?time=5' gives path '/cameras' and query 'time=5'; a
        // trailing '?' gives an empty query string rather than null, and no '?' leaves the query
        // null.
        final int queryIndex = path.indexOf("?");
        if (queryIndex != -1) {
            queryString = path.substring(queryIndex + 1);
            path = path.substring(0, queryIndex);
        }

        return create(method, path, queryString, headers, body);
    }

    public static ClientHTTPRequest create(Method method, String path, String queryString, Map<String, List<String>> headers, InputStream body) {
        return new ClientHTTPRequest(method, path, queryString, headers, body);
    }

    private ClientHTTPRequest(Method method, String path, String queryString, Map<String, List<String>> headers, InputStream body) {
        this.method = method;
        this.path = path;
        this.queryString = queryString;
        // Normalizing null to an empty map means getHeaders never returns null.
        this.headers = headers != null ? headers : new HashMap<>();
        this.body = body;
    }

    @Override
    public Method getMethod() {
        return method;
    }

    @Override
    public String getPath() {
        return path;
    }

    @Override
    public String getQueryString() {
        return queryString;
    }

    @Override
    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    @Override
    public InputStream getBody() {
        return body;
    }

    @Override
    public String toString() {
        return "ClientHTTPRequest{" +
                "method='" + method + '\'' +
                ", path='" + path + '\'' +
                ", queryString='" + queryString + '\'' +
                ", headers=" + headers +
                ", body=" + body +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ClientHTTPRequest that = (ClientHTTPRequest) o;
        // Bodies compare with the stream's own equals, which for plain InputStreams is identity,
        // so two requests with separate but identical body streams are not equal.
        return Objects.equals(method, that.method) &&
                Objects.equals(path, that.path) &&
                Objects.equals(queryString, that.queryString) &&
                Objects.equals(headers, that.headers) &&
                Objects.equals(body, that.body);
    }

    @Override
    public int hashCode() {
        return Objects.hash(method, path, queryString, headers, body);
    }
}
