/*
 * Presents a chooser screen for a share intent passed in EXTRA_INTENT: it lists the activities
 * that can handle that intent in a ShareView, with preferred packages first and a built-in
 * save-to-disk entry, and then either forwards the intent to the chosen activity or moves the
 * shared file into the public Pictures folder. onCreate extracts the target intent, onPostCreate
 * builds the lists, and the ShareView calls back into onItemSelected. Saving may have to wait for
 * the storage permission, in which case the permission callback finishes the save. Subclasses
 * adjust the preferred packages, filename prefix, folder name and per-entry presentation through
 * the protected hooks.
 */
package com.tornelix.common.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;

import com.tornelix.common.R;
import com.tornelix.common.model.AppInfo;
import com.tornelix.common.util.IoUtils;
import com.tornelix.common.view.ShareView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class BaseShareActivity extends Activity implements ShareView.Callbacks, ActivityCompat.OnRequestPermissionsResultCallback {

  private static final String TAG = BaseShareActivity.class.getSimpleName();

  /**
   * Order matters: a package's position in this list is its rank in the preferred row.
   */
  private static final List<String> DEFAULT_PREFERRED_PACKAGES = Arrays.asList(
    "com.tornelix.fragment",
    "com.instagram.android"
  );

  private static final int REQUEST_STORAGE_PERMISSION = 1;

  /**
   * Target share intent read from EXTRA_INTENT; it is both the query for matching activities and
   * the source of the EXTRA_STREAM file to save.
   */
  private Intent mIntent;
  private ShareView mShareView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    mShareView = new ShareView(this);
    mShareView.setCallbacks(this);
    setContentView(mShareView);

    Parcelable targetParcelable = getIntent().getParcelableExtra(Intent.EXTRA_INTENT);
    // Anything other than an Intent, including a missing extra, ends the activity.
    if (!(targetParcelable instanceof Intent)) {
      Log.w("ShareActivity", "Target is not an intent: " + targetParcelable);
      finish();
      super.onCreate(null);
    } else {
      mIntent = (Intent) targetParcelable;
    }
  }

  @Override
  protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);
    // Runs after onCreate, so the view is already set and mIntent has been read.
    updateAppList(mIntent);
  }

  @Override
  public void onItemSelected(AppInfo info) {
    // An entry without activity info is handled as the save-to-disk entry added in updateAppList.
    if (info.getActivityInfo() == null) {
      saveToDisk();
    } else {
      // The copy leaves the stored intent without a component. FORWARD_RESULT passes any result
      // from the chosen activity back to whoever started this one, because this activity finishes
      // right away.
      Intent intent = new Intent(mIntent);
      intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
      ActivityInfo ai = info.getActivityInfo();
      intent.setComponent(new ComponentName(
        ai.applicationInfo.packageName,
        ai.name));
      startActivity(intent);
      finish();
    }
  }

  @Override
  public void onRateButtonPressed() {
    // Opens the store listing for this app's own package through the market scheme.
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
    startActivity(intent);
  }

  public ShareView getShareView() {
    return mShareView;
  }

  protected List<String> getPreferredPackages() {
    return DEFAULT_PREFERRED_PACKAGES;
  }

  protected String getBaseFilename() {
    return "TORNELIX";
  }

  protected String getPublicFolderName() {
    return "Tornelix";
  }

  /**
   * Hook called on each preferred entry, including the save-to-disk one, before the lists are
   * shown; it does nothing here.
   */
  protected void updateAppInfo(AppInfo info) {
  }

  /**
   * Returns true while a rationale or permission request is pending, because the save then happens
   * later in onRequestPermissionsResult and its outcome is not reported here. Only a direct save
   * can return false.
   */
  public boolean saveToDisk() {
    boolean result = true;
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
      result = doSaveToDisk();
    } else {
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
        showStoragePermissionRationale();
      } else {
        requestStoragePermission();
      }
    }
    return result;
  }

  private void showStoragePermissionRationale() {
    new AlertDialog.Builder(this)
      .setTitle(R.string.permission_rationale_storage_title)
      .setMessage(R.string.permission_rationale_storage_message)
      .setPositiveButton(R.string.permission_rationale_storage_button, new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
          requestStoragePermission();
        }
      })
      .show();
  }

  private void requestStoragePermission() {
    ActivityCompat.requestPermissions(this,
      new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
      REQUEST_STORAGE_PERMISSION);
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    // Only the storage permission is requested, so the first grant result is the one that matters;
    // a denial does nothing.
    if (requestCode == REQUEST_STORAGE_PERMISSION) {
      // Request granted.
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        doSaveToDisk();
      }
    }
  }

  /**
   * Moves the EXTRA_STREAM file into Pictures/<public folder>. The name is the base filename, a
   * yyyyMMdd_HHmmss timestamp and an underscore, followed by random digits from createTempFile and
   * .jpg, e.g. TORNELIX_<timestamp>_<digits>.jpg.
   */
  protected boolean doSaveToDisk() {
    Uri origUri = mIntent.getParcelableExtra(Intent.EXTRA_STREAM);
    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
    String filename = String.format("%s_%s_", getBaseFilename(), timeStamp);
    File publicDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    File folder = new File(publicDir, getPublicFolderName());
    // The mkdirs result is not checked; if the folder still does not exist, createTempFile throws
    // and the method returns false.
    if (!folder.exists()) {
      //noinspection ResultOfMethodCallIgnored
      folder.mkdirs();
    }
    File image;
    try {
      // createTempFile reserves a unique empty file, which the rename or copy below then fills.
      image = File.createTempFile(filename, ".jpg", folder);
      File orig = new File(origUri.getPath());
      // renameTo fails across filesystems or for a content Uri, so the bytes are copied instead
      // and the source is deleted; a failed delete is only logged.
      if (!orig.renameTo(image)) {
        IoUtils.copy(getContentResolver().openInputStream(origUri), new FileOutputStream(image));
        if (!orig.delete()) {
          Log.e(TAG, "Failed to remove " + orig);
        }
      }
    } catch (IOException e) {
      Log.e(TAG, "IOException while trying to move file to public dir.", e);
      return false;
    }

    // Tells the media scanner about the new file so that gallery apps list it.
    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
    Uri uri = Uri.fromFile(image);
    mediaScanIntent.setData(uri);
    sendBroadcast(mediaScanIntent);
    return true;
  }

  /**
   * Builds one AppInfo for each activity that resolves the intent, in PackageManager's order; it
   * is protected so subclasses can filter or add entries.
   */
  protected List<AppInfo> getAllAppInfos(PackageManager pm, Intent intent) {
    List<ResolveInfo> activityList = pm.queryIntentActivities(intent, 0);

    List<AppInfo> apps = new ArrayList<>();
    for (ResolveInfo info : activityList) {
      apps.add(new AppInfo(this, info));
    }

    return apps;
  }

  private void updateAppList(Intent intent) {
    PackageManager pm = getPackageManager();
    List<AppInfo> apps = getAllAppInfos(pm, intent);

    final List<String> preferredPackages = getPreferredPackages();

    // An entry is preferred when its package appears in getPreferredPackages, wherever
    // PackageManager listed it.
    List<AppInfo> preferredApps = new ArrayList<>(preferredPackages.size());

    for (AppInfo app : apps) {
      ActivityInfo info = app.getActivityInfo();
      if (preferredPackages.contains(info.packageName)) {
        preferredApps.add(app);
      }
    }

    // Orders preferred entries by their package's index in the preferred list. With the default
    // list, a com.tornelix.fragment activity comes before a com.instagram.android one.
    Collections.sort(preferredApps, new Comparator<AppInfo>() {
      @Override
      public int compare(AppInfo lhs, AppInfo rhs) {
        int lindex = preferredPackages.indexOf(lhs.getActivityInfo().packageName);
        int rindex = preferredPackages.indexOf(rhs.getActivityInfo().packageName);

        return (lindex < rindex) ? -1 : 1;
      }
    });

    // Save-to-disk goes second when any preferred app exists and first otherwise. With both
    // default packages installed the row is fragment, save, instagram; with neither it is just
    // save.
    preferredApps.add(Math.min(1, preferredApps.size()),
      new AppInfo(this, getString(R.string.save_to_disk), R.drawable.save_to_disk));

    for (AppInfo info : preferredApps) {
      updateAppInfo(info);
    }

    // Every entry that is not preferred, judged by AppInfo equality, goes into the second list,
    // sorted alphabetically by title.
    List<AppInfo> allApps = new ArrayList<>();
    for (AppInfo app : apps) {
      if (!preferredApps.contains(app)) allApps.add(app);
    }

    Collections.sort(allApps, new Comparator<AppInfo>() {
      @Override
      public int compare(AppInfo lhs, AppInfo rhs) {
        return lhs.getTitle().compareTo(rhs.getTitle());
      }
    });

    mShareView.setPreferredActivities(preferredApps);
    mShareView.setAllActivities(allApps);
  }

}
