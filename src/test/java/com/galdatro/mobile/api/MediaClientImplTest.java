/*
 * Tests MediaClientImpl against a fake HTTP layer. client() builds it for center "c1" with two
 * sources, a scheduler that only queues runnables, and a request factory that answers from the
 * answers map and logs each request with its Authorization header. Unregistered requests fail with
 * a ConnectException, so the DEAD source fails unless a test registers an answer for it.
 * delivered() checks that nothing reached the handlers before the queued runnables ran, then runs
 * them and returns and clears what the handlers saw.
 */
package com.galdatro.mobile.api;

import static org.junit.Assert.assertEquals;

import com.galdatro.common.client.api.models.MediaSource;
import com.galdatro.common.http.HTTPRequest;
import com.galdatro.common.http.HTTPResponse;
import com.galdatro.mobile.state.PersistedData;
import com.galdatro.mobile.state.PersistedDataImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import java8.util.concurrent.CompletableFuture;

/** MediaClientImpl over a fake HTTP layer: failover, status mapping, error kinds, delivery. */
@RunWith(RobolectricTestRunner.class)
public class MediaClientImplTest {
    private static final String DEAD = "http://dead:1";
    private static final String LIVE = "http://live:2";
    private static final String SERVICE_ERROR = "There was an error communicating with the service.";

    /**
     * Backed by the application's stored data, so the source index saved through one client() is
     * seen by the next client() in the same test.
     */
    private final PersistedData persisted = new PersistedDataImpl(RuntimeEnvironment.getApplication());
    /** "METHOD url" -> an HTTPResponse or the Throwable the request fails with; unknown ones are refused. */
    private final Map<String, Object> answers = new HashMap<>();
    private final List<String> requests = new ArrayList<>();
    private final List<Runnable> scheduled = new ArrayList<>();
    private final List<String> seen = new ArrayList<>();

    private MediaClientImpl client() {
        MediaSource[] sources = {source(DEAD), source(LIVE)};
        // The factory gets a base and returns a function from request to future; the base is part
        // of the key, so DEAD and LIVE requests with the same path differ.
        return new MediaClientImpl(scheduled::add, sources, persisted, "c1", base -> request -> answer(base, request), "tok");
    }

    private static MediaSource source(String base) {
        String prefix = base + "/media/c1/";
        return new MediaSource(prefix + "cameras", prefix + "history", prefix + "clips", prefix + "reports", prefix + "metadata");
    }

    private CompletableFuture<HTTPResponse> answer(String base, HTTPRequest request) {
        String key = request.getMethod() + " " + base + request.getPath();
        requests.add(key + " " + request.getHeaders().get("Authorization"));
        // An unregistered key gets a fresh ConnectException, the network failure that makes the
        // client move on to the next source.
        Object answer = answers.getOrDefault(key, new ConnectException("refused"));
        return answer instanceof Throwable ? CompletableFuture.failedFuture((Throwable) answer) : CompletableFuture.completedFuture((HTTPResponse) answer);
    }

    private static HTTPResponse response(int status, String body) {
        return new HTTPResponse() {
            public int getStatus() { return status; }
            public Map<String, List<String>> getHeaders() { return new HashMap<>(); }
            public InputStream getBody() { return body == null ? null : new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)); }
        };
    }

    private <T> MediaClient.MediaResponseHandler<T> recorder() {
        return new MediaClient.MediaResponseHandler<T>() {
            public void handleResponse(T value) { seen.add("ok " + (value instanceof Object[] ? Arrays.toString((Object[]) value) : value)); }
            public void handleError(MediaClientError error) { seen.add("error " + error.getErrorMessage()); }
            public void handleActionableError(MediaClientError error) { seen.add("action " + error.getErrorMessage() + " " + error.getActionEndpoint()); }
        };
    }

    /** What the handlers saw once the scheduler ran; nothing may reach them before that. */
    private List<String> delivered() {
        assertEquals("handlers called outside the scheduler", List.of(), seen);
        // Runs the queue in order, including runnables queued while it runs, until none are left.
        while (!scheduled.isEmpty()) {
            scheduled.remove(0).run();
        }
        List<String> result = new ArrayList<>(seen);
        seen.clear();
        requests.clear();
        return result;
    }

    @Test
    public void failsOverToTheNextSourceRemembersItAndReportsWhenAllHaveFailed() {
        answers.put("GET " + LIVE + "/media/c1/cameras", response(200,
            "[{\"id\":\"x\",\"name\":\"X\",\"thumbnail\":\"/t\",\"video\":\"/v.m3u8\",\"jpg\":\"/j\",\"message\":\"m\"}]"));
        client().getCameras(recorder());
        List<String> tried = new ArrayList<>(requests);
        // The camera's relative thumbnail, video and jpg paths come back prefixed with the base of
        // the source that answered.
        assertEquals(List.of("ok [" + new MediaResponse.Camera("x", "X", LIVE + "/t", LIVE + "/v.m3u8", LIVE + "/j", "m") + "]"), delivered());
        assertEquals(List.of("GET " + DEAD + "/media/c1/cameras [Bearer tok]", "GET " + LIVE + "/media/c1/cameras [Bearer tok]"), tried);
        // Index 1 is LIVE, the source that succeeded, and it is saved for c1.
        assertEquals(Integer.valueOf(1), persisted.getSavedMediaSourceIndex("c1"));

        // A new client for the center starts at the remembered source; reset lets failed sources be tried again.
        MediaClientImpl client = client();
        client.getMetadata(recorder());
        // The remembered LIVE is tried first, then DEAD; once both fail the handler gets a single
        // error.
        assertEquals(List.of("GET " + LIVE + "/media/c1/metadata [Bearer tok]", "GET " + DEAD + "/media/c1/metadata [Bearer tok]"), requests);
        assertEquals(List.of("error All possible media sources have failed."), delivered());
        answers.put("GET " + LIVE + "/media/c1/metadata", response(200, "{}"));
        client.reset();
        client.getMetadata(recorder());
        // After reset both sources can be tried again, and the empty object parses to a Metadata
        // with no camera time.
        assertEquals(List.of("ok Metadata{cameraTime=null}"), delivered());
    }

    @Test
    public void mapsStatusesToResultsAndPlainOrActionableErrors() {
        // Each pair is an answer for a preflight URL and the line the handlers should get. A 2xx
        // succeeds. A 403 with actionEndpoint is actionable, with the endpoint resolved against
        // LIVE. JSON error bodies give their message, and non-JSON or bodyless failures give
        // SERVICE_ERROR. An IOException gives the network message, and any other exception gives
        // its own message.
        Object[][] cases = {
            {response(200, null), "ok null"},
            {response(403, "{\"error\":\"Accept the terms.\",\"actionEndpoint\":\"/act\"}"), "action Accept the terms. " + LIVE + "/act"},
            {response(401, "{\"error\":\"A valid access token is required.\"}"), "error A valid access token is required."},
            {response(403, "<html>"), "error " + SERVICE_ERROR},
            {response(404, "{\"error\":\"Camera not found.\"}"), "error Camera not found."},
            {response(500, null), "error " + SERVICE_ERROR},
            {new IOException("reset"), "error A network error has occurred."},
            {new IllegalStateException("boom"), "error boom"},
        };
        MediaClientImpl client = client();
        for (int i = 0; i < cases.length; i++) {
            // Each case gets its own path p0, p1, and so on, so an earlier answer is never reused.
            answers.put("GET " + LIVE + "/p" + i, cases[i][0]);
            client.preflight(LIVE + "/p" + i, recorder());
            assertEquals("case " + i, List.of(cases[i][1]), delivered());
        }
        answers.put("PUT " + LIVE + "/act", response(200, null));
        client.performAction(LIVE + "/act", recorder());
        assertEquals(List.of("ok null"), delivered());

        // Source requests: a body that does not parse, and a failure that is not a network one.
        answers.put("GET " + DEAD + "/media/c1/cameras", response(200, "{not a list"));
        client.getCameras(recorder());
        assertEquals(List.of("error " + SERVICE_ERROR), delivered());
        // A non-network exception from the source is passed on with its own message.
        answers.put("GET " + DEAD + "/media/c1/cameras", new IllegalStateException("boom"));
        client.getCameras(recorder());
        assertEquals(List.of("error boom"), delivered());
    }
}
