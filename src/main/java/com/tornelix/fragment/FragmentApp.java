package com.tornelix.fragment;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.tornelix.fragment.modules.AppModule;

/**
 * The application: builds the dependency graph once at start and hands out the analytics
 * tracker.
 */
public class FragmentApp extends Application {

  private static FragmentApp instance;

  private FragmentComponent component;
  private Tracker tracker;

  public static FragmentApp getInstance() {
    return instance;
  }

  @Override public void onCreate() {
    super.onCreate();
    instance = this;
    component = DaggerFragmentComponent.builder()
        .appModule(new AppModule(this))
        .build();
  }

  public FragmentComponent component() {
    return component;
  }

  public synchronized Tracker getTracker() {
    if (tracker == null) {
      tracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_tracking_id));
    }
    return tracker;
  }
}
