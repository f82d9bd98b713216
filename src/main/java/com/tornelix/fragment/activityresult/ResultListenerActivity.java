package com.tornelix.fragment.activityresult;

/**
 * ResultListenerActivity is a {@link android.app.Activity} that emits an
 * {@code onActivityResult} callback to all attached {@link OnActivityResultListener}s.
 *
 * @see OnActivityResultListener
 * @see ActivityResultHelper
 */
public interface ResultListenerActivity {

  /**
   * Implementations forward to an ActivityResultHelper, so adding the same listener twice has no
   * extra effect.
   */
  public void addActivityResultListener(final OnActivityResultListener onActivityResultListener);

  public void removeActivityResultListener(final OnActivityResultListener onActivityResultListener);

}
