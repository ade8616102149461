/*
 * Splits a URL string into its origin and its path using OkHttp's parser.
 */
package com.galdatro.mobile.util;

import okhttp3.HttpUrl;

public class Url {
    public static String baseURL(String urlString) {
        HttpUrl url = HttpUrl.parse(urlString);
        return url.scheme() + "://" + url.host() + (url.port() == 80 || url.port() == 443 ? "" : ":" + url.port());
    }

    public static String path(String urlString) {
        // parse returns null for a string it cannot read, making the next line throw.
        HttpUrl url = HttpUrl.parse(urlString);
        String query = url.encodedQuery();
        return url.encodedPath() + (query != null ? "?" + query : "");
    }

    public static String pathWithoutQuery(String urlString) {
        return HttpUrl.parse(urlString).encodedPath();
    }
}
