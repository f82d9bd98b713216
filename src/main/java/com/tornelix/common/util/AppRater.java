/*
 * Counts app launches and records the first launch time in a private SharedPreferences file, then
 * answers whether a rating prompt may be shown for a given id. trackAppLaunch updates the counters
 * and shouldPrompt reads them. dontShowAgain sets a per-id flag that makes shouldPrompt return
 * false from then on.
 */
package com.tornelix.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Tracks app launches to decide when to ask for a rating.
 */
public class AppRater {
    private static final String PREF_NAME = "app_rater";
    private static final String KEY_LAUNCH_COUNT = "launch_count";
    private static final String KEY_FIRST_LAUNCH_TIME = "first_launch_time";
    private static final String KEY_DONT_SHOW_AGAIN = "dont_show_again";

    /**
     * Increments the launch count and records the time of the first launch.
     */
    public static void trackAppLaunch(Context context) {
        SharedPreferences prefs = getPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        int launchCount = prefs.getInt(KEY_LAUNCH_COUNT, 0);
        editor.putInt(KEY_LAUNCH_COUNT, launchCount + 1);
        // Only the launch that finds no stored count records the first launch time.
        if (launchCount <= 0){
            editor.putLong(KEY_FIRST_LAUNCH_TIME, System.currentTimeMillis());
        }
        editor.apply();
    }

    /**
     * Whether the prompt for the given id should be shown, based on launch count and days since first launch.
     */
    public static boolean shouldPrompt(Context context, String id, int minLaunches, int minDaysSinceFirstLaunch) {
        SharedPreferences prefs = getPreferences(context);
        boolean dontShowAgainForId = prefs.getBoolean(getDontShowAgainKey(id), false);
        if (!dontShowAgainForId) {
            int launchCount = prefs.getInt(KEY_LAUNCH_COUNT, 0);
            if (launchCount >= minLaunches) {
                // With no stored first launch the current time is used, so the prompt is due only
                // when minDaysSinceFirstLaunch is 0 or less.
                long firstLaunch = prefs.getLong(KEY_FIRST_LAUNCH_TIME, System.currentTimeMillis());
                // The 24L keeps the product in long arithmetic; for 3 days it is 259,200,000 ms.
                long daysAgo = 24L * 60 * 60 * 1000 * minDaysSinceFirstLaunch;
                long time = firstLaunch + daysAgo;
                return System.currentTimeMillis() >= time;
            }
        }
        return false;
    }

    public static void dontShowAgain(Context context, String id) {
        SharedPreferences prefs = AppRater.getPreferences(context);
        prefs.edit().putBoolean(AppRater.getDontShowAgainKey(id), true).apply();
    }

    /*
     * Helpers
     */

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    private static String getDontShowAgainKey(String id) {
        // For id "rate" this gives "dont_show_again-rate", so each id has its own flag.
        return String.format("%s-%s", KEY_DONT_SHOW_AGAIN, id);
    }

}
