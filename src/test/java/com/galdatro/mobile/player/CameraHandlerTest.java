/*
 * Runs CameraHandler with its real HLS and JPG players against the stub backend, after logging in
 * with the test account to get a token. handler() wraps the media client in a proxy that counts
 * getJPG calls. The proxy leaves as many of those calls unanswered as unanswered says, and can
 * leave preflight unanswered. The delegate turns each callback into a line in events. Tests wait
 * in real time through TestApp.waitFor and compare the whole event list.
 */
package com.galdatro.mobile.player;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.widget.ImageView;

import com.bugsnag.android.Bugsnag;
import com.galdatro.common.client.api.models.MediaSource;
import com.galdatro.common.client2.APIClient2Impl;
import com.galdatro.common.http.client.HTTPClientImpl;
import com.galdatro.mobile.TestApp;
import com.galdatro.mobile.UIThreadMarshaller;
import com.galdatro.mobile.api.ClientFactory;
import com.galdatro.mobile.api.MediaClient;
import com.galdatro.mobile.api.MediaClientError;
import com.galdatro.mobile.api.MediaResponse;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** CameraHandler with its HLS and JPG players against the stubs/ backend: timeouts, action errors, pause/resume. */
@RunWith(RobolectricTestRunner.class)
public class CameraHandlerTest {
    private final String CAMERA = "http://localhost:" + TestApp.port() + "/media/c1/cameras/c0000000-0000-4000-8000-00000000000";
    private final Context context = RuntimeEnvironment.getApplication();
    private final UIThreadMarshaller main = UIThreadMarshaller.getInstance(context);
    private final List<String> events = new ArrayList<>();
    private final AtomicInteger frameRequests = new AtomicInteger();
    /** Frame requests still to be left unanswered. */
    private final AtomicInteger unanswered = new AtomicInteger();
    /**
     * When true, the proxy returns null for preflight and never calls its handler, so HLS never
     * gets its preflight answer.
     */
    private boolean preflightHangs;
    private String token;
    private MediaClient client;
    private MediaClientError actionError;

    @Before
    public void logIn() throws Exception {
        Bugsnag.init(context); // as MainActivity does; the players log through it
        TestApp.startServer();
        // Logs in through the backend's API client to get a real access token for the media
        // requests.
        token = new APIClient2Impl(HTTPClientImpl.localClient(TestApp.port()))
            .getLogin("parent", "parent123", "test", "android").get().getResult().getAccessToken();
        client = ClientFactory.getMediaClient(context, new MediaSource[0], "c1", token);
    }

    @After
    public void tearDown() {
        TestApp.stopServer();
        // Puts back the defaults for the next test, since both timeouts are static.
        JPGPlayer.timeoutMillis = 20000;
        TestApp.field(CameraHandler.class, "hlsTimeoutMillis", 20000);
    }

    /** A handler on the backend's client, counting frame requests and leaving those asked for unanswered. */
    private CameraHandler handler(String cameraNumber, CameraHandler.CameraHandlerMode mode) {
        MediaClient watched = (MediaClient) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {MediaClient.class}, (proxy, method, args) -> {
            String name = method.getName();
            if (name.equals("getJPG")) {
                frameRequests.incrementAndGet();
            }
            // getAndUpdate lowers the counter but not below zero, and the old value decides. With
            // unanswered at 1, the next getJPG returns null with no answer, and later calls go
            // through.
            if (name.equals("getJPG") && unanswered.getAndUpdate(n -> Math.max(0, n - 1)) > 0 || name.equals("preflight") && preflightHangs) {
                return null;
            }
            return method.invoke(client, args);
        });
        String base = CAMERA + cameraNumber;
        MediaResponse.Camera camera = new MediaResponse.Camera(cameraNumber, "Camera", base + "/thumbnail",
            base + "/video.m3u8", base + "/jpg", null);
        return new CameraHandler(context, watched, token, main, camera, mode, new CameraHandler.CameraHandlerDelegate() {
            public void playbackStarted(CameraHandler.PlayerType type) { events.add("started " + type); }
            public void receivedError(MediaClientError error) { events.add("error " + error.getErrorMessage()); }
            public void receivedActionError(MediaClientError error) { actionError = error; events.add("action"); }
            public void playbackTimedOut() { events.add("timed out"); }
            public Object getVideoViewForHLS() { return new PlayerView(context); }
            public ImageView getImageViewForJPG() { return new ImageView(context); }
        });
    }

    private void waitForEvents(String... expected) {
        // Waits until at least as many events as expected have arrived, then compares the whole
        // list, so an extra or different event fails the test.
        TestApp.waitFor(String.join(", ", expected), () -> events.size() >= expected.length);
        assertEquals(List.of(expected), events);
    }

    @Test
    public void hlsFallsBackToJpgWhenItDoesNotStartInTime() {
        // With preflight left unanswered HLS does not start, so after about 300 ms the handler
        // switches to JPG; at 200 ms nothing has happened yet.
        TestApp.field(CameraHandler.class, "hlsTimeoutMillis", 300);
        preflightHangs = true;
        CameraHandler handler = handler("1", CameraHandler.CameraHandlerMode.HLS);
        handler.resume();
        TestApp.idleFor(200);
        assertEquals(List.of(), events);
        waitForEvents("started JPG");
        handler.stop();

        // A pause during the HLS start and a resume give HLS the same time again.
        CameraHandler paused = handler("2", CameraHandler.CameraHandlerMode.HLS);
        paused.resume();
        paused.pause();
        paused.resume();
        waitForEvents("started JPG", "started JPG");
        paused.stop();
    }

    @Test
    public void anActionErrorPausesHlsUntilResumedAndPausedHlsResumes() {
        CameraHandler handler = handler("3", CameraHandler.CameraHandlerMode.HLS);
        handler.resume();
        // The handler reports an action error, and nothing plays until the action is performed and
        // resume is called.
        waitForEvents("action");
        boolean[] done = {false};
        // Performs the action at the endpoint the error named, straight through the real client.
        client.performAction(actionError.getActionEndpoint(), new MediaClient.MediaResponseHandler<Void>() {
            public void handleResponse(Void value) { done[0] = true; }
            public void handleError(MediaClientError error) { }
            public void handleActionableError(MediaClientError error) { }
        });
        TestApp.waitFor("the action", () -> done[0]);
        handler.resume();
        waitForEvents("action", "started HLS");
        handler.pause();
        handler.resume();
        // Pausing and resuming a playing HLS handler starts HLS again.
        waitForEvents("action", "started HLS", "started HLS");
        handler.stop();
    }

    @Test
    public void jpgTimesOutWithoutFramesRestartsOnlyAPlayingPlayerAndFetchesNothingWhilePaused() {
        // JPG frames time out after 1 s, and the first frame request is left unanswered.
        JPGPlayer.timeoutMillis = 1000;
        unanswered.set(1);
        CameraHandler handler = handler("1", CameraHandler.CameraHandlerMode.JPG);
        handler.resume();
        waitForEvents("timed out");
        TestApp.idleFor(300);
        // After the timeout no further frame was requested, so a player that timed out before
        // playing is not restarted on its own.
        assertEquals(1, frameRequests.get());

        handler.pause();
        handler.resume();
        waitForEvents("timed out", "started JPG");
        TestApp.idleFor(1200); // frames keep the timeout off
        unanswered.set(1);
        // The next frame request goes unanswered and causes a second timeout; this player was
        // already playing, so it restarts by itself.
        waitForEvents("timed out", "started JPG", "timed out", "started JPG");

        handler.pause();
        TestApp.idleFor(300);
        int requests = frameRequests.get();
        TestApp.idleFor(700);
        // While paused no frames are requested, so the count stays the same over 700 ms; the 300
        // ms before let a request already under way be counted.
        assertEquals(requests, frameRequests.get());
        handler.resume();
        waitForEvents("timed out", "started JPG", "timed out", "started JPG", "started JPG");
        handler.stop();
    }
}
