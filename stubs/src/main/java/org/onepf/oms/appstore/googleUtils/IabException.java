/*
 * Stand-in for OpenIAB's IabException (not served here): a failed store request.
 */
package org.onepf.oms.appstore.googleUtils;

public class IabException extends Exception {

  private final IabResult result;

  public IabException(int response, String message) {
    super(message);
    this.result = new IabResult(response, message);
  }

  public IabResult getResult() {
    return result;
  }
}
