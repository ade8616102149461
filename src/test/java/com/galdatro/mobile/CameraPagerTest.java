/*
 * Tests the camera pager opened from the list: which camera and message it shows, paging by drag,
 * the secure-window flag while a camera is open, and full screen in landscape. It also covers the
 * remaining-time badge with its colors, dialog, refresh, and hiding once the server is gone. The
 * second test speeds up the static metadata refresh rate, so tearDown restores it along with
 * stopping the server.
 */
package com.galdatro.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.galdatro.mobile.api.MetadataService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CameraPagerTest {
    private ActivityController<MainActivity> controller;

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        TestApp.stopServer();
        // The rate is static, and 5000 is put back here because the badge test lowers it to 300.
        MetadataService.METADATA_REFRESH_RATE_MILLIS = 5000;
    }

    /** Drags the pager by dx pixels as a finger would, then lets it settle frame by frame. */
    private static void swipe(ViewPager pager, float dx) {
        pager.beginFakeDrag();
        // Ten 10 ms steps of dx/10 move the pager the full dx over about 100 ms, like a finger
        // drag.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            pager.fakeDragBy(dx / 10);
        }
        pager.endFakeDrag();
        // Sixty 16 ms frames, about a second, with computeScroll called each frame to run the
        // settle animation.
        for (int i = 0; i < 60; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            pager.computeScroll();
        }
    }

    private static boolean secure(MainActivity activity) {
        // True only while FLAG_SECURE is set on the window.
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0;
    }

    private void rotate(String qualifier) {
        // The new qualifiers are set first, then the activity is handed a copy of the
        // application's resulting configuration.
        RuntimeEnvironment.setQualifiers(qualifier);
        controller.configurationChange(new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration()));
    }

    @Test
    public void opensAtTheTappedCameraSwipesClosesAndGoesFullScreenInLandscape() throws Exception {
        TestApp.startServer();
        controller = TestApp.launch();
        MainActivity activity = TestApp.logIn(controller, "parent", "parent123");
        assertEquals(false, secure(activity));
        TestApp.openCamera(activity, 1);
        TextView title = activity.findViewById(R.id.camera_name_title);
        View message = activity.findViewById(R.id.camera_message_container);
        assertEquals("Toddler Room", title.getText().toString());
        assertEquals(List.of("Nap time 12:30-14:30, the room may look dark."), TestApp.texts(message));
        // The window is secured only while a camera is shown, and is cleared again on return to
        // the list.
        assertEquals(true, secure(activity));

        ViewPager pager = activity.findViewById(R.id.viewpager);
        // Dragging left by 70% of the width passes the halfway point and moves to the next camera;
        // Playground has no message, so the container is empty.
        swipe(pager, -0.7f * pager.getWidth());
        assertEquals("Playground", title.getText().toString());
        assertEquals(List.of(), TestApp.texts(message));
        swipe(pager, 0.7f * pager.getWidth());
        assertEquals("Toddler Room", title.getText().toString());
        assertEquals(List.of("Nap time 12:30-14:30, the room may look dark."), TestApp.texts(message));

        View decor = activity.getWindow().getDecorView();
        rotate("+land");
        // Landscape sets the full-screen UI flag, and portrait clears it.
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);
        rotate("+port");
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);

        activity.findViewById(R.id.back_button).performClick();
        TestApp.waitFor("the camera list", () -> activity.findViewById(R.id.camera_list_view) != null
            && activity.findViewById(R.id.camera_list_view).getVisibility() == View.VISIBLE);
        assertEquals(false, secure(activity));
    }

    @Test
    public void badgeShowsTheRemainingTimeRefreshedAndTellsMoreOnATap() throws Exception {
        TestApp.startServerWithOption("c2", "limit-view-duration", "1");
        // Lowered so badge refreshes come quickly enough to observe.
        MetadataService.METADATA_REFRESH_RATE_MILLIS = 300;
        controller = TestApp.launch();
        MainActivity activity = TestApp.logIn(controller, "parent", "parent123");
        TestApp.openCamera(activity, 0);
        View badge = activity.findViewById(R.id.remaining_time_container);
        TextView text = activity.findViewById(R.id.remaining_time_text);
        TestApp.waitFor("the badge", () -> badge.getVisibility() == View.VISIBLE && text.length() > 0);
        assertEquals("30 min left", text.getText().toString());
        assertEquals(activity.getResources().getColor(R.color.white), text.getCurrentTextColor());
        // The white text must differ from the badge background color to stay readable.
        assertNotEquals("the badge text is readable", ((ColorDrawable) badge.getBackground()).getColor(), text.getCurrentTextColor());
        badge.performClick();
        // Tapping the badge opens a dialog whose title, message and button texts are checked.
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(List.of("Viewing time", "Maple Street Center allows 30 minutes of live viewing per day. You have 30 min left today.", "Dismiss"),
            TestApp.texts(alert.getWindow().getDecorView()));
        alert.dismiss();

        // Oak Grove allows a minute here: urgent, and counting down as the badge refreshes.
        activity.findViewById(R.id.back_button).performClick();
        TestApp.pickCenter(activity, 2, "Oak Grove Center");
        TestApp.openCamera(activity, 0);
        TextView urgent = activity.findViewById(R.id.remaining_time_text);
        // Either a minute or a count of seconds passes, since the value counts down between
        // refreshes.
        TestApp.waitFor("the badge", () -> urgent.getText().toString().matches("1 min left|\\d+ sec left"));
        // In this urgent state the text is alertYellow instead of white.
        assertEquals(activity.getResources().getColor(R.color.alertYellow), urgent.getCurrentTextColor());
        String first = urgent.getText().toString();
        // A later refresh must change the text, which shows the countdown advances.
        TestApp.waitFor("a refresh", () -> !urgent.getText().toString().equals(first));

        TestApp.stopServer();
        View urgentBadge = activity.findViewById(R.id.remaining_time_container);
        // With the server gone, the refresh fails and the badge is hidden.
        TestApp.waitFor("the badge to hide", () -> urgentBadge.getVisibility() == View.GONE);
    }
}
