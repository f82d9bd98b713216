package com.tornelix.fragment.activityresult;

import android.content.Intent;

/**
 * Simple callback for receiving onActivityResult callbacks.
 */
public interface OnActivityResultListener {

  /**
   * Notifies listener that an onActivityResult event has arrived for the Activity that owns it.
   */
  void onActivityResult(int requestCode, int resultCode, final Intent data);

}
