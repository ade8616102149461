/*
 * Decides whether an error should be shown as a connectivity problem, with a fixed message for
 * that case.
 */
package com.galdatro.mobile.util;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class NetworkError {
    public static String NetworkErrorString = "There was an error communicating with the service. Ensure you are connected to the internet.";

    public static boolean isNetworkError(Throwable error) {
        // Any IOException counts, including the four socket and host types listed first; null
        // gives false.
        return error instanceof ConnectException ||
               error instanceof UnknownHostException ||
               error instanceof SocketException ||
               error instanceof SocketTimeoutException ||
               error instanceof IOException;
    }
}
