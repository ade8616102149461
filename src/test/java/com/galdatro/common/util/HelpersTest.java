/*
 * Runs the shared helpers the way callers use them: Json round trips, Stream reading and copying,
 * CollectionUtils builders, UUID parsing, origin lookup from request headers, and Log filtering by
 * level. Log output is captured by swapping System.out, and both it and the log level are put back
 * afterwards.
 */
package com.galdatro.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.galdatro.common.http.client.Requests;
import com.galdatro.common.models.ErrorResponse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.junit.Test;

public class HelpersTest {
    @Test
    public void helpersAsCallersUseThem() throws Exception {
        // Json reads back the UTF-8 it writes, whatever the platform charset.
        ErrorResponse error = new ErrorResponse("ошибка", "Café – 5 €");
        assertEquals(error, Json.fromStream(Json.jsonStream(error), ErrorResponse.class));
        // jsonString writes a space after each colon and leaves non-ASCII text unescaped.
        assertTrue(Json.jsonString(error).contains("\"error_message\": \"Café – 5 €\""));

        assertEquals("Café", Stream.toString(Stream.fromString("Café")));
        // range reads from offset 2 through offset 5 inclusive of "0123456789", giving "2345".
        assertEquals("2345", Stream.toString(Stream.range(new ByteArrayInputStream("0123456789".getBytes()), 2, 5)));
        byte[] big = new byte[3000];
        Arrays.fill(big, (byte) 7);
        ByteArrayOutputStream copy = new ByteArrayOutputStream();
        Stream.copyStream(new ByteArrayInputStream(big), copy);
        assertArrayEquals(big, copy.toByteArray());
        assertArrayEquals(big, Stream.toByteArray(new ByteArrayInputStream(big)));

        Map<String, Object> expected = new HashMap<>();
        expected.put("a", 1);
        expected.put("b", null);
        // An odd argument count leaves the last key mapped to null.
        assertEquals(expected, CollectionUtils.map("a", 1, "b"));
        try {
            CollectionUtils.map("a", 1, "a", 2);
            fail("duplicate key accepted");
        } catch (RuntimeException e) {
            assertEquals("Duplicate key 'a'", e.getMessage());
        }
        assertEquals(Arrays.asList("x", "y"), CollectionUtils.list("x", "y"));

        assertEquals(new UUID(0, 1), UUIDs.parseUUID("00000000-0000-0000-0000-000000000001"));
        // Text that is not a UUID gives null, not an exception.
        assertNull(UUIDs.parseUUID("room-1"));

        // Origin wins over Referer even when it is listed second.
        assertEquals("http://o", Requests.getOriginOrReferer(Headers.headerMap("referer", "http://r/", "origin", "http://o")));
        // A Referer is cut down to scheme and host; one that cannot be parsed gives null.
        assertEquals("https://site.example", Requests.getOriginOrReferer(Headers.headerMap("Referer", "https://site.example/a?q=1")));
        assertNull(Requests.getOriginOrReferer(Headers.headerMap("Referer", "http://bad host/")));
        // A null Origin falls back to the Referer, and the port is kept.
        assertEquals("http://localhost:8484", Requests.getOriginOrReferer(Headers.headerMap("Origin", null, "Referer", "http://localhost:8484/faq")));

        PrintStream stdout = System.out;
        ByteArrayOutputStream logged = new ByteArrayOutputStream();
        System.setOut(new PrintStream(logged, true, "UTF-8"));
        try {
            Log.setVerbosity(Log.Level.WARN);
            Log.info(HelpersTest.class, "dropped");
            Log.warn(HelpersTest.class, "kept");
            Log.error(HelpersTest.class, "boom");
        } finally {
            // Verbosity goes back to TRACE, so the WARN setting does not outlast this block.
            Log.setVerbosity(Log.Level.TRACE);
            System.setOut(stdout);
        }
        String name = HelpersTest.class.getName();
        // Carriage returns are stripped so the check holds for any line separator; at WARN only
        // the warning and error lines appear.
        assertEquals("[WARN] " + name + " - kept\n[ERROR] " + name + " - boom\n", logged.toString("UTF-8").replace("\r", ""));
    }
}
