/*
 * Builds an AsyncTask from callbacks instead of a subclass. The shorter overloads fill the missing
 * callbacks with null. The returned task runs the background callback when executed and hands
 * progress and the result to the other callbacks when they are present.
 */
package com.tornelix.common.util;

import android.os.AsyncTask;

public class AsyncTaskUtils {

  public static <T, P, R> AsyncTask<T, P, R> build(final DoInBackgroundRunnable<T, R> doInBackgroundRunnable) {
    return build(doInBackgroundRunnable, null);
  }

  public static <T, P, R> AsyncTask<T, P, R> build(final DoInBackgroundRunnable<T, R> doInBackgroundRunnable,
                                                   final OnPostExecuteRunnable<R> onPostExecuteRunnable) {
    return build(doInBackgroundRunnable, onPostExecuteRunnable, null);
  }

  public static <T, P, R> AsyncTask<T, P, R> build(final DoInBackgroundRunnable<T, R> doInBackgroundRunnable,
                                                   final OnPostExecuteRunnable<R> onPostExecuteRunnable,
                                                   final OnProgressUpdateRunnable<P> onProgressUpdateRunnable) {
    return new AsyncTask<T, P, R>() {
      @Override
      protected R doInBackground(T... params) {
        // There is no null check here, so every overload needs a background callback.
        return doInBackgroundRunnable.doInBackground(params);
      }

      @Override
      protected void onPostExecute(R r) {
        // Null means the caller passed no post-execute callback, and the result is then dropped.
        if (onPostExecuteRunnable != null) {
          onPostExecuteRunnable.onPostExecute(r);
        }
      }

      @Override
      protected void onProgressUpdate(P... values) {
        // Skipped when no progress callback was given.
        if (onProgressUpdateRunnable != null) {
          onProgressUpdateRunnable.onProgressUpdate(values);
        }
      }
    };
  }

  public interface OnProgressUpdateRunnable<T> {
    void onProgressUpdate(T...values);
  }

  public interface OnPostExecuteRunnable<T> {
    void onPostExecute(T result);
  }

  public interface DoInBackgroundRunnable<T, R> {
    R doInBackground(T... params);
  }
}
