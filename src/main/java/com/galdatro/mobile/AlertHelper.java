/*
 * Builds and shows the app's alert dialogs: a general message with one button, a logout
 * confirmation, and a paused prompt with a Resume button. The short displayAlertMessage overloads
 * supply a Dismiss button and no listener, then delegate to the full overload.
 */
package com.galdatro.mobile;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;

public class AlertHelper {
	public static void displayAlertMessage(Activity activity, String message){
		displayAlertMessage(activity, null, message, "Dismiss", null);
	}

	public static void displayAlertMessage(Activity activity, String title, String message){
		displayAlertMessage(activity, title, message, "Dismiss", null);
	}

	public static void displayAlertMessage(Activity activity, String title, String message, String button, OnDismissListener listener) {
        // A null activity shows nothing, and the listener is then never called.
        if (activity == null) return;
        else {
            AlertDialog.Builder alert = new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            if (title != null) alert.setTitle(title);
            if (listener != null) alert.setOnDismissListener(listener);

			AlertDialog dialog = alert.create();
			// The window is kept unfocusable while shown and gets the activity's system UI
			// visibility flags copied onto its decor view. Only then does it become focusable, so
			// the dialog adopts the activity's system bar state before it can take focus.
			dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			dialog.show();
			dialog.getWindow().getDecorView().setSystemUiVisibility(activity.getWindow().getDecorView().getSystemUiVisibility());
			dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		}
	}

	/**
	 * Cancel only dismisses. Log out dismisses and then calls onDismissListener directly, so the
	 * listener must be non-null, and it is not called on Cancel.
	 */
	public static void displayLogoutConfirmationMessage(Context context, final OnDismissListener onDismissListener) {
  	 // pop up for confirm
     new AlertDialog.Builder(context).setTitle("Are you sure?").setMessage("If you log out, you'll have to enter a username and password again.")
     .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
     	public void onClick(DialogInterface dialog, int id) {
			dialog.dismiss();
     	}
     })
     .setPositiveButton("Log out", new DialogInterface.OnClickListener() {
     	public void onClick(DialogInterface dialog, int id) {
     		dialog.dismiss();
     		onDismissListener.onDismiss(dialog);
     	}
     }).show();
	}

	public static void displaySessionExpiredPrompt(Context context, OnDismissListener onDismissListener){
		if (context == null) return;

		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setTitle("Paused")
				.setMessage("GaldaTro has paused.")
				.setPositiveButton("Resume", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

		// Set as the dialog's dismiss listener, it runs on any dismissal, including the Resume
		// button.
		if (onDismissListener != null) {
			builder.setOnDismissListener(onDismissListener);
		}
		builder.show();
	}
}
