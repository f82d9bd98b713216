/*
 * Stand-in for OpenIAB's Logger (not served here): its two settings, kept and unused.
 */
package org.onepf.oms.util;

public class Logger {

  private static String logTag = "OpenIAB";
  private static boolean loggable;

  public static void setLogTag(String tag) {
    logTag = tag;
  }

  public static void setLoggable(boolean value) {
    loggable = value;
  }
}
