/*
 * Drives LoginStateManagerImpl through its transitions against the local server that TestApp
 * starts. A RecordingActivity serves as both the Context and the Delegate, so each display call
 * becomes a string in calls. Tests read the state value right after a call, which shows whether
 * the transition happened at once, then wait for the asynchronous requests to deliver their
 * delegate calls and compare the recorded sequence. Later managers share one PersistedDataImpl, so
 * tests can check what a session saved and how a new manager resumes from it. Calls made in the
 * wrong state are expected to throw RuntimeException.
 */
package com.galdatro.mobile.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;

import com.bugsnag.android.Bugsnag;

import com.galdatro.common.client.api.models.MediaSource;
import com.galdatro.common.client.api.models.User;
import com.galdatro.common.models.CenterInfo;
import com.galdatro.mobile.TestApp;
import com.galdatro.mobile.credentials.Credentials;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * LoginStateManagerImpl's transitions, with the real login and media-source requests against the
 * stubs/ backend and a delegate that records what it is told to show.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginStateManagerTest {
    /**
     * Each Delegate call is kept as one short string so tests can compare whole sequences with
     * List.of. A center entry keeps only the selected ID and the media-source count, e.g. "center
     * c1 2". A picker entry keeps the center count and the current ID.
     */
    public static class RecordingActivity extends Activity implements LoginStateManager.Delegate {
        final List<String> calls = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // As MainActivity does: the state manager logs through Bugsnag.
            Bugsnag.init(this);
            super.onCreate(savedInstanceState);
        }

        public void displayLoading() { calls.add("loading"); }
        public void displayLogin(boolean animate) { calls.add("login " + animate); }
        public void displayLoginError(String message) { calls.add("error " + message); }
        public void displayCenter(MediaSource[] mediaSources, User user, CenterInfo[] allCenters, String selectedCenter, boolean isAdmin) {
            calls.add("center " + selectedCenter + " " + mediaSources.length);
        }
        public void displayCenterWithNetworkError(User user, CenterInfo[] allCenters, String selectedCenter, boolean isAdmin) {
            calls.add("network error " + selectedCenter);
        }
        public void displayCenterPickerWithCenters(CenterInfo[] allCenters, String currentCenterID) {
            calls.add("picker " + allCenters.length + " " + currentCenterID);
        }
        public void dismissCentersPicker(boolean animate) { calls.add("dismiss picker " + animate); }
        public void dismissLogin(boolean animate) { calls.add("dismiss login " + animate); }
    }

    private RecordingActivity activity;
    private PersistedDataImpl persistedData;
    private LoginStateManagerImpl manager;

    @Before
    public void setUp() throws Exception {
        TestApp.startServer();
        // The activity is created, not only built, so that onCreate has run Bugsnag.init before
        // the manager exists.
        activity = Robolectric.buildActivity(RecordingActivity.class).create().get();
        persistedData = new PersistedDataImpl(activity);
        // Tests that build a second manager pass this same persistedData, so the new manager reads
        // whatever the first one saved.
        manager = new LoginStateManagerImpl(activity, persistedData);
    }

    @After
    public void tearDown() {
        TestApp.stopServer();
    }

    private LoginStateValue value() {
        // getState is cast to LoginState, the base of every state kind used here, only to read its
        // LoginStateValue.
        return ((LoginState) manager.getState()).getValue();
    }

    private void waitForCalls(int count) {
        // Counts are cumulative since the last calls.clear(). For example, waitForCalls(7) in the
        // picker test includes its five picker entries.
        TestApp.waitFor(count + " delegate calls", () -> activity.calls.size() >= count);
    }

    private void logInManually(String username, String password) {
        // resume() comes first: with nothing saved it shows the login screen ("login false"), the
        // state this test expects attemptLoginWithCredentials in; in ActiveSession the same call
        // throws.
        manager.resume();
        manager.attemptLoginWithCredentials(new Credentials(username, password));
    }

    @Test
    public void manualLoginTargetsFirstCenterWithoutErrorInfoAndSavesBoth() {
        logInManually("parent", "parent123");
        // Still AttemptingManualLogin right after the call, so the login request finishes later
        // and its outcome arrives through the delegate.
        assertEquals(LoginStateValue.AttemptingManualLogin, value());
        waitForCalls(3);
        // Expected order: the unanimated login screen from resume(), an animated dismissal on
        // success, then center c1 with two media sources.
        assertEquals(List.of("login false", "dismiss login true", "center c1 2"), activity.calls);
        assertEquals(LoginStateValue.ActiveSession, value());
        assertTrue(manager.getAccessToken() != null);
        assertEquals("c1", persistedData.getSelectedCenterID());
        assertEquals("parent", persistedData.getCredentials().getUsername());

        // A second submit outside the login screen is an unexpected event.
        assertThrows(RuntimeException.class, () -> manager.attemptLoginWithCredentials(new Credentials("a", "b")));
    }

    @Test
    public void loginErrorsReturnToLoginWithTheMessage() {
        logInManually("parent", "wrong");
        waitForCalls(2);
        // Index 0 is the "login false" from resume(). The text after "error " is the message the
        // server's v2 login sends with its 401.
        assertEquals("error The email/username or password is incorrect.", activity.calls.get(1));
        assertEquals(LoginStateValue.DisplayingLogin, value());

        // A resumed login shows the login screen before its error.
        LoginStateManagerImpl resumed = new LoginStateManagerImpl(activity, persistedData);
        // Clearing here makes the indices count only the resumed manager's calls, which reach the
        // same activity.
        activity.calls.clear();
        resumed.resume();
        waitForCalls(3);
        assertEquals(List.of("loading", "login false"), activity.calls.subList(0, 2));
        assertTrue(activity.calls.get(2).startsWith("error "));
    }

    @Test
    public void resumeWithSavedCredentialsUsesSavedCenterOrFallsBack() {
        persistedData.setCredentials(new Credentials("parent", "parent123"));
        persistedData.setSelectedCenterID("c2");
        manager.resume();
        // With saved credentials, resume() skips the login screen and goes straight to a resumed
        // login for the saved center.
        assertEquals(LoginStateValue.AttemptingResumedLoginWithSelectedCenterID, value());
        waitForCalls(2);
        // There is no login entry: only loading, then center c2, which has one media source.
        assertEquals(List.of("loading", "center c2 1"), activity.calls);

        // A saved center the session no longer lists falls back to the first one listed.
        persistedData.setSelectedCenterID("gone");
        // A new manager is needed because manager is already in ActiveSession. The expected
        // fallback here is c3, while a manual login lands on c1.
        LoginStateManagerImpl other = new LoginStateManagerImpl(activity, persistedData);
        activity.calls.clear();
        other.resume();
        waitForCalls(2);
        assertEquals("center c3 1", activity.calls.get(1));
    }

    @Test
    public void centerPickerSwitchesStaysOrCancels() {
        logInManually("parent", "parent123");
        waitForCalls(3);
        activity.calls.clear();

        manager.selectCenter();
        assertEquals(LoginStateValue.SelectingCenter, value());
        // Choosing the current center, c1, returns to ActiveSession at once and only dismisses the
        // picker, without animation.
        manager.switchToCenterID("c1");
        assertEquals(LoginStateValue.ActiveSession, value());

        manager.selectCenter();
        // Cancelling also returns without a reload, but this dismissal is animated.
        manager.centersPickExitTapped();
        // Both picker entries list all three centers with c1 current.
        assertEquals(List.of("picker 3 c1", "dismiss picker false", "picker 3 c1", "dismiss picker true"), activity.calls);

        manager.selectCenter();
        // Another center starts a new session. The expected result is no dismiss entry: the third
        // "picker 3 c1" at index 4 is followed by "loading" and "center c2 1".
        manager.switchToCenterID("c2");
        assertEquals(LoginStateValue.AttemptingSessionStartFromResume, value());
        waitForCalls(7);
        assertEquals(List.of("loading", "center c2 1"), activity.calls.subList(5, 7));
        assertEquals("c2", persistedData.getSelectedCenterID());
        // Once the manager has left SelectingCenter, switchToCenterID is refused.
        assertThrows(RuntimeException.class, () -> manager.switchToCenterID("c1"));
    }

    @Test
    public void reloadAndLogOutOnlyInActiveSession() {
        // reloadCenter before any session exists throws.
        assertThrows(RuntimeException.class, () -> manager.reloadCenter());
        logInManually("parent", "parent123");
        waitForCalls(3);

        // With the server down, a reload shows loading and then reports a network error for c1,
        // and the session stays ActiveSession.
        TestApp.stopServer();
        manager.reloadCenter();
        waitForCalls(5);
        assertEquals(List.of("loading", "network error c1"), activity.calls.subList(3, 5));
        assertEquals(LoginStateValue.ActiveSession, value());

        // logOut brings the login screen in with animation and erases the saved credentials, but
        // it keeps the saved center ID.
        manager.logOut();
        assertEquals("login true", activity.calls.get(5));
        assertEquals(LoginStateValue.DisplayingLogin, value());
        assertFalse(persistedData.hasSavedCredentials());
        assertEquals("c1", persistedData.getSelectedCenterID());
        // A second logOut, now in DisplayingLogin, throws.
        assertThrows(RuntimeException.class, () -> manager.logOut());
    }
}
