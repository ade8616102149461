/*
 * Checks that login state survives the two ways Android saves it. A full MainActivity, recreated
 * by Robolectric after a real login, must come back to the home screen for the same center. Each
 * LoginState subclass must keep all its fields after being written to a Parcel inside a Bundle and
 * read back.
 */
package com.galdatro.mobile.state;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;

import com.galdatro.common.client.api.models.User;
import com.galdatro.common.models.CenterInfo;
import com.galdatro.common.models.ErrorInfo;
import com.galdatro.mobile.MainActivity;
import com.galdatro.mobile.TestApp;
import com.galdatro.mobile.credentials.Credentials;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The login state machine's state survives onSaveInstanceState and onCreate.
 */
@RunWith(RobolectricTestRunner.class)
public class SavedStateTest {
    /**
     * Goes through a real Parcel rather than only a Bundle, so the Parcelable writing code and the
     * CREATOR reading code both run. readBundle needs LoginState's class loader so that
     * getParcelable can find the concrete subclasses.
     */
    private static LoginState roundTrip(LoginState state) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("state", state);
        Parcel parcel = Parcel.obtain();
        bundle.writeToParcel(parcel, 0);
        // Rewind before reading, because writing left the position at the end of the data.
        parcel.setDataPosition(0);
        Bundle read = parcel.readBundle(LoginState.class.getClassLoader());
        parcel.recycle();
        return read.getParcelable("state");
    }

    @Test
    public void recreatedActivityKeepsActiveSession() throws Exception {
        // The server is stopped in finally, so a failed assertion does not leave it running.
        TestApp.startServer();
        try {
            ActivityController<MainActivity> controller = TestApp.launch();
            TestApp.logIn(controller, "parent", "parent123");
            // recreate() runs onSaveInstanceState and a new onCreate. controller.get() then
            // returns the new activity, so the activity must be read after this call.
            controller.recreate();
            MainActivity activity = controller.get();
            TestApp.waitFor("home", () -> TestApp.shows(activity, "home"));
            assertEquals("Maple Street Center", TestApp.centerName(activity));
        } finally {
            TestApp.stopServer();
        }
    }

    @Test
    public void everyStateKindRoundTripsThroughParcel() {
        assertEquals(LoginStateValue.DisplayingLogin, roundTrip(new LoginState(LoginStateValue.DisplayingLogin)).getValue());

        // The password holds ;, = and a double quote, and these must come back unchanged.
        LoginStateWithCredentials withCredentials = (LoginStateWithCredentials) roundTrip(
            new LoginStateWithCredentials(LoginStateValue.AttemptingManualLogin, new Credentials("parent", "p;a=ss\"")));
        assertEquals(LoginStateValue.AttemptingManualLogin, withCredentials.getValue());
        assertEquals("parent", withCredentials.getCredentials().getUsername());
        assertEquals("p;a=ss\"", withCredentials.getCredentials().getPassword());

        LoginStateWithSelectedCenterID withCenter = (LoginStateWithSelectedCenterID) roundTrip(
            new LoginStateWithSelectedCenterID(LoginStateValue.AttemptingResumedLoginWithSelectedCenterID, "c2"));
        assertEquals(LoginStateValue.AttemptingResumedLoginWithSelectedCenterID, withCenter.getValue());
        assertEquals("c2", withCenter.getSelectedCenterID());

        // One center has no ErrorInfo and one has an ErrorInfo, so both cases of that field get
        // parceled. The check below compares the one with the error.
        CenterInfo[] centers = {new CenterInfo("c1", "One", null), new CenterInfo("c3", "Three", new ErrorInfo("Closed"))};
        // The fourth User argument is null, so a null field must survive the round trip too.
        User user = new User("u1", "a1", "active", null, "parent@example.com", "parent", "Maria", "Rivera");
        LoginStateWithSelectedCenterIDAndSessionInfo session = (LoginStateWithSelectedCenterIDAndSessionInfo) roundTrip(
            new LoginStateWithSelectedCenterIDAndSessionInfo(LoginStateValue.ActiveSession, "c1",
                new SessionInfo("token", centers, user, true)));
        assertEquals(LoginStateValue.ActiveSession, session.getValue());
        assertEquals("c1", session.getSelectedCenterID());
        assertEquals("token", session.getSessionInfo().getAccessToken());
        assertEquals(centers[1], session.getSessionInfo().getCenters()[1]);
        assertEquals(user, session.getSessionInfo().getUser());
        assertTrue(session.getSessionInfo().isAdmin());
    }
}
