/*
 * Drives APIClient2Impl over real HTTP against a StubServer, then checks its result factory on
 * hand-built responses. Each client call returns a future whose get yields an APIClient2Result
 * holding either a result or an error with a message, so server refusals arrive as failed results
 * rather than exceptions. The access token from the login is passed to the later account and
 * camera calls. The heartbeat is checked by reading back what the server recorded.
 */
package com.galdatro.common.client2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galdatro.common.http.HTTPResponse;
import com.galdatro.common.http.client.HTTPClientImpl;
import com.galdatro.common.models.AccountInfo;
import com.galdatro.common.models.LoginResponse;
import com.galdatro.common.models.transport.APIClient2Result;
import com.galdatro.common.util.Stream;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import com.google.gson.JsonObject;
import org.junit.Test;
import stubserver.StubServer;

public class APIClient2ImplTest {
    @Test
    public void callsReturnTheServersDataOrMessage() throws Exception {
        // The finally block below stops this server even when an assertion fails.
        StubServer server = StubServer.start(0);
        try {
            APIClient2 client = new APIClient2Impl(new HTTPClientImpl(server.baseUrl(), false, null));
            // Every call is bounded by a ten-second get, so a hung request fails the test with a
            // TimeoutException instead of blocking it.
            LoginResponse login = client.getLogin("parent", "parent123", "Pixel", "android").get(10, TimeUnit.SECONDS).getResult();
            assertFalse(login.isAdmin());
            assertEquals("parent", login.getUser().getUsername());
            // Center errors ride inside a successful login: center 1 has none, while center 0
            // carries a paused message.
            assertNull(login.getCenterInfos()[1].getErrorInfo());
            assertTrue(login.getCenterInfos()[0].getErrorInfo().getMessage().contains("paused"));
            String token = login.getAccessToken();

            assertEquals(new AccountInfo(false, "a0000000-0000-4000-8000-000000000002"),
                    client.getAccountInfo(token).get(10, TimeUnit.SECONDS).getResult());

            // The heartbeat is sent without the token; lastHeartbeat then returns the JSON body
            // the server last received for center c2.
            assertTrue(client.sendHeartbeat("c2", "3.1", "fp-1").get(10, TimeUnit.SECONDS).isSuccess());
            JsonObject beat = server.lastHeartbeat("c2");
            assertEquals("3.1", beat.get("mediaVersion").getAsString());
            assertEquals("fp-1", beat.get("fingerprint").getAsString());

            String[] cameras = client.getCamerasForUserAtTime("c1", login.getUser().getId(), token, "2024-01-01T10:00:00")
                    .get(10, TimeUnit.SECONDS).getResult();
            assertTrue(Arrays.asList(cameras).contains("c0000000-0000-4000-8000-000000000001"));
            assertTrue(Arrays.asList(cameras).contains("c0000000-0000-4000-8000-000000000002"));
            // Same user and center at 13:00 instead of 10:00: the second camera drops out, so the
            // result depends on the time argument.
            String[] afternoon = client.getCamerasForUserAtTime("c1", login.getUser().getId(), token, "2024-01-01T13:00:00")
                    .get(10, TimeUnit.SECONDS).getResult();
            assertFalse(Arrays.asList(afternoon).contains("c0000000-0000-4000-8000-000000000002"));

            // A wrong password completes the future normally, with isSuccess false and the
            // server's own message.
            APIClient2Result<LoginResponse> bad = client.getLogin("parent", "wrong", "Pixel", "android").get(10, TimeUnit.SECONDS);
            assertFalse(bad.isSuccess());
            assertEquals("The email/username or password is incorrect.", bad.getError().getMessage());
            assertEquals("You may only ask about your own presence.", client.getCamerasForUserAtTime("c1",
                    "b0000000-0000-4000-8000-000000000001", token, null).get(10, TimeUnit.SECONDS).getError().getMessage());
        } finally {
            server.stop();
        }
    }

    /**
     * A null body yields a null stream, not an empty one, which lets the factory's no-body path be
     * tested.
     */
    private static HTTPResponse response(int status, String body) {
        return new HTTPResponse() {
            public int getStatus() { return status; }
            public Map<String, List<String>> getHeaders() { return Collections.emptyMap(); }
            public InputStream getBody() { return body == null ? null : Stream.fromString(body); }
        };
    }

    @Test
    public void onlyStatus200Succeeds() {
        APIClient2Impl.APIClient2ResultFactory<String> factory = APIClient2Impl.APIClient2ResultFactoryImpl.parseBody(Stream::toString);
        assertEquals("[\"x\"]", factory.handle(response(200, "[\"x\"]")).getResult());
        // Status 200 with no body still succeeds, with a null result.
        APIClient2Result<String> empty = factory.handle(response(200, null));
        assertTrue(empty.isSuccess());
        assertNull(empty.getResult());
        // 201 fails with the generic message even though a body is present, since only 200 counts
        // as success.
        APIClient2Result<String> created = factory.handle(response(201, "not json"));
        assertFalse(created.isSuccess());
        assertEquals("There was an error communicating with the service.", created.getError().getMessage());
    }
}
