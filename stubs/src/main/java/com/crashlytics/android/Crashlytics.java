/*
 * Stand-in for the Crashlytics crash reporter, which is not served here: it only writes to the
 * Android log.
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

  private static final String TAG = "Crashlytics";

  public static void log(int priority, String tag, String msg) {
    Log.println(priority, tag, msg);
  }

  public static void logException(Throwable throwable) {
    Log.e(TAG, "Logged exception", throwable);
  }
}
