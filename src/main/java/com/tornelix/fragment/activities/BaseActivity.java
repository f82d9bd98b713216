package com.tornelix.fragment.activities;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens: an AppCompat activity, so that the screens get the AppCompat
 * widgets and theme.
 */
public abstract class BaseActivity extends AppCompatActivity {
}
