/*
 * Robolectric tests of the home screen after login: the center selector, the picker it opens,
 * switching centers, and the network error view with its retry. Each test logs in through the
 * login screen against a server that TestApp starts and stops around it. openPicker clicks the
 * selector and returns the list once it exists, and pickerOpen checks for that same list, which
 * the tests use to see the picker close.
 */
package com.galdatro.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galdatro.mobile.state.PersistedDataImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Home, center picker, network error and retry.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Before
    public void startServer() throws Exception {
        TestApp.startServer();
    }

    @After
    public void stopServer() {
        TestApp.stopServer();
    }

    private static ListView openPicker(MainActivity activity) {
        activity.findViewById(R.id.center_selector).performClick();
        TestApp.waitFor("the picker", () -> activity.findViewById(R.id.centers_list) != null);
        return activity.findViewById(R.id.centers_list);
    }

    private static boolean pickerOpen(MainActivity activity) {
        return activity.findViewById(R.id.centers_list) != null;
    }

    @Test
    public void homeShowsCenterNameChooserAndSettings() {
        // An account with a single center gets no chevron, and a selector click that opens
        // nothing.
        MainActivity single = TestApp.logIn(TestApp.launch(), "lee", "lee123");
        assertEquals("Oak Grove Center", TestApp.centerName(single));
        assertEquals(View.GONE, single.findViewById(R.id.center_selector_chevron).getVisibility());
        single.findViewById(R.id.center_selector).performClick();
        TestApp.waitFor("nothing", () -> true);
        // Clicking the selector must not have put a picker list on screen.
        assertNull(single.findViewById(R.id.centers_list));
        // Clearing the saved login makes the next launch show the login screen instead of resuming
        // as this user, so the second account can log in.
        new PersistedDataImpl(single).removeCredentials();

        MainActivity activity = TestApp.logIn(TestApp.launch(), "parent", "parent123");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.center_selector_chevron).getVisibility());
        activity.findViewById(R.id.settings_button).performClick();
        TestApp.waitFor("settings", () -> activity.findViewById(R.id.settings_list) != null);
    }

    @Test
    public void pickerMarksCentersAndSwitchesOrCloses() {
        MainActivity activity = TestApp.logIn(TestApp.launch(), "parent", "parent123");
        ListView list = openPicker(activity);
        assertEquals(java.util.List.of("Pine Hill Center", "Maple Street Center", "Oak Grove Center"), TestApp.rowTitles(list));
        // Index 2 of getCompoundDrawables is the right-hand drawable: the first two rows carry a
        // mark there and the third carries none.
        TextView errorRow = list.getAdapter().getView(0, null, list).findViewById(R.id.title);
        TextView currentRow = list.getAdapter().getView(1, null, list).findViewById(R.id.title);
        TextView otherRow = list.getAdapter().getView(2, null, list).findViewById(R.id.title);
        assertNotNull(errorRow.getCompoundDrawables()[2]);
        assertNotNull(currentRow.getCompoundDrawables()[2]);
        assertNull(otherRow.getCompoundDrawables()[2]);

        // The current center, Cancel and Back each close the picker and keep home.
        TestApp.clickRow(list, 1);
        TestApp.waitFor("the picker to close", () -> !pickerOpen(activity));
        openPicker(activity);
        activity.findViewById(R.id.cancel_button).performClick();
        TestApp.waitFor("the picker to close", () -> !pickerOpen(activity));
        openPicker(activity);
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        TestApp.waitFor("the picker to close", () -> !pickerOpen(activity));
        // None of the three ways of closing changed the center.
        assertEquals("Maple Street Center", TestApp.centerName(activity));

        TestApp.clickRow(openPicker(activity), 2);
        // The switch waits for the picker to close and the header to show the new name; the choice
        // is also saved as c2.
        TestApp.waitFor("the other center", () -> !pickerOpen(activity)
            && activity.findViewById(R.id.center_selector_selected_name) != null
            && TestApp.centerName(activity).equals("Oak Grove Center"));
        assertEquals("c2", new PersistedDataImpl(activity).getSelectedCenterID());
    }

    @Test
    public void unreachableMediaSourcesShowNetworkErrorAndRetryReloads() throws Exception {
        ActivityController<MainActivity> controller = TestApp.launch();
        ListView list = openPicker(TestApp.logIn(controller, "parent", "parent123"));
        // The server is paused only after the picker is open, so it is loading the picked center
        // that fails.
        TestApp.pauseServer();
        TestApp.clickRow(list, 2);
        // controller.get() is read inside the wait, so the check follows whatever activity the
        // controller holds.
        TestApp.waitFor("the network error", () -> controller.get().findViewById(R.id.network_error_message) != null);
        // A recreated activity shows the error view again.
        controller.recreate();
        MainActivity activity = controller.get();
        TestApp.waitFor("the network error", () -> activity.findViewById(R.id.network_error_message) != null);
        // The recreated activity keeps the picked center and shows the generic message.
        assertEquals("Oak Grove Center", TestApp.centerName(activity));
        assertEquals(activity.getString(R.string.network_error_message_generic),
            ((TextView) activity.findViewById(R.id.network_error_message)).getText().toString());

        // With the server back, retry alone must reload the center and show its camera list.
        TestApp.restartServer();
        activity.findViewById(R.id.network_error_retry_button).performClick();
        TestApp.waitFor("the cameras", () -> {
            ListView cameras = activity.findViewById(R.id.camera_list_view);
            return cameras != null && cameras.getVisibility() == View.VISIBLE;
        });
        assertTrue(TestApp.texts(activity.findViewById(R.id.camera_list_view)).contains("Preschool Room"));
    }
}
