/*
 * Tests MetadataService's refresh loop with a FakeTime clock, a queue standing in for the UI
 * scheduler, and a proxy MediaClient. The proxy records the handler each call passes as its first
 * argument and never answers. The test completes requests by hand and records the snippet passed
 * to the display callback, or null when the service passes no metadata.
 */
package com.galdatro.mobile.api;

import static org.junit.Assert.assertEquals;

import com.galdatro.mobile.FakeTime;

import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public class MetadataServiceTest {
    private final FakeTime time = new FakeTime();
    /** The handlers of the metadata requests made so far. */
    private final List<MediaClient.MediaResponseHandler<MediaResponse.Metadata>> requests = new ArrayList<>();
    private final List<Runnable> scheduled = new ArrayList<>();
    private final List<String> shown = new ArrayList<>();

    @SuppressWarnings("unchecked")
    private final MediaClient client = (MediaClient) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {MediaClient.class}, (proxy, method, args) -> {
            requests.add((MediaClient.MediaResponseHandler<MediaResponse.Metadata>) args[0]);
            return null;
        });
    private final MetadataService service = new MetadataService(client, time, scheduled::add,
        metadata -> shown.add(metadata == null ? null : metadata.getCameraTime().getSnippet()));

    /** Lets the timers due within millis fire and runs what they scheduled. */
    private void advance(long millis) {
        // Timers due by then fire first. The runnables they queued then run in order, including
        // any queued while running.
        time.advance(millis);
        while (!scheduled.isEmpty()) {
            scheduled.remove(0).run();
        }
    }

    private static MediaResponse.Metadata metadata(String snippet) {
        return new MediaResponse.Metadata(new MediaResponse.MetadataInfo("Viewing time", snippet, "d", false));
    }

    @Test
    public void refreshesEveryFiveSecondsAndKeepsGoingAfterErrors() {
        service.startService();
        // A second start while the loop is running makes no extra request.
        service.startService();
        assertEquals(1, requests.size());
        requests.get(0).handleResponse(metadata("30 min left"));
        // The next request comes 5 000 ms after the first, so there is none at 4 999 and one at 5
        // 000.
        advance(4_999);
        assertEquals(1, requests.size());
        advance(1);
        assertEquals(2, requests.size());
        requests.get(1).handleError(new MediaClientImpl.MediaClientErrorImpl("down"));
        assertEquals(MetadataService.MetadataServiceState.ERROR, service.getState());
        // Starting again in the ERROR state makes no request; the loop goes on with its own timer.
        service.startService();
        assertEquals(2, requests.size());
        advance(5_000);
        requests.get(2).handleActionableError(new MediaClientImpl.MediaClientErrorImpl("act", "/a"));
        advance(5_000);
        requests.get(3).handleResponse(metadata("29 min left"));
        // Both the plain error and the actionable error clear the display with null.
        assertEquals(java.util.Arrays.asList("30 min left", null, null, "29 min left"), shown);
    }

    @Test
    public void stopEndsTheLoopAlsoForATickAlreadyQueued() {
        service.startService();
        time.advance(5_000);
        // The tick has fired and queued its work, which has not yet run when stop is called.
        assertEquals(1, scheduled.size());
        service.stopService();
        advance(60_000);
        assertEquals(1, requests.size());
        // Stop dropped the queued tick and left no timer pending.
        assertEquals(0, time.pending());

        service.startService();
        assertEquals(2, requests.size());
        advance(5_000);
        assertEquals(3, requests.size());
    }
}
