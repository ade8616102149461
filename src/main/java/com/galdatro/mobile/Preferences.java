/*
 * Reads and writes the HLS video flag in the activity's private preferences. Both methods use the
 * string resource hls_enabled as the key, and the flag reads as false until set. apply updates the
 * in-memory value at once and writes to disk in the background.
 */
package com.galdatro.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {
    SharedPreferences sp;
    Activity activity;

    public Preferences(Activity activity) {
        this.activity = activity;
        this.sp = activity.getPreferences(Context.MODE_PRIVATE);
    }

    public Boolean getHLSEnabled() {
        return this.sp.getBoolean(this.activity.getString(R.string.hls_enabled), false);
    }


    public void setHLSEnabled(Boolean hlsEnabled) {
        SharedPreferences.Editor editor = this.sp.edit();
        editor.putBoolean(this.activity.getString(R.string.hls_enabled), hlsEnabled);
        editor.apply();    }
}
