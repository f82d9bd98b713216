package com.tornelix.fragment;

import android.app.Fragment;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * A fragment that records a screen view, named after its class, each time it is shown.
 */
public class TrackedFragment extends Fragment {

    @Override
    public void onResume() {
        super.onResume();
        Tracker t = FragmentApp.getInstance().getTracker();
        t.setScreenName(getClass().getSimpleName());
        t.send(new HitBuilders.AppViewBuilder().build());
    }
}
