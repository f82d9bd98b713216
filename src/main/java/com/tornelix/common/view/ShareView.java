package com.tornelix.common.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tornelix.common.R;
import com.tornelix.common.model.AppInfo;

import java.util.List;

/**
 * Share chooser content: a rate button on top, then the preferred targets and, below a divider,
 * all other targets, each list as rows of icon cells. A tap on a cell hands its AppInfo to the
 * callbacks.
 */
public class ShareView extends ScrollView {
  private static final int COLUMNS = 4;

  public interface Callbacks {
    void onItemSelected(AppInfo info);

    void onRateButtonPressed();
  }

  private final TextView mRateView;
  private final LinearLayout mPreferredList;
  private final LinearLayout mAllList;
  private Callbacks mCallbacks;

  private final OnClickListener mClickListener = new OnClickListener() {
    @Override public void onClick(View v) {
      if (mCallbacks == null) return;
      // Cells carry their AppInfo as tag (see ShareViewIcon); the rate button has none.
      if (v == mRateView) {
        mCallbacks.onRateButtonPressed();
      } else {
        mCallbacks.onItemSelected((AppInfo) v.getTag());
      }
    }
  };

  public ShareView(Context context) {
    super(context);
    setBackgroundColor(getResources().getColor(R.color.bg_main));
    int pad = getResources().getDimensionPixelSize(R.dimen.app_icon_padding);
    LinearLayout content = new LinearLayout(context);
    content.setOrientation(LinearLayout.VERTICAL);
    content.setPadding(pad, pad, pad, pad);
    addView(content);

    mRateView = new TextView(context);
    mRateView.setText(R.string.share_rate);
    mRateView.setTextColor(Color.WHITE);
    mRateView.setBackgroundColor(getResources().getColor(R.color.accent));
    mRateView.setGravity(Gravity.CENTER);
    mRateView.setPadding(pad, pad * 2, pad, pad * 2);
    mRateView.setOnClickListener(mClickListener);
    content.addView(mRateView);

    mPreferredList = addList(content);
    View divider = new View(context);
    divider.setBackgroundColor(getResources().getColor(R.color.primary_light));
    content.addView(divider, LinearLayout.LayoutParams.MATCH_PARENT, 1);
    mAllList = addList(content);
  }

  private LinearLayout addList(LinearLayout parent) {
    LinearLayout list = new LinearLayout(getContext());
    list.setOrientation(LinearLayout.VERTICAL);
    parent.addView(list);
    return list;
  }

  public void setCallbacks(Callbacks callbacks) {
    mCallbacks = callbacks;
  }

  public void setPreferredActivities(List<AppInfo> apps) {
    fill(mPreferredList, apps);
  }

  public void setAllActivities(List<AppInfo> apps) {
    fill(mAllList, apps);
  }

  /**
   * Replaces the list's cells with one per app, COLUMNS to a row; a banner shows under the title.
   */
  private void fill(LinearLayout list, List<AppInfo> apps) {
    list.removeAllViews();
    int pad = getResources().getDimensionPixelSize(R.dimen.app_icon_padding);
    LinearLayout row = null;
    for (int i = 0; i < apps.size(); i++) {
      if (i % COLUMNS == 0) {
        row = new LinearLayout(getContext());
        row.setWeightSum(COLUMNS);
        list.addView(row);
      }
      AppInfo info = apps.get(i);
      ShareViewIcon icon = new ShareViewIcon(getContext());
      icon.applyFromApplicationInfo(info, android.R.dimen.app_icon_size, null);
      if (info.getBanner() != null) icon.append("\n" + info.getBanner());
      icon.setTextColor(Color.WHITE);
      icon.setGravity(Gravity.CENTER_HORIZONTAL);
      icon.setPadding(pad, pad * 2, pad, pad);
      icon.setOnClickListener(mClickListener);
      row.addView(icon, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }
  }

  public void hideRateView() {
    mRateView.setVisibility(GONE);
  }

  /**
   * Rocks the rate button from side to side once, to draw the eye to it.
   */
  public void wiggleWiggleWiggleWiggleWiggleYeah() {
    ObjectAnimator.ofFloat(mRateView, View.ROTATION, 0, -6, 6, -6, 6, -6, 0).setDuration(800).start();
  }
}
