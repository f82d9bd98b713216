/*
 * Checked exception that ReleaseInAppHelper sends through onError when store setup or a purchase
 * fails, carrying the store result's message.
 */
package com.tornelix.fragment.iab;

public class InAppHelperException extends Exception {
  public InAppHelperException() {
  }

  public InAppHelperException(String detailMessage) {
    super(detailMessage);
  }

  public InAppHelperException(String detailMessage, Throwable throwable) {
    super(detailMessage, throwable);
  }

  public InAppHelperException(Throwable throwable) {
    super(throwable);
  }
}
