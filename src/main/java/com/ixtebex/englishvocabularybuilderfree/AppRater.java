/*
 * Keeps a launch counter and a never-again flag in a private shared-preferences file. Once the
 * counter reaches the threshold, it shows a two-button dialog. Yes sets the flag and opens the
 * app's store page, and No sets the counter back to zero. Every call that finds the flag unset
 * counts as one launch.
 */
package com.ixtebex.englishvocabularybuilderfree;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;

/**
 * Asks the user to rate the app on every fifth counted launch, until the user agrees once.
 */
public class AppRater {
    private static final String PREFS_NAME = "apprater";
    private static final int LAUNCHES_UNTIL_PROMPT = 5;

    public static void app_launched(final Context context) {
        final SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs.getBoolean("dontshowagain", false)) return;

        int launchCount = prefs.getInt("launch_count", 0) + 1;
        // apply() writes in the background but updates the in-memory value at once, so the next
        // read already sees the new count.
        prefs.edit().putInt("launch_count", launchCount).apply();
        // For example, calls 1 to 4 return here and the fifth stores 5 and shows the dialog. If
        // neither button is tapped, every later call, at 6, 7 and so on, shows it again.
        if (launchCount < LAUNCHES_UNTIL_PROMPT) return;

        final Dialog dialog = General.showCustomDialog(context, "", "If you enjoy this app, please take a moment to rate it.", 160);
        dialog.findViewById(R.id.btnYES).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Once the flag is stored, the early return at the top stops every later prompt
                // and the counter is no longer touched.
                prefs.edit().putBoolean("dontshowagain", true).apply();
                dialog.dismiss();
                // Opens the app's own store listing through a market: URI built from the package
                // name.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
            }
        });
        dialog.findViewById(R.id.btnNO).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The count starts again, so the prompt returns after another five launches.
                prefs.edit().putInt("launch_count", 0).apply();
                dialog.dismiss();
            }
        });
    }
}
