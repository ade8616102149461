/*
 * Sends each message to Logcat, the shared common logger and Bugsnag: debug messages become
 * breadcrumbs and exceptions become reported errors.
 */
package com.galdatro.mobile.util;

import android.util.Log;

import com.bugsnag.android.BreadcrumbType;
import com.bugsnag.android.Bugsnag;
import com.galdatro.common.client.api.models.User;

import java.util.HashMap;

public class Logging {
    public static void setBugsnagUserId(User user) {
        Bugsnag.setUser(user.getId(), user.getEmail(), user.getUsername());
    }

    public static void debug(Class<?> context, final String message) {
        Log.d(context.getName(), message);

        com.galdatro.common.util.Log.debug(context, message);

        // A breadcrumb is no report of its own; it appears alongside a later Bugsnag error report.
        Bugsnag.leaveBreadcrumb(context.getName(), BreadcrumbType.LOG, new HashMap<String, String>() {{
            put("message", message);
        }});
    }

    public static void exception(Class<?> context, String message, Throwable throwable) {
        Log.e(context.getName(), message, throwable);

        com.galdatro.common.util.Log.error(context, message, throwable);

        Bugsnag.notify(throwable);
    }
}
