/*
 * Sends requests with HttpURLConnection against a fixed host prefix, running each call on a
 * background thread and returning a future. The constructor sets JVM-wide state: it allows
 * restricted headers and, when asked, installs a default SSL socket factory. Error statuses are
 * not failures: when reading the response throws, the status and error stream are wrapped in a
 * normal response, and the future fails only when no status can be obtained.
 */
package com.galdatro.common.http.client;

import com.galdatro.common.http.HTTPClient;
import com.galdatro.common.http.HTTPRequest;
import com.galdatro.common.http.HTTPResponse;
import com.galdatro.common.util.Headers;
import com.galdatro.common.util.Log;
import com.galdatro.common.util.Stream;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import java8.util.concurrent.CompletableFuture;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public final class HTTPClientImpl implements HTTPClient {
    /**
     * Shared by every instance and used for both connect and read timeouts, 60 seconds each.
     */
    private static int timeoutIntervalMillis = 60000;

    public static HTTPClient localClient(int port) {
        return new HTTPClientImpl("http://localhost:" + port, true, null);
    }

    private String host;
    private String userAgent;

    public HTTPClientImpl(String host, boolean skipCertValidation, String userAgent) {
        this.host = host;
        this.userAgent = userAgent;
        initialize(skipCertValidation);
    }

    private void initialize(boolean skipCertValidation) {
        // Process-wide system property letting HttpURLConnection send headers it normally refuses,
        // such as Host; it affects every connection in the JVM.
        System.setProperty("sun.net.http.allowRestrictedHeaders", "true");
        if (skipCertValidation) {
            skipCert();
        }
    }

    private URL createURL(String path) throws MalformedURLException {
        // The path is concatenated without a separator, so it must start with '/' to form a valid
        // URL.
        return new URL(host + path);
    }

    private void completeAndLog(CompletableFuture<HTTPResponse> future, HTTPRequest request,
                                HTTPResponse response) {
        String logMessage = String.format("%s -> %s", request.toString(), response.toString());
        Log.debug(this.getClass(), logMessage);
        future.complete(response);
    }

    @Override
    public CompletableFuture<HTTPResponse> performRequest(final HTTPRequest request) {
        final CompletableFuture<HTTPResponse> future = new CompletableFuture<>();

        Executors.newCachedThreadPool().submit(() -> {
            HttpURLConnection con = null;
            try {
                String path = request.getPath();
                if (request.getQueryString() != null)
                    path += "?" + request.getQueryString();

                con = (HttpURLConnection) createURL(path).openConnection();
                con.setConnectTimeout(timeoutIntervalMillis);
                con.setReadTimeout(timeoutIntervalMillis);
                con.setRequestMethod(request.getMethod().toString());

                if (userAgent != null) {
                    con.setRequestProperty("User-Agent", userAgent);
                }

                // headers
                Map<String, List<String>> headers = request.getHeaders();
                Headers.validateHeaders(headers);
                if (headers != null)
                    for (String key : headers.keySet())
                        for (String value : headers.get(key))
                            con.addRequestProperty(key, value);

                // body
                if (request.getBody() != null) {
                    // setDoOutput must precede getOutputStream; the request body is copied fully
                    // and the stream closed before the status is read.
                    con.setDoOutput(true);
                    DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                    Stream.copyStream(request.getBody(), wr);
                    wr.close();
                }

                // getInputStream throws for error statuses, which sends control to the IOException
                // handler below.
                HTTPResponse response = new ClientHTTPResponse(con, con.getResponseCode(), con.getInputStream());
                completeAndLog(future, request, response);
            } catch (IOException e) {
                try {
                    if (con != null) {
                        // Reaching here with a connection means the server may have answered with
                        // an error status; its status and error stream become a normal response so
                        // the service layer can parse the error body.
                        HTTPResponse response = new ClientHTTPResponse(con, con.getResponseCode(), con.getErrorStream());
                        completeAndLog(future, request, response);
                    } else {
                        future.completeExceptionally(e);
                    }
                } catch (IOException e1) {
                    future.completeExceptionally(e1);
                }
            } catch (Exception err) {
                future.completeExceptionally(err);
            }
        });

        return future;
    }

    private void skipCert() {
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init((KeyStore) null);
            TrustManager[] trustManagers = tmf.getTrustManagers();

            // Builds a context from the platform default trust managers and sets its socket
            // factory as the default for all later HTTPS connections; failures are only logged.
            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, trustManagers, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            Log.error(getClass(), e);
        }
    }
}
