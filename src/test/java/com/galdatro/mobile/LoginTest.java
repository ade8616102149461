/*
 * Robolectric tests of logging in through MainActivity: manual login, field checks, server and
 * network failures, and the automatic login that saved credentials trigger on the next launch.
 * Each test runs against a server that TestApp starts before and stops after it, and tests that
 * need no server stop it early. Failures are read from the latest dialog through alertMessage, and
 * screens are told apart with TestApp.shows.
 */
package com.galdatro.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.galdatro.mobile.state.PersistedDataImpl;
import com.galdatro.mobile.util.NetworkError;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Manual and resumed login through MainActivity, against the stubs/ backend.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Before
    public void startServer() throws Exception {
        TestApp.startServer();
    }

    @After
    public void stopServer() {
        TestApp.stopServer();
    }

    /**
     * Casts the latest dialog to AlertDialog and reads its standard message view, so it must only
     * be called once an alert is up.
     */
    private static String alertMessage() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void manualLoginShowsHomeOfFirstWorkingCenterWithCameras() {
        MainActivity activity = TestApp.logIn(TestApp.launch(), "parent", "parent123");
        assertEquals("Maple Street Center", TestApp.centerName(activity));
        // More than three camera rows must arrive before the camera names are checked.
        TestApp.waitFor("camera rows", () -> {
            ListView list = activity.findViewById(R.id.camera_list_view);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 3;
        });
        assertTrue(TestApp.texts(activity.findViewById(R.id.camera_list_view)).contains("Infant Room"));
    }

    @Test
    public void emptyFieldShowsFieldRequiredAndSendsNothing() {
        MainActivity activity = TestApp.launch().get();
        // With only the password empty, only that field is flagged, the button stays usable and no
        // credentials are saved.
        TestApp.typeLogin(activity, "parent", "");
        EditText password = activity.findViewById(R.id.password);
        assertEquals("This field is required", password.getError().toString());
        assertNull(((EditText) activity.findViewById(R.id.username)).getError());
        assertTrue(activity.findViewById(R.id.log_in).isEnabled());
        assertFalse(new PersistedDataImpl(activity).hasSavedCredentials());

        // Both empty: both fields flagged, focus on the username.
        TestApp.typeLogin(activity, "", "");
        assertEquals("This field is required", ((EditText) activity.findViewById(R.id.username)).getError().toString());
        assertEquals("This field is required", password.getError().toString());
        assertTrue(activity.findViewById(R.id.username).isFocused());
        assertTrue(TestApp.shows(activity, "login"));
    }

    @Test
    public void wrongPasswordShowsServerMessageAndUnlocksForm() {
        MainActivity activity = TestApp.launch().get();
        // A wrong password reaches the server, whose message is shown in an alert, and the form is
        // unlocked again afterwards.
        TestApp.typeLogin(activity, "parent", "wrong");
        TestApp.waitFor("the alert", () -> ShadowDialog.getLatestDialog() != null);
        assertEquals("The email/username or password is incorrect.", alertMessage());
        assertTrue(activity.findViewById(R.id.log_in).isEnabled());
        assertTrue(activity.findViewById(R.id.username).isEnabled());
        assertTrue(TestApp.shows(activity, "login"));
    }

    @Test
    public void unreachableServerShowsNetworkMessage() {
        // The server is stopped before launch, so the login request cannot connect.
        TestApp.stopServer();
        MainActivity activity = TestApp.launch().get();
        TestApp.typeLogin(activity, "parent", "parent123");
        TestApp.waitFor("the alert", () -> ShadowDialog.getLatestDialog() != null);
        assertEquals(NetworkError.NetworkErrorString, alertMessage());
    }

    @Test
    public void nextStartLogsInWithSavedCredentialsAtLastCenter() {
        MainActivity first = TestApp.logIn(TestApp.launch(), "parent", "parent123");
        assertTrue(new PersistedDataImpl(first).hasSavedCredentials());
        // The saved center ID makes the next launch resume straight at Oak Grove.
        new PersistedDataImpl(first).setSelectedCenterID("c2");

        MainActivity next = TestApp.launch().get();
        TestApp.waitFor("home", () -> TestApp.shows(next, "home"));
        assertEquals("Oak Grove Center", TestApp.centerName(next));
    }

    @Test
    public void resumedLoginSurvivesStopAndStartWhilePending() {
        // The first login saves credentials, so the second launch starts a login by itself; the
        // controller then stops and restarts the activity while that login may still be running.
        TestApp.logIn(TestApp.launch(), "parent", "parent123");
        ActivityController<MainActivity> controller = TestApp.launch();
        controller.pause().stop().start().resume();
        MainActivity activity = controller.get();
        TestApp.waitFor("home", () -> TestApp.shows(activity, "home"));
        // The resumed login lands on the same center as a manual login.
        assertEquals("Maple Street Center", TestApp.centerName(activity));
    }

    @Test
    public void failedResumedLoginShowsLoginAndError() {
        TestApp.logIn(TestApp.launch(), "parent", "parent123");
        // Credentials are saved before the server stops, so the launch below tries a resumed login
        // that cannot connect; it must show the network alert and fall back to login.
        TestApp.stopServer();
        MainActivity activity = TestApp.launch().get();
        TestApp.waitFor("the alert", () -> ShadowDialog.getLatestDialog() != null);
        assertEquals(NetworkError.NetworkErrorString, alertMessage());
        TestApp.waitFor("login", () -> TestApp.shows(activity, "login"));
    }
}
