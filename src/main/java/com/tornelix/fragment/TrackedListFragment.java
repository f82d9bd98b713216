package com.tornelix.fragment;

import android.app.ListFragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * A list fragment that records a screen view, named after its class, each time it is shown.
 */
public class TrackedListFragment extends ListFragment {

    @Override
    public void onResume() {
        super.onResume();
        Tracker t = FragmentApp.getInstance().getTracker();
        t.setScreenName(getClass().getSimpleName());
        t.send(new HitBuilders.AppViewBuilder().build());
    }
}
