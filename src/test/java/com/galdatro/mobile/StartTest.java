/*
 * Launches MainActivity under Robolectric and checks that the first screen is the fragment tagged
 * "login" with the version_number view showing the version string.
 */
package com.galdatro.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startShowsLoginWithVersion() {
        // setup() takes the activity through its lifecycle up to visible, so the login fragment is
        // already attached when it is looked up.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("login"));
        TextView version = activity.findViewById(R.id.version_number);
        assertEquals("v2.3.0", version.getText().toString());
    }
}
