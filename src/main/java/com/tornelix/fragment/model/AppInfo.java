/*
 * Pairs an app's display title with a drawable icon loaded at the launcher's large-icon density.
 * The value is built either from a resolved activity or from a title plus a local resource id.
 * Both constructors set the density and package manager before loading the icon, because the
 * private icon loaders read both. Any icon that can't be loaded falls back to the system default
 * app icon.
 */
package com.tornelix.fragment.model;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * Holds the title and full resolution icon of an app, either from a {@link ResolveInfo}
 * or from a local drawable resource.
 */
public class AppInfo {
  private ActivityInfo mActivityInfo;
  private PackageManager mPackageManager;
  private Drawable mIconBitmap;
  /**
   * This density is passed to getDrawableForDensity and is read once, from the ActivityManager's
   * launcher large-icon density.
   */
  private final int mIconDpi;

  private String mTitle;

  /**
   * Here the icon id is looked up in the caller's own resources, and the activity info is never
   * set, so getActivityInfo returns null for entries made this way.
   */
  public AppInfo(Context context, String title, int imageId) {
    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    mPackageManager = context.getPackageManager();
    mIconDpi = am.getLauncherLargeIconDensity();

    mIconBitmap = getFullResIcon(context.getResources(), imageId);
    mTitle = title;
  }

  public AppInfo(Context context, ResolveInfo ri) {
    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    mIconDpi = am.getLauncherLargeIconDensity();

    mPackageManager = context.getPackageManager();
    mActivityInfo = ri.activityInfo;
    mIconBitmap = getFullResIcon(ri.activityInfo);
    // The label is loaded through the package manager assigned just above, so that assignment must
    // stay before this line.
    mTitle = ri.loadLabel(mPackageManager).toString();
  }

  /*
   * Loads the activity's icon from its application's resources, falling back
   * to the system default app icon when they can't be found.
   */
  private Drawable getFullResIcon(ActivityInfo info) {
    Resources resources = null;
    try {
      resources = mPackageManager.getResourcesForApplication(info.applicationInfo);
    }
    catch (PackageManager.NameNotFoundException e) {
    }
    if (resources != null) {
      int iconId = info.getIconResource();
      // A zero id means neither the activity nor its application declares an icon, so the default
      // icon is used instead.
      if (iconId != 0) {
        return getFullResIcon(resources, iconId);
      }
    }
    return getFullResDefaultActivityIcon();
  }

  private Drawable getFullResIcon(Resources resources, int iconId) {
    Drawable d = null;
    try {
      d = resources.getDrawableForDensity(iconId, mIconDpi);
    }
    catch (Resources.NotFoundException e) {
    }

    // A failed lookup, whether it threw or returned nothing, falls back to the system default app
    // icon.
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
    mIconBitmap = iconBitmap;
  }

  public String getTitle() {
    return mTitle;
  }

  public void setTitle(String title) {
    mTitle = title;
  }

  public ActivityInfo getActivityInfo() {
    return mActivityInfo;
  }
}
