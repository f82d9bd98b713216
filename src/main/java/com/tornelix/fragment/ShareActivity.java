/*
 * Offers the apps that can handle a share intent passed in wrapped in the EXTRA_INTENT extra.
 * updateAppList resolves every matching activity and splits the results into two lists for
 * ShareView: preferred entries sorted by PREFERRED_PACKAGES, with a save-to-disk entry placed
 * second, and all other apps sorted by title. ShareView reports the user's pick through
 * onItemSelected. That call either sends a copy of the intent to the chosen activity or moves the
 * shared image into the public pictures folder, and on success the activity finishes. A rate view
 * is shown only when AppRater allows it, and it wiggles once, a fact remembered in shared
 * preferences.
 */
package com.tornelix.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.google.common.io.Files;
import com.tornelix.common.model.AppInfo;
import com.tornelix.common.util.AppRater;
import com.tornelix.common.view.ShareView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ShareActivity extends Activity implements ShareView.Callbacks {

    private static final String TAG = ShareActivity.class.getSimpleName();
    /**
     * Preference flag written once the rate view has wiggled, so it doesn't wiggle on later
     * visits.
     */
    private static final String HAS_WIGGLED_KEY = "has_wiggled";

    /**
     * The list order is also the sort order: the entry for the first package comes first among the
     * preferred apps.
     */
    private static final List<String> PREFERRED_PACKAGES = Lists.newArrayList(
            "com.tornelix.fragment",
            "com.instagram.android"
    );

    private Intent mIntent;
    private ShareView mShareView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        CalligraphyConfig.initDefault("fonts/HelveticaNeueLTStd-Th.otf");

        Tracker t = FragmentApp.getInstance().getTracker();
        t.setScreenName(getClass().getSimpleName());
        t.send(new HitBuilders.AppViewBuilder().build());

        mShareView = new ShareView(this);
        mShareView.setCallbacks(this);
        setContentView(mShareView);

        // instanceof is false for null as well, so both a missing extra and a wrong type log a
        // warning and finish before any list is built.
        Parcelable targetParcelable = getIntent().getParcelableExtra(Intent.EXTRA_INTENT);
        if (!(targetParcelable instanceof Intent)) {
            Log.w(TAG, "Target is not an intent: " + targetParcelable);
            finish();
        } else {
            mIntent = (Intent) targetParcelable;
            updateAppList(mIntent);

            setupRatingButton();
        }
    }

    private void setupRatingButton() {
        // A false answer from AppRater, asked under the key "rating" with 3 launches and 0 days as
        // requirements, hides the rate view.
        if (!AppRater.shouldPrompt(this, "rating", 3, 0)) {
            mShareView.hideRateView();
        } else {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            if (!prefs.getBoolean(HAS_WIGGLED_KEY, false)) {
                // The flag is written only when the delayed runnable runs, so an activity closed
                // within that second leaves it unset and the wiggle can happen on a later visit.
                mShareView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        prefs.edit().putBoolean(HAS_WIGGLED_KEY, true).commit();
                        mShareView.wiggleWiggleWiggleWiggleWiggleYeah();
                    }
                }, 1000);
            }
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(new CalligraphyContextWrapper(newBase));
    }

    @Override
    public void onItemSelected(AppInfo info) {
        // An entry without activity info is the inserted save-to-disk entry.
        if (info.getActivityInfo() == null) {
            saveToDisk();
        } else {
            // Copying keeps mIntent unchanged. FORWARD_RESULT passes any result on to this
            // activity's caller, and the explicit component sends the intent straight to the
            // chosen activity.
            Intent intent = new Intent(mIntent);
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);

            ActivityInfo ai = info.getActivityInfo();
            intent.setComponent(new ComponentName(ai.applicationInfo.packageName, ai.name));

            Tracker t = FragmentApp.getInstance().getTracker();
            t.send(new HitBuilders.EventBuilder()
                    .setCategory("export")
                    .setAction("share")
                    .setLabel(ai.applicationInfo.packageName)
                    .build());

            startActivity(intent);
            finish();
        }

    }

    @Override
    public void onRateButtonPressed() {
        AppRater.dontShowAgain(this, "rating");
        // Opens this package's store listing; calling dontShowAgain first stops AppRater from
        // prompting again.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
        startActivity(intent);
    }

    public void saveToDisk() {
        Tracker t = FragmentApp.getInstance().getTracker();
        t.send(new HitBuilders.EventBuilder()
                .setCategory("export")
                .setAction("save_to_disk")
                .setLabel("Save to Disk")
                .build());

        // Only the path of this URI is used to find the source file, so it has to be a file URI.
        Uri origUri = mIntent.getParcelableExtra(Intent.EXTRA_STREAM);

        // The name starts with FRAGMENT_ and the current time; createTempFile adds a random part
        // before ".jpg", so two saves in the same second still get different names.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String filename = "FRAGMENT_" + timeStamp + "_";

        File publicDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        File folder = new File(publicDir, "Fragment");
        if (!folder.exists()) {
            folder.mkdirs();
        }

        File image;
        try {
            image = File.createTempFile(filename, ".jpg", folder);
            File orig = new File(origUri.getPath());
            // The original is moved, not copied. If this fails, an error dialog is shown and the
            // activity stays open.
            Files.move(orig, image);
        } catch (IOException e) {
            Log.e(TAG, "IOException while trying to move file to public dir.", e);

            new AlertDialog.Builder(this)
                    .setTitle(R.string.error)
                    .setMessage(R.string.save_to_disk_failed_message)
                    .create()
                    .show();

            return;
        }

        // The media scanner broadcast lets gallery apps find the new file.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(image);
        mediaScanIntent.setData(uri);
        this.sendBroadcast(mediaScanIntent);

        Toast.makeText(getApplicationContext(), R.string.saved_to_disk, Toast.LENGTH_SHORT).show();

        finish();
    }

    private List<AppInfo> getAllAppInfos(PackageManager pm, Intent intent) {
        // Each activity that can take the intent becomes one AppInfo, in the order the package
        // manager returns them.
        List<ResolveInfo> activityList = pm.queryIntentActivities(intent , 0);
        List<AppInfo> apps = new ArrayList<>();
        for (ResolveInfo info : activityList) {
            apps.add(new AppInfo(this, info));
        }
        return apps;
    }

    private void updateAppList(Intent intent) {
        final List<AppInfo> apps = getAllAppInfos(getPackageManager(), intent);
        // Preferred apps are matched on the package name of the resolved activity.
        final List<AppInfo> preferredApps = new ArrayList<>(Collections2.filter(apps, new Predicate<AppInfo>() {
            @Override
            public boolean apply(AppInfo input) {
                ActivityInfo info = input.getActivityInfo();
                return PREFERRED_PACKAGES.contains(info.packageName);
            }
        }));

        // Sorts preferred apps by their position in PREFERRED_PACKAGES.
        Collections.sort(preferredApps, new Comparator<AppInfo>() {
            @Override
            public int compare(AppInfo lhs, AppInfo rhs) {
                int lindex = PREFERRED_PACKAGES.indexOf(lhs.getActivityInfo().packageName);
                int rindex = PREFERRED_PACKAGES.indexOf(rhs.getActivityInfo().packageName);
                return lindex < rindex ? -1 : 1;
            }
        });

        // Index 1 puts save-to-disk second, right after the first preferred app.
        preferredApps.add(1, new AppInfo(this,
                getString(R.string.save_to_disk), R.drawable.save_to_disk));

        // Rename this app's own entry, matched by its title.
        for (AppInfo info : preferredApps) {
            // The loop stops at the first match, so at most one entry is renamed.
            if (info.getTitle().equals(getString(R.string.app_name))) {
                info.setTitle(getString(R.string.refragment));
                break;
            }
        }

        // Preferred entries are removed through contains, which relies on AppInfo's equals. The
        // save-to-disk entry was never in apps, so it stays out of this list.
        final List<AppInfo> allApps = new ArrayList<>(Collections2.filter(apps, new Predicate<AppInfo>() {
            @Override
            public boolean apply(AppInfo input) {
                return !preferredApps.contains(input);
            }
        }));

        Collections.sort(allApps, new Comparator<AppInfo>() {
            @Override
            public int compare(AppInfo lhs, AppInfo rhs) {
                // String.compareTo is case-sensitive, so titles in capitals sort before lower-case
                // ones.
                return lhs.getTitle().compareTo(rhs.getTitle());
            }
        });

        mShareView.setPreferredActivities(preferredApps);
        mShareView.setAllActivities(allApps);
    }

}
