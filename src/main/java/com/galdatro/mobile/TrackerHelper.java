/*
 * Writes a debug log line naming the screen, tagged with the activity's class; nothing else is
 * recorded.
 */
package com.galdatro.mobile;

import android.app.Activity;

import com.galdatro.mobile.util.Logging;

/**
 * Records which screen the user sees.
 */
public class TrackerHelper {
    public static void trackScreen(Activity activity, String screenName) {
        Logging.debug(activity.getClass(), "Screen viewed: " + screenName);
    }
}
