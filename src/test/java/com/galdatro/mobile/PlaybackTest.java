/*
 * Robolectric tests of camera playback in the home screen's pager: JPG frames, HLS video with its
 * fallback to JPG, and the error texts and buttons a page shows. Each test starts the server and
 * logs in through logIn, which also sets the controller that tearDown destroys, so every test must
 * call it first. frame and error read the current page through TestApp.onPage, and waitForFrames
 * counts distinct bitmaps to tell that frames keep arriving.
 */
package com.galdatro.mobile;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import com.galdatro.mobile.player.JPGPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** JPG and HLS playback in the camera pager, and the errors it shows. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        TestApp.stopServer();
        // timeoutMillis is static and one test lowers it, so it is reset here for the tests that
        // follow.
        JPGPlayer.timeoutMillis = 20000;
    }

    private MainActivity logIn(String username, String password) throws Exception {
        TestApp.startServer();
        controller = TestApp.launch();
        return TestApp.logIn(controller, username, password);
    }

    /** The frame the current page shows, or null while it shows no camera image (the placeholder is no bitmap). */
    private static Bitmap frame(MainActivity activity) {
        ImageView image = TestApp.onPage(activity, R.id.image);
        Drawable drawable = image == null || image.getVisibility() != View.VISIBLE ? null : image.getDrawable();
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    /** The error and button texts the current page shows. */
    private static List<String> error(MainActivity activity) {
        return TestApp.texts((View) TestApp.onPage(activity, R.id.error_message).getParent());
    }

    private static void waitForFrames(MainActivity activity, int count) {
        Set<Bitmap> frames = new HashSet<>();
        // frames.add is false for a bitmap already seen, so a repeated frame never ends the wait,
        // and each new one raises the size by one, so it meets count exactly. Example: count 3
        // ends on the third distinct bitmap.
        TestApp.waitFor(count + " frames", () -> frame(activity) != null && frames.add(frame(activity)) && frames.size() == count);
    }

    @Test
    public void jpgFramesKeepComingUntilTheServerStallsAndPlaybackTimesOut() throws Exception {
        MainActivity activity = logIn("parent", "parent123");
        TestApp.openCamera(activity, 0);
        waitForFrames(activity, 3);
        // Once frames flow, the spinner is gone and no error or button is shown.
        assertEquals(View.GONE, TestApp.onPage(activity, R.id.progress_bar).getVisibility());
        assertEquals(List.of(), error(activity));

        // Away from the camera no frames are asked for; meanwhile the server stops answering.
        ViewPager pager = activity.findViewById(R.id.viewpager);
        pager.setCurrentItem(1, false);
        TestApp.idleFor(300);
        TestApp.stopServer();
        JPGPlayer.timeoutMillis = 1000;
        // A socket bound on the server's loopback port that never reads or answers leaves requests
        // hanging, so playback can end only by the 1000 ms timeout set above; try-with-resources
        // closes it before tearDown.
        try (ServerSocket stalled = new ServerSocket(TestApp.port(), 50, InetAddress.getLoopbackAddress())) {
            pager.setCurrentItem(0, false);
            TestApp.waitFor("the timeout", () -> !error(activity).isEmpty());
            assertEquals(List.of("Camera playback failed due to timeout."), error(activity));
            assertEquals(null, frame(activity));
        }
    }

    @Test
    public void hlsPlaysWhenSwitchedOnAndABrokenPlaylistFallsBackToJpg() throws Exception {
        MainActivity activity = logIn("admin", "admin123");
        activity.findViewById(R.id.settings_button).performClick();
        TestApp.waitFor("settings", () -> activity.findViewById(R.id.settings_list) != null);
        ListView settings = activity.findViewById(R.id.settings_list);
        // Turns on the high-quality video switch, found by its row text.
        for (int i = 0; i < settings.getCount(); i++) {
            View row = settings.getAdapter().getView(i, null, settings); // the row as scrolled into view
            if (TestApp.texts(row).contains("Enable high-quality video")) {
                row.findViewById(R.id.toggle_switch).performClick();
            }
        }
        // Popping the settings fragment returns to home, where the admin's second center is
        // picked.
        activity.getSupportFragmentManager().popBackStack();
        TestApp.pickCenter(activity, 1, "Oak Grove Center");
        TestApp.openCamera(activity, 0);
        // With HLS on, camera 0 plays as video and its image view holds no bitmap.
        TestApp.waitFor("the video", () -> TestApp.onPage(activity, R.id.video_view).getVisibility() == View.VISIBLE);
        assertEquals(null, frame(activity));

        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(1, false); // Art Studio
        // The next camera falls back to JPG: frames arrive and the video view is hidden.
        waitForFrames(activity, 2);
        assertEquals(View.GONE, TestApp.onPage(activity, R.id.video_view).getVisibility());
    }

    @Test
    public void anActionableErrorOffersContinueAndAPlainErrorShowsItsMessage() throws Exception {
        MainActivity activity = logIn("parent", "parent123");
        TestApp.openCamera(activity, 2);
        TestApp.waitFor("the action", () -> !error(activity).isEmpty());
        // This error carries a Continue button; pressing it clears the error and starts frames.
        assertEquals(List.of("Please accept the outdoor camera viewing terms to watch the Playground camera.", "Continue"), error(activity));
        assertEquals(null, frame(activity));

        TestApp.onPage(activity, R.id.error_submit_button).performClick();
        waitForFrames(activity, 2);
        assertEquals(List.of(), error(activity));

        // A new server knows no session: the server's message, and nothing to continue.
        TestApp.startServer();
        // The restarted server drops the session, so the page shows the server's own message, with
        // no button and no frame.
        TestApp.waitFor("the error", () -> !error(activity).isEmpty());
        assertEquals(List.of("A valid access token is required."), error(activity));
        assertEquals(null, frame(activity));
    }
}
