package com.galdatro.mobile.api;

/**
 * When the MediaClient returns a MediaClientError, one of two causes has typically occurred:
 * - The request was rejected in some way (i.e., the server came back with a 403)
 * - The MediaClient exhausted the possible MediaSource endpoints
 *
 * An error with an action endpoint is reported as actionable.
 */
public interface MediaClientError {
    String getErrorMessage();
    /**
     * Null for a non-actionable error; otherwise an endpoint the user can act on.
     */
    String getActionEndpoint();
}
