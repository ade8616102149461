/*
 * Checks how ClientHTTPRequest.create splits a target into path and query: only at the first
 * question mark, with everything after it, further question marks included, kept as the query.
 */
package com.galdatro.common.http.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galdatro.common.http.HTTPRequest.Method;

import org.junit.Test;

public class ClientHTTPRequestTest {
    @Test
    public void pathSplitsAtTheFirstQuestionMark() {
        ClientHTTPRequest request = ClientHTTPRequest.create(Method.GET, "/v1/accounts/me?expand=users?x");
        assertEquals("/v1/accounts/me", request.getPath());
        assertEquals("expand=users?x", request.getQueryString());
        // A trailing question mark gives an empty query, whereas no question mark gives null.
        assertEquals("", ClientHTTPRequest.create(Method.GET, "/a?").getQueryString());
        ClientHTTPRequest plain = ClientHTTPRequest.create(Method.GET, "/a");
        assertEquals("/a", plain.getPath());
        assertNull(plain.getQueryString());
        assertTrue(plain.getHeaders().isEmpty());
        // The five-argument form takes the path as given, without splitting it.
        assertEquals("/a?b", ClientHTTPRequest.create(Method.GET, "/a?b", null, null, null).getPath());
    }
}
