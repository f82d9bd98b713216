/*
 * Keeps the listeners interested in activity results and passes each result to every one of them
 * in the order they were added. A listener already present, by equals, is not added again.
 */
package com.tornelix.fragment.activityresult;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class ActivityResultHelper {

  protected List<OnActivityResultListener> resultListeners = new ArrayList<>();

  public void addActivityResultListener(OnActivityResultListener listener) {
    if (!resultListeners.contains(listener)) {
      resultListeners.add(listener);
    }
  }

  public void removeActivityResultListener(OnActivityResultListener listener) {
    resultListeners.remove(listener);
  }

  /**
   * Implements the onActivityResult method to forward results to all listeners.
   */
  public void onActivityResult(int requestCode, int resultCode, final Intent data) {
    // Passes the same request code, result code and Intent to every listener.
    for (final OnActivityResultListener listener : resultListeners) {
      listener.onActivityResult(requestCode, resultCode, data);
    }
  }

}
