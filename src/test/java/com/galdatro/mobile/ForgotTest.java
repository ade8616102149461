/*
 * Robolectric tests of the forgot-username and forgot-password screens reached from the login
 * screen, each run against the server that TestApp starts before and stops after every test.
 * openForgot opens a screen by its login-screen button. submit fills the one credential field,
 * presses submit and returns the status text once that view is visible. The tests then check field
 * errors, server answers and whether the form stays editable.
 */
package com.galdatro.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Forgot username and forgot password, opened from the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ForgotTest {
    @Before
    public void startServer() throws Exception {
        TestApp.startServer();
    }

    @After
    public void stopServer() {
        TestApp.stopServer();
    }

    private static MainActivity openForgot(int button) {
        MainActivity activity = TestApp.launch().get();
        activity.findViewById(button).performClick();
        TestApp.waitFor("the forgot screen", () -> activity.findViewById(R.id.credential) != null);
        return activity;
    }

    private static String submit(MainActivity activity, String text) {
        EditText credential = activity.findViewById(R.id.credential);
        credential.setText(text);
        activity.findViewById(R.id.submit).performClick();
        TextView status = activity.findViewById(R.id.status);
        TestApp.waitFor("the answer", () -> status.getVisibility() == android.view.View.VISIBLE);
        return status.getText().toString();
    }

    @Test
    public void forgotUsernameAsksForEmailAndShowsServerAnswers() {
        MainActivity activity = openForgot(R.id.forgot_username);
        assertEquals("Forgot Username", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        EditText credential = activity.findViewById(R.id.credential);

        // An empty submit is checked at once, with no wait, and flagged on the field itself.
        activity.findViewById(R.id.submit).performClick();
        assertEquals("Please enter your email", credential.getError().toString());

        String unknown = submit(activity, "nobody@example.com");
        assertEquals("No account was found for that email address.", unknown);
        // An unknown address leaves the field and button enabled for another try, while the known
        // address below locks the field.
        assertTrue(credential.isEnabled());
        assertTrue(activity.findViewById(R.id.submit).isEnabled());

        String known = submit(activity, "parent@example.com");
        assertTrue(known, known.startsWith("Your username has been sent to "));
        assertFalse(credential.isEnabled());
    }

    @Test
    public void forgotPasswordAsksForUsernameAndCancelReturnsToLogin() {
        MainActivity activity = openForgot(R.id.forgot_password);
        EditText credential = activity.findViewById(R.id.credential);
        activity.findViewById(R.id.submit).performClick();
        assertEquals("Please enter your username", credential.getError().toString());

        // Only checks that some answer arrives for the username; its wording is not pinned.
        assertTrue(submit(activity, "parent").length() > 0);

        // Cancel must both remove the forgot screen and bring back the login button.
        activity.findViewById(R.id.cancel_button).performClick();
        TestApp.waitFor("the login screen", () -> activity.findViewById(R.id.credential) == null
            && activity.findViewById(R.id.log_in) != null);
    }
}
