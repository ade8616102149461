/*
 * Robolectric test of two login-screen links, run with no test server: sign up must hand a view
 * intent for the sign-up page to another app, while the FAQ must open the in-app web view on the
 * FAQ page.
 */
package com.galdatro.mobile;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Sign up opens the browser, the FAQ opens the in-app web view.
 */
@RunWith(RobolectricTestRunner.class)
public class LinksTest {
    @Test
    public void signUpStartsBrowserAndFaqOpensWebView() {
        MainActivity activity = TestApp.launch().get();

        activity.findViewById(R.id.sign_up).performClick();
        // Robolectric records the started activity instead of launching it.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://company.example/my-account/sign-up", intent.getDataString());

        activity.findViewById(R.id.faq).performClick();
        TestApp.waitFor("the web view", () -> activity.findViewById(R.id.webview) != null);
        assertEquals("https://company.example/faq",
            shadowOf((android.webkit.WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl());
    }
}
