/*
 * Each call builds fresh objects: a new HTTP client on the api_base_url resource, a new
 * main-thread scheduler and, for media, a client that makes its own HTTP client for each base URL
 * it is given.
 */
package com.galdatro.mobile.api;

import android.content.Context;

import com.galdatro.common.client.api.models.MediaSource;
import com.galdatro.common.http.HTTPClient;
import com.galdatro.common.http.client.HTTPClientImpl;
import com.galdatro.mobile.R;
import com.galdatro.mobile.UIThreadMarshaller;
import com.galdatro.mobile.state.PersistedDataImpl;

/**
 * Builds the clients the screens use. The API base address is the string resource api_base_url.
 */
public class ClientFactory {
    public static HTTPClient getHTTPClient(Context context) {
        return new HTTPClientImpl(context.getString(R.string.api_base_url), false, null);
    }

    public static APIClient getAPIClient(Context context) {
        // A null token gives a client for the calls that need none, such as the forgot-username
        // and forgot-password requests.
        return getAuthenticatedAPIClient(context, null);
    }

    public static APIClient getAuthenticatedAPIClient(Context context, String accessToken) {
        return new APIClient(UIThreadMarshaller.getInstance(context), getHTTPClient(context), accessToken);
    }

    public static MediaClient getMediaClient(Context context, MediaSource[] mediaSources, String centerId, String accessToken) {
        return new MediaClientImpl(UIThreadMarshaller.getInstance(context), mediaSources,
            new PersistedDataImpl(context), centerId,
            baseURL -> new HTTPClientImpl(baseURL, false, null), accessToken);
    }
}
