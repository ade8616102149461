package com.galdatro.mobile;

import android.app.Activity;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Makes a screen's own Toolbar the activity's action bar, with a back arrow and title when asked.
 */
public class ToolbarHelper {
    public static void setUpToolbar(Activity activity, Toolbar toolbar, boolean showBack) {
        AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
        appCompatActivity.setSupportActionBar(toolbar);
        ActionBar actionBar = appCompatActivity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(showBack);
            // Screens without a back arrow show their own views in the toolbar instead of a title.
            actionBar.setDisplayShowTitleEnabled(showBack);
        }
    }
}
