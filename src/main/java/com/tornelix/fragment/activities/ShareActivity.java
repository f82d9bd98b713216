/*
 * Customizes a generic share screen for exporting images: it sets a custom font, hides the rating
 * prompt or plays a one-time wiggle animation on it, and gives the base class a list of preferred
 * packages. When the companion app with SHIFT_PACKAGE_ID is not among the share targets, it adds
 * an upsell cell and logs an impression for it. Selecting that cell opens a store page instead of
 * sharing. Other selections go to the base class and are logged as events. All analytics go
 * through the application-wide tracker. Saving to disk is logged first, then either closes the
 * screen or shows an error dialog.
 */
package com.tornelix.fragment.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.ecommerce.Product;
import com.google.android.gms.analytics.ecommerce.ProductAction;
import com.tornelix.common.activity.BaseShareActivity;
import com.tornelix.common.model.AppInfo;
import com.tornelix.common.util.AppRater;
import com.tornelix.fragment.FragmentApp;
import com.tornelix.fragment.R;

import java.util.Arrays;
import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class ShareActivity extends BaseShareActivity {
  private static final String TAG = ShareActivity.class.getSimpleName();

  private static final String HAS_WIGGLED_KEY = "has_wiggled";
  private static final String SHIFT_PACKAGE_ID = "com.tornelix.shift";
  private static final String SHIFT_UPSELL_PACKAGE_ID = "shift_upsell";
  private static final String INSTAGRAM_PACKAGE_ID = "com.instagram.android";
  private static final String SHIFT_REFERRAL_URL = "https://play.google.com/store/apps/details?id=com.tornelix.shift&referrer=utm_source%3Dcom.tornelix.fragment%26utm_medium%3Dexport_banner";
  /**
   * Includes SHIFT_UPSELL_PACKAGE_ID, which is not a real package, alongside the IDs of installed
   * apps, so the added upsell cell is treated like any other entry in this list.
   */
  private static final List<String> DEFAULT_PREFERRED_PACKAGES =
      Arrays.asList("com.tornelix.fragment",
          SHIFT_UPSELL_PACKAGE_ID,
          SHIFT_PACKAGE_ID,
          INSTAGRAM_PACKAGE_ID);

  private List<String> preferredPackages = DEFAULT_PREFERRED_PACKAGES;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // attachBaseContext runs before onCreate and installs the font wrapper; this call sets the
    // default font that the wrapper applies to views inflated afterwards.
    CalligraphyConfig.initDefault("fonts/helvetica_neue.otf", R.attr.fontpath);
  }

  @Override protected void onPostCreate(Bundle savedInstanceState) {
    super.onPostCreate(savedInstanceState);

    // When no rating prompt is due, the rate view is hidden and no animation is scheduled.
    if (!AppRater.shouldPrompt(this, "rating", 3, 0)) {
      getShareView().hideRateView();
    } else {
      // you and me? we wiggling.
      final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
      // The flag is written only when the delayed runnable runs, so once the wiggle has played,
      // later visits skip it; the delay is 1000 ms.
      if (!prefs.getBoolean(HAS_WIGGLED_KEY, false)) {
        getShareView().postDelayed(new Runnable() {
          @Override public void run() {
            prefs.edit().putBoolean(HAS_WIGGLED_KEY, true).apply();
            getShareView().wiggleWiggleWiggleWiggleWiggleYeah();
          }
        }, 1000);
      }
    }
  }

  @Override public void onRateButtonPressed() {
    // Marks the rating as handled before the base class reacts to the press, so AppRater does not
    // prompt again.
    AppRater.dontShowAgain(this, "rating");
    super.onRateButtonPressed();
  }

  @Override protected void attachBaseContext(@NonNull Context newBase) {
    super.attachBaseContext(new CalligraphyContextWrapper(newBase));
  }

  /**
   * The screen name is set on the shared tracker before every send, and it stays set for later
   * hits on that tracker.
   */
  private void sendScreenView(HitBuilders.ScreenViewBuilder builder) {
    Tracker t = FragmentApp.getInstance().getTracker();
    t.setScreenName("Export Screen");
    t.send(builder.build());
  }

  @Override public List<String> getPreferredPackages() {
    return preferredPackages;
  }

  @Override protected String getBaseFilename() {
    return "FRAGMENT";
  }

  @Override protected String getPublicFolderName() {
    return "Fragment";
  }

  /**
   * Entries without ActivityInfo are skipped while searching for the companion app. For example,
   * if the only target is a photo-sharing app, nothing matches, so an impression is sent and the
   * upsell cell is added to the end of the list.
   */
  @Override protected List<AppInfo> getAllAppInfos(PackageManager pm, Intent shareIntent) {
    List<AppInfo> infos = super.getAllAppInfos(pm, shareIntent);
    boolean hasShift = false;
    for (AppInfo info : infos) {
      if (info.getActivityInfo() != null) {
        if (info.getActivityInfo().packageName.equals(SHIFT_PACKAGE_ID)) {
          hasShift = true;
          break;
        }
      }
    }
    // if we don't have shift installed, add a cell wooing the user.
    if (!hasShift) {
      HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder()
          .addImpression(getShiftUpsellProduct(), "upsell");
      sendScreenView(builder);

      AppInfo shift = new AppInfo(this, getString(R.string.try_shift), R.mipmap.shift_upsell);
      shift.setBanner(getString(R.string.also_by_tornelix));
      shift.setPackageName(SHIFT_UPSELL_PACKAGE_ID);
      infos.add(shift);
    }
    return infos;
  }

  private Product getShiftUpsellProduct() {
    return new Product()
        .setId(SHIFT_PACKAGE_ID)
        .setName("Shift")
        .setCategory("Export");
  }

  /**
   * Only the entry for this app's own package gets a new title; entries without ActivityInfo are
   * left unchanged.
   */
  @Override protected void updateAppInfo(AppInfo info) {
    ActivityInfo activityInfo = info.getActivityInfo();
    if (activityInfo == null) return;
    if (getPackageName().equals(activityInfo.packageName)) {
      info.setTitle(getString(R.string.refragment));
    }
  }

  @Override public void onItemSelected(AppInfo info) {
    // An upsell click sends an e-commerce click hit and opens the store listing without calling
    // super, so no share takes place.
    if (info.getActivityInfo() != null && SHIFT_UPSELL_PACKAGE_ID.equals(
        info.getActivityInfo().packageName)) {
      ProductAction action = new ProductAction(ProductAction.ACTION_CLICK)
          .setProductActionList("export");
      HitBuilders.ScreenViewBuilder builder = new HitBuilders.ScreenViewBuilder()
          .addProduct(getShiftUpsellProduct())
          .setProductAction(action);
      sendScreenView(builder);

      Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(SHIFT_REFERRAL_URL));
      startActivity(i);
    } else {
      super.onItemSelected(info);

      // The share event's label is the chosen target's package name.
      if (info.getActivityInfo() != null) {
        Tracker t = FragmentApp.getInstance().getTracker();
        t.send(new HitBuilders.EventBuilder("export", "share").setLabel(
            info.getActivityInfo().packageName).build());
      }
    }
  }

  @Override public boolean saveToDisk() {
    Tracker t = FragmentApp.getInstance().getTracker();
    // The event is sent before the save is attempted, so failed saves are counted as well.
    t.send(new HitBuilders.EventBuilder("export", "save_to_disk").setLabel("Save to Disk").build());

    boolean result = super.saveToDisk();
    if (result) {
      Toast.makeText(this, R.string.saved_to_disk, Toast.LENGTH_SHORT).show();
      // A successful save closes the export screen; on failure the screen stays open behind the
      // error dialog.
      finish();
    } else {
      new AlertDialog.Builder(this).setTitle(R.string.error)
          .setMessage(R.string.save_to_disk_failed_message)
          .show();
    }
    return result;
  }
}
