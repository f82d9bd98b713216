package com.tornelix.fragment.view;

import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tornelix.fragment.R;
import com.tornelix.fragment.widget.ShareViewIcon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Share sheet for an intent: a title with an optional rate button, then the preferred entries and
 * below them all the others, each a ShareViewIcon. The entries are the activities that resolve
 * the intent and pass the filter, plus the mixins, which are always listed; both groups are
 * ordered by the sort method. A tap on an entry goes to the OnIntentPickedListener.
 */
public class ShareSheetView extends LinearLayout {

  private static final int COLUMNS = 4;

  public interface OnIntentPickedListener {
    void onIntentPicked(ActivityInfo activityInfo);
  }

  public interface Filter {
    boolean include(ActivityInfo info);
  }

  public interface OnRateButtonClickListener {
    void onRateButtonClicked();
  }

  /**
   * One entry of the sheet: an activity that resolved the intent, an activity of this app, or an
   * entry of its own known by its tag.
   */
  public static class ActivityInfo {
    public final Drawable icon;
    public final String label;
    public final ComponentName componentName;
    public final ResolveInfo resolveInfo;
    public final Object tag;

    /**
     * An activity of this app; its icon and label are given.
     */
    public ActivityInfo(Drawable icon, String label, Context context, Class<?> clazz) {
      this(icon, label, new ComponentName(context, clazz), null, null);
    }

    /**
     * An entry that starts nothing and is told apart by its tag; its component names the tag's
     * class, so filters and sorting can place it by the tag's package.
     */
    public ActivityInfo(Drawable icon, String label, Object tag) {
      this(icon, label, new ComponentName(tag.getClass().getPackage().getName(),
          tag.getClass().getName()), null, tag);
    }

    ActivityInfo(ResolveInfo resolveInfo, PackageManager pm) {
      this(null, resolveInfo.loadLabel(pm).toString(), new ComponentName(
          resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name), resolveInfo, null);
    }

    private ActivityInfo(Drawable icon, String label, ComponentName componentName,
        ResolveInfo resolveInfo, Object tag) {
      this.icon = icon;
      this.label = label;
      this.componentName = componentName;
      this.resolveInfo = resolveInfo;
      this.tag = tag;
    }

    /**
     * A copy of intent aimed at this entry's activity.
     */
    public Intent getConcreteIntent(Intent intent) {
      Intent concrete = new Intent(intent);
      concrete.setComponent(componentName);
      return concrete;
    }
  }

  private final List<ActivityInfo> resolved = new ArrayList<>();
  private final OnIntentPickedListener listener;
  private final Button rateButton;
  private final GridLayout preferredGrid;
  private final GridLayout otherGrid;
  private List<ActivityInfo> mixins = new ArrayList<>();
  private Filter filter;
  private Filter preferredAppFilter;
  private Comparator<ActivityInfo> sortMethod;
  private OnRateButtonClickListener rateButtonListener;

  public ShareSheetView(Context context, Intent intent, String title,
      OnIntentPickedListener listener) {
    super(context);
    this.listener = listener;
    setOrientation(VERTICAL);
    setBackgroundColor(0xffffffff);
    int pad = getResources().getDimensionPixelSize(R.dimen.app_icon_padding);
    setPadding(pad, pad, pad, pad);

    LinearLayout header = new LinearLayout(context);
    header.setGravity(Gravity.CENTER_VERTICAL);
    TextView titleView = new TextView(context);
    titleView.setText(title);
    header.addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    rateButton = new Button(context);
    rateButton.setText(R.string.share_rate);
    rateButton.setVisibility(GONE);
    rateButton.setOnClickListener(new OnClickListener() {
      @Override public void onClick(View v) {
        if (rateButtonListener != null) rateButtonListener.onRateButtonClicked();
      }
    });
    header.addView(rateButton);
    addView(header);
    preferredGrid = addGrid(context);
    otherGrid = addGrid(context);

    PackageManager pm = context.getPackageManager();
    for (ResolveInfo info : pm.queryIntentActivities(intent, 0)) {
      resolved.add(new ActivityInfo(info, pm));
    }
    update();
  }

  private GridLayout addGrid(Context context) {
    GridLayout grid = new GridLayout(context);
    grid.setColumnCount(COLUMNS);
    addView(grid);
    return grid;
  }

  /**
   * Entries of this sheet's own, listed whatever the filter says.
   */
  public void setMixins(List<ActivityInfo> mixins) {
    this.mixins = new ArrayList<>(mixins);
    update();
  }

  /**
   * Keeps the resolved activities that the filter includes.
   */
  public void setFilter(Filter filter) {
    this.filter = filter;
    update();
  }

  /**
   * Entries that this filter includes go in the first group.
   */
  public void setPreferredAppFilter(Filter filter) {
    this.preferredAppFilter = filter;
    update();
  }

  public void setSortMethod(Comparator<ActivityInfo> sortMethod) {
    this.sortMethod = sortMethod;
    update();
  }

  public void setRateButtonListener(OnRateButtonClickListener listener) {
    this.rateButtonListener = listener;
  }

  public void setRateButtonVisible(boolean visible) {
    rateButton.setVisibility(visible ? VISIBLE : GONE);
  }

  /**
   * Shakes the rate button once to draw the eye to it.
   */
  public void wiggleWiggleWiggleWiggleWiggleYeah() {
    ObjectAnimator.ofFloat(rateButton, View.ROTATION, 0, -12, 12, -12, 12, -6, 6, 0)
        .setDuration(800)
        .start();
  }

  private void update() {
    List<ActivityInfo> preferred = new ArrayList<>();
    List<ActivityInfo> others = new ArrayList<>();
    List<ActivityInfo> all = new ArrayList<>(mixins);
    for (ActivityInfo info : resolved) {
      if (filter == null || filter.include(info)) all.add(info);
    }
    for (ActivityInfo info : all) {
      (preferredAppFilter != null && preferredAppFilter.include(info) ? preferred : others).add(info);
    }
    if (sortMethod != null) {
      Collections.sort(preferred, sortMethod);
      Collections.sort(others, sortMethod);
    }
    fill(preferredGrid, preferred);
    fill(otherGrid, others);
  }

  private void fill(GridLayout grid, List<ActivityInfo> infos) {
    grid.removeAllViews();
    grid.setVisibility(infos.isEmpty() ? GONE : VISIBLE);
    int width = getResources().getDisplayMetrics().widthPixels / COLUMNS;
    for (ActivityInfo info : infos) {
      ShareViewIcon icon = new ShareViewIcon(getContext());
      icon.setGravity(Gravity.CENTER_HORIZONTAL);
      icon.setWidth(width);
      icon.applyFromApplicationInfo(info, android.R.dimen.app_icon_size, null);
      icon.setOnClickListener(new OnClickListener() {
        @Override public void onClick(View v) {
          listener.onIntentPicked((ActivityInfo) v.getTag());
        }
      });
      grid.addView(icon);
    }
  }
}
