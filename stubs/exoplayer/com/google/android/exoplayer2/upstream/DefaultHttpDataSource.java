// Stand-in for ExoPlayer written for this project (plain but working). It is not the real library.
package com.google.android.exoplayer2.upstream;

import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.LinkedHashMap;
import java.util.Map;

/** Reads over HTTP(S) with HttpURLConnection, sending the user agent and the request properties. */
public class DefaultHttpDataSource implements DataSource {
    private static final int TIMEOUT_MILLIS = 8000;
    /** A playlist is small; reading stops here so an endless response cannot hang the load. */
    private static final int MAX_BODY_BYTES = 1024 * 1024;

    private final String userAgent;
    private final Map<String, String> requestProperties = new LinkedHashMap<>();

    public DefaultHttpDataSource(String userAgent) {
        this.userAgent = userAgent;
    }

    /** Sets a header sent with every request made by this data source. */
    public void setRequestProperty(String name, String value) {
        synchronized (requestProperties) {
            requestProperties.put(name, value);
        }
    }

    @Override
    public byte[] read(Uri uri) throws IOException {
        URLConnection opened = new URL(uri.toString()).openConnection();
        if (!(opened instanceof HttpURLConnection)) {
            throw new IOException("Not an HTTP URL: " + uri);
        }
        HttpURLConnection connection = (HttpURLConnection) opened;
        try {
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            if (userAgent != null) {
                connection.setRequestProperty("User-Agent", userAgent);
            }
            synchronized (requestProperties) {
                for (Map.Entry<String, String> header : requestProperties.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            int status = connection.getResponseCode();
            if (status < 200 || status > 299) {
                throw new IOException("HTTP status " + status + " for " + uri);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[8192];
                int n;
                while (body.size() < MAX_BODY_BYTES && (n = in.read(buffer)) != -1) {
                    body.write(buffer, 0, n);
                }
            }
            return body.toByteArray();
        } finally {
            connection.disconnect();
        }
    }
}
