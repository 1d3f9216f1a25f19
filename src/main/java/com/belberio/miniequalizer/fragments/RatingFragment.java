/*
 * Shows a rate-the-app prompt with three choices and records the answer through
 * AppPreferences.setShouldShowRating. "Now" opens the app's store page and stores false, "Later"
 * stores true, and "Never" stores false, so only "Later" stores true.
 */
package com.belberio.miniequalizer.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.belberio.apps.eq.free.R;
import com.belberio.miniequalizer.helpers.AppPreferences;

/**
 * A Fragment that displays a prompt to rate the app.
 */
public class RatingFragment extends DialogFragment {

    public RatingFragment() {
    }

    public static RatingFragment newInstance() {
        return new RatingFragment();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Captured once so that the button listeners, which run later, use this activity for the
        // intent and for the preference writes.
        final Activity activity = getActivity();

        // Build the dialog box
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.fragment_rating_title)
                .setMessage(R.string.fragment_rating_message)
                .setCancelable(true)
                .setPositiveButton(R.string.fragment_rating_btn_now, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        Intent googlePlayIntent = new Intent(Intent.ACTION_VIEW);
                        // The URI is built from the package name at run time, so it points at
                        // whichever package this build produces.
                        googlePlayIntent.setData(Uri.parse("market://details?id=" + activity.getPackageName()));
                        try {
                            activity.startActivity(googlePlayIntent);
                        } catch (ActivityNotFoundException e) {
                            // No app store on this device: the choice is still stored.
                        }
                        // Runs after the try block whether or not startActivity succeeded, so
                        // choosing to rate always stores false.
                        AppPreferences.setShouldShowRating(activity, false);
                    }
                })
                .setNeutralButton(R.string.fragment_rating_btn_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Writes true explicitly rather than leaving the flag untouched, so
                        // choosing Later replaces any value stored earlier.
                        AppPreferences.setShouldShowRating(activity, true);
                    }
                })
                .setNegativeButton(R.string.fragment_rating_btn_never, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        AppPreferences.setShouldShowRating(activity, false);
                    }
                });

        return builder.create();
    }
}
