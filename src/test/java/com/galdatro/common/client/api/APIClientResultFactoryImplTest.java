/*
 * Feeds hand-made HTTP responses to the body-parsing result factory and checks how each status and
 * body map to a result type, result and error.
 */
package com.galdatro.common.client.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galdatro.common.client.api.APIClientResult.APIClientResultType;
import com.galdatro.common.http.HTTPResponse;
import com.galdatro.common.models.ErrorResponse;
import com.galdatro.common.util.Stream;

import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class APIClientResultFactoryImplTest {
    static HTTPResponse response(int status, String body) {
        return new HTTPResponse() {
            public int getStatus() { return status; }
            public Map<String, List<String>> getHeaders() { return Collections.emptyMap(); }
            // A null body string gives a null stream, standing for a response with no body.
            public InputStream getBody() { return body == null ? null : Stream.fromString(body); }
        };
    }

    private static APIClientResult<String> handle(int status, String body) {
        // Stream::toString is the body parser, so a success result holds the body text unchanged.
        return APIClientResultFactoryImpl.<String>parseBody(Stream::toString).handle(response(status, body));
    }

    @Test
    public void statusesMapToResultTypes() {
        APIClientResult<String> success = handle(200, "text");
        assertEquals("text", success.getResult());
        assertNull(success.getError());
        APIClientResult<String> empty = handle(200, null);
        assertTrue(empty.isSuccess());
        assertNull(empty.getResult());

        // A 403 counts as UNAUTHORIZED too, and its JSON body is read into the ErrorResponse,
        // error_message included.
        APIClientResult<String> forbidden = handle(403, "{\"error\":\"forbidden\",\"error_message\":\"No.\"}");
        assertEquals(APIClientResultType.UNAUTHORIZED, forbidden.getType());
        assertEquals(new ErrorResponse("forbidden", "No."), forbidden.getError());
        // A 401 with no body is still UNAUTHORIZED, just without an error object.
        APIClientResult<String> unauthorized = handle(401, null);
        assertEquals(APIClientResultType.UNAUTHORIZED, unauthorized.getType());
        assertNull(unauthorized.getError());

        // A 204 with an HTML body is not a success: the result is ERROR, carrying the fixed Server
        // error response in place of a parsed one.
        APIClientResult<String> noContent = handle(204, "<html>");
        assertEquals(APIClientResultType.ERROR, noContent.getType());
        assertEquals(new ErrorResponse("Server error", "There was an error communicating with the service."), noContent.getError());
    }
}
