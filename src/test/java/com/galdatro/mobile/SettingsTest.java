/*
 * Robolectric tests of the settings screen opened from home, for a parent, an admin and a center
 * with an error: the rows each account gets, what each row starts, the high-quality video switch
 * and log out. Each test logs in against a server that TestApp starts and stops around it.
 * Activities that a row starts are read back from Robolectric's record through nextStarted, which
 * takes the next unread one.
 */
package com.galdatro.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.galdatro.mobile.state.PersistedDataImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The settings screen, opened from home.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Before
    public void startServer() throws Exception {
        TestApp.startServer();
    }

    @After
    public void stopServer() {
        TestApp.stopServer();
    }

    private static ListView openSettings(MainActivity activity) {
        activity.findViewById(R.id.settings_button).performClick();
        TestApp.waitFor("settings", () -> activity.findViewById(R.id.settings_list) != null);
        return activity.findViewById(R.id.settings_list);
    }

    private static Intent nextStarted(MainActivity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void parentSettingsRowsOpenTheirTargets() {
        MainActivity activity = TestApp.logIn(TestApp.launch(), "parent", "parent123");
        ListView list = openSettings(activity);
        // Parent rows have no History or Admin Dashboard.
        assertEquals(List.of("FAQ", "Call Support", "Email Support", "My Account", "Enable high-quality video", "Log out"),
            TestApp.rowTitles(list));
        // The footer names the user, the email and the app version.
        assertEquals("Logged in as parent\n(email: parent@example.com)\nApp Version: 2.3.0",
            ((TextView) activity.findViewById(R.id.settings_list_footer)).getText().toString());
        // The footer row lies past the data and does nothing.
        TestApp.clickRow(list, 6);

        // Had the footer click started anything, the dial intent would not be the next one read
        // here.
        TestApp.clickRow(list, 1);
        Intent dial = nextStarted(activity);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:8005550100", dial.getDataString());

        // With no app that handles mailto, Email Support shows a toast and starts nothing.
        TestApp.clickRow(list, 2);
        assertEquals("Problem creating email", ShadowToast.getTextOfLatestToast());
        // Registering a mail activity with a SENDTO mailto filter lets the same row resolve and
        // start its intent.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(new ComponentName("mail.app", "mail.app.Compose"));
        IntentFilter filter = new IntentFilter(Intent.ACTION_SENDTO);
        filter.addDataScheme("mailto");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(new ComponentName("mail.app", "mail.app.Compose"), filter);
        TestApp.clickRow(list, 2);
        Intent mail = nextStarted(activity);
        assertEquals("Request for Support", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The body opens with blank lines and a signature naming the user, the app version and the
        // device.
        assertTrue(body, body.startsWith("\n\n-- ") && body.contains("\nUsername: parent\nApp Version: v2.3.0\nDevice: "));

        // getView builds the row the list would show at index 4, so its switch can be driven
        // directly.
        android.view.View row = list.getAdapter().getView(4, null, list);
        Switch hls = row.findViewById(R.id.toggle_switch);
        assertFalse(hls.isChecked());
        // Flipping the switch writes the HLS preference at once.
        hls.setChecked(true);
        assertTrue(new Preferences(activity).getHLSEnabled());
        // Rebinding the row, as a scroll does, keeps the choice; a plain row reusing it shows no
        // subtitle or switch.
        list.getAdapter().getView(4, row, list);
        assertTrue(new Preferences(activity).getHLSEnabled());
        // Binding row 0 into the same view must hide the subtitle and the switch that row 4 used.
        list.getAdapter().getView(0, row, list);
        assertEquals(android.view.View.GONE, row.findViewById(R.id.subtitle).getVisibility());
        assertEquals(android.view.View.GONE, hls.getVisibility());
        // Reopening settings must read the saved preference back into a new row.
        activity.onBackPressed();
        TestApp.waitFor("home", () -> activity.findViewById(R.id.settings_list) == null);
        list = openSettings(activity);
        assertTrue(((Switch) list.getAdapter().getView(4, null, list).findViewById(R.id.toggle_switch)).isChecked());

        // My Account opens in the app's web view for the current center, c1.
        TestApp.clickRow(list, 3);
        TestApp.waitFor("my account", () -> activity.findViewById(R.id.webview) != null);
        String url = shadowOf((WebView) activity.findViewById(R.id.webview)).getLastLoadedUrl();
        // The check on "auth=&" rules out an empty auth value.
        assertTrue(url, url.contains("center_id=c1") && url.contains("auth=") && !url.contains("auth=&"));
    }

    @Test
    public void adminSeesHistoryAndDashboardInBrowser() {
        MainActivity activity = TestApp.logIn(TestApp.launch(), "admin", "admin123");
        ListView list = openSettings(activity);
        // The admin gets History and Admin Dashboard before My Account, and History carries a
        // visible subtitle.
        assertEquals(List.of("FAQ", "Call Support", "Email Support", "History", "Admin Dashboard", "My Account",
            "Enable high-quality video", "Log out"), TestApp.rowTitles(list));
        TextView subtitle = list.getAdapter().getView(3, null, list).findViewById(R.id.subtitle);
        assertEquals("Review past footage.", subtitle.getText().toString());
        assertEquals(android.view.View.VISIBLE, subtitle.getVisibility());
        TestApp.clickRow(list, 3);
        // Both open in the browser through a redirect URL carrying the auth value, the center and
        // the destination.
        Intent history = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, history.getAction());
        assertTrue(history.getDataString().startsWith("https://myaccount.service.example/tools/redirect?auth="));
        assertTrue(history.getDataString(), history.getDataString().endsWith("&center_id=c1&destination=history"));
        TestApp.clickRow(list, 4);
        assertTrue(nextStarted(activity).getDataString().endsWith("&destination=dashboard"));

        // FAQ stays in the app and opens the web view.
        TestApp.clickRow(list, 0);
        TestApp.waitFor("the FAQ", () -> activity.findViewById(R.id.webview) != null);
    }

    @Test
    public void centerWithErrorInfoHasNoMyAccountAndLogOutAsksFirst() {
        MainActivity activity = TestApp.logIn(TestApp.launch(), "parent", "parent123");
        // Selecting c3 and relaunching resumes the saved login at that center.
        new PersistedDataImpl(activity).setSelectedCenterID("c3");
        MainActivity resumed = TestApp.launch().get();
        TestApp.waitFor("home", () -> TestApp.shows(resumed, "home"));
        ListView list = openSettings(resumed);
        // Without My Account, Log out moves up to row 4.
        assertFalse(TestApp.rowTitles(list).contains("My Account"));

        TestApp.clickRow(list, 4);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        // Log out asks first; confirming returns to login and clears the saved credentials, so the
        // next launch stays on login.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.waitFor("the login screen", () -> resumed.findViewById(R.id.log_in) != null);
        assertFalse(new PersistedDataImpl(resumed).hasSavedCredentials());

        MainActivity next = TestApp.launch().get();
        assertTrue(TestApp.shows(next, "login"));
    }
}
