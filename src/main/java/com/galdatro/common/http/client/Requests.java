/*
 * Helpers for deriving new requests and reading request origins: mergeHeaders copies a request
 * with combined headers, and getOriginOrReferer finds where a request came from.
 */
package com.galdatro.common.http.client;

import com.galdatro.common.http.HTTPRequest;
import com.galdatro.common.util.Headers;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;
import java.util.Map;

public class Requests {
    public static HTTPRequest mergeHeaders(HTTPRequest request, Map<String, List<String>> extraHeaders) {
        return ClientHTTPRequest.create(request.getMethod(), request.getPath(), request.getQueryString(),
                Headers.mergeHeaderMap(request.getHeaders(), extraHeaders), request.getBody());

    }

    public static String getOriginOrReferer(Map<String, List<String>> headers) {
        String value = Headers.firstValue(headers, "Origin");
        // An Origin header is returned exactly as sent, without parsing.
        if (value != null)
            return value;

        value = Headers.firstValue(headers, "Referer");
        if (value == null)
            return null;

        try {
            URI uri = new URI(value);
            String scheme = uri.getScheme();
            String host = uri.getHost();
            String port = uri.getPort() != -1 ? ":" + uri.getPort() : "";
            value = scheme != null ? scheme + "://" + host + port : host + port;
        } catch (URISyntaxException e) {
            value = null;
        }
        return value;
    }

}
