/*
 * Tests Headers' case-insensitive header maps, Requests.mergeHeaders and validateHeaders. Maps
 * built from pairs or from a plain map compare equal whatever the key case. Merging yields a new
 * request, and validation rejects any map that is not String keys mapped to lists of Strings.
 */
package com.galdatro.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galdatro.common.http.HTTPRequest;
import com.galdatro.common.http.client.ClientHTTPRequest;
import com.galdatro.common.http.client.Requests;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class HeadersTest {
    @Test
    public void headerMapsIgnoreKeyCase() {
        // Keys differing only in case merge into one entry with the values in order, and a null
        // value leaves the key present with a null list.
        Map<String, List<String>> headers = Headers.headerMap("Accept", "a", "ACCEPT", "b", "X-Gone", "1", "x-gone", null);
        assertEquals(Arrays.asList("a", "b"), headers.get("accept"));
        assertEquals("a", Headers.firstValue(headers, "aCCEPT"));
        assertTrue(headers.containsKey("X-GONE"));
        assertNull(headers.get("x-gone"));
        assertNull(Headers.firstValue(headers, "Missing"));

        Map<String, List<String>> fromMap = Headers.headerMap(Collections.singletonMap("Content-Type", "json"));
        Map<String, List<String>> fromPairs = Headers.headerMap("content-type", "json");
        assertEquals(Collections.singletonList("json"), fromMap.get("CONTENT-TYPE"));
        // Equality and hashCode ignore key case: a map built from Content-Type matches one built
        // from content-type.
        assertEquals(fromMap, fromPairs);
        assertEquals(fromMap.hashCode(), fromPairs.hashCode());

        // The callback receives a put function; the map it fills is returned read-only.
        Map<String, Integer> built = Headers.createCaseInsensitiveMap(put -> put.accept("X-Count", 1));
        assertEquals(Integer.valueOf(1), built.get("x-count"));
        try {
            built.put("y", 2);
            fail("map was writable");
        } catch (UnsupportedOperationException expected) {
        }
    }

    @Test
    public void mergeReplacesValuesByKeyInAnyCaseAndKeepsTheOriginal() {
        HTTPRequest request = ClientHTTPRequest.create(HTTPRequest.Method.PUT, "/p", "q=1",
                Headers.headerMap("Content-Type", "json", "Accept", "*/*"), Stream.fromString("body"));
        // Merging replaces Content-Type although the new key is upper-case, keeps Accept and adds
        // Authorization, leaving three entries.
        HTTPRequest merged = Requests.mergeHeaders(request, Headers.headerMap("CONTENT-TYPE", "xml", "Authorization", "t"));
        assertEquals(Collections.singletonList("xml"), merged.getHeaders().get("content-type"));
        assertEquals(Collections.singletonList("*/*"), merged.getHeaders().get("accept"));
        assertEquals(Collections.singletonList("t"), merged.getHeaders().get("authorization"));
        assertEquals(3, merged.getHeaders().size());
        // The source request is unchanged, and the query string and body carry over, the body as
        // the same stream object.
        assertEquals(Collections.singletonList("json"), request.getHeaders().get("content-type"));
        assertEquals("q=1", merged.getQueryString());
        assertSame(request.getBody(), merged.getBody());
    }

    @Test
    public void validateHeadersAcceptsOnlyStringKeysAndStringLists() {
        // A null map passes.
        Headers.validateHeaders(null);
        Headers.validateHeaders(Headers.headerMap("A", "1"));
        // Three failing shapes: a bare String value, a list holding a non-String, and a non-String
        // key.
        Map<?, ?>[] bad = {
                Collections.singletonMap("k", "v"),
                Collections.singletonMap("k", Arrays.asList("v", 1)),
                Collections.singletonMap(1, Arrays.asList("v")),
        };
        for (Map<?, ?> headers : bad) {
            try {
                Headers.validateHeaders(headers);
                fail("accepted " + headers);
            } catch (RuntimeException expected) {
            }
        }
    }
}
