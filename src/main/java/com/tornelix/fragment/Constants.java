/*
 * Holds app-wide string constants: an in-app purchase SKU, the account values for the inspiration
 * screen, and the store host and auth token.
 */
package com.tornelix.fragment;

public interface Constants {

  public static final String SKU_FOREVER_UNLOCK = "com.fragment.foreverunlock";

  /**
   * The four INSP_ values are passed as intent extras when the inspiration screen is opened.
   */
  public static final String INSP_USER_ID = "YOUR_INSTAGRAM_USER_ID";
  public static final String INSP_USERNAME = "exampleapp";
  public static final String INSP_ACCESS_TOKEN = "YOUR_INSTAGRAM_ACCESS_TOKEN";

  public static final String INSP_SKIP_TAG = "fragmentpromo";

  public static final String SOURCE_HOST = "source.example";
  public static final String SOURCE_IAP_AUTH_TOKEN = "YOUR_SOURCE_IAP_AUTH_TOKEN";
}
