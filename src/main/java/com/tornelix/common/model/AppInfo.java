/*
 * Holds a launcher entry's title, icon and activity info, loading the icon at the launcher's
 * large-icon density. One constructor takes a caller-supplied title and an icon resource from the
 * caller's resources. The other reads the label, icon and ActivityInfo of a resolved activity
 * through the PackageManager. When the app's resources, its icon id or the drawable at that
 * density can't be obtained, icon lookup falls back to the system default app icon.
 */
package com.tornelix.common.model;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class AppInfo {

  private final int mIconDpi;
  private ActivityInfo mActivityInfo;
  private PackageManager mPackageManager;
  private Drawable mIconBitmap;
  private String mTitle;
  private String mBanner;

  /**
   * In this form the package manager and activity info stay null until the setters fill them.
   */
  public AppInfo(Context context, String title, int iconResId) {

    ActivityManager activityManager =
        (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    // Icons are loaded at the launcher's large-icon density rather than the screen's, so they come
    // out sharper.
    mIconDpi = activityManager.getLauncherLargeIconDensity();

    mIconBitmap = getFullResIcon(context.getResources(), iconResId);
    mTitle = title;
  }

  public AppInfo(Context context, ResolveInfo info) {
    ActivityManager activityManager =
        (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    mIconDpi = activityManager.getLauncherLargeIconDensity();

    // Must be set before the icon lookup below, which reads this field to reach the other app's
    // resources.
    mPackageManager = context.getPackageManager();

    mActivityInfo = info.activityInfo;
    mIconBitmap = getFullResIcon(info.activityInfo);
    mTitle = info.loadLabel(mPackageManager).toString();
  }

  public void setPackageName(String packageName) {
    // A title-based entry has no ActivityInfo yet, so a bare one is created to carry the package
    // name.
    if (mActivityInfo == null) {
      mActivityInfo = new ActivityInfo();
    }
    mActivityInfo.packageName = packageName;
  }

  private Drawable getFullResIcon(ActivityInfo info) {
    Resources resources = null;
    try {
      // If the package can't be found, the exception is swallowed and resources stays null, which
      // leads to the default icon.
      resources = mPackageManager.
          getResourcesForApplication(info.applicationInfo);
    } catch (PackageManager.NameNotFoundException e) {
    }

    if (resources != null) {
      int iconId = info.getIconResource();
      // An icon id of 0 means the activity declares no icon, so the default is used.
      if (iconId != 0) {
        return getFullResIcon(resources, iconId);
      }
    }

    return getFullResDefaultActivityIcon();
  }

  private Drawable getFullResIcon(Resources resources, int iconId) {
    Drawable d = null;
    try {
      // A missing resource is swallowed and leaves d null, which the check below turns into the
      // default icon.
      d = resources.getDrawableForDensity(iconId, mIconDpi);
    } catch (Resources.NotFoundException e) {
    }

    if (d == null) {
      d = getFullResDefaultActivityIcon();
    }

    return d;
  }

  private Drawable getFullResDefaultActivityIcon() {
    return getFullResIcon(Resources.getSystem(), android.R.mipmap.sym_def_app_icon);
  }

  public PackageManager getPackageManager() {
    return mPackageManager;
  }

  public void setPackageManager(PackageManager packageManager) {
    mPackageManager = packageManager;
  }

  public Drawable getIconBitmap() {
    return mIconBitmap;
  }

  public void setIconBitmap(Drawable iconBitmap) {
    this.mIconBitmap = iconBitmap;
  }

  public String getTitle() {
    return mTitle;
  }

  public void setTitle(String title) {
    mTitle = title;
  }

  public String getBanner() {
    return mBanner;
  }

  public void setBanner(String banner) {
    mBanner = banner;
  }

  public ActivityInfo getActivityInfo() {
    return mActivityInfo;
  }
}
