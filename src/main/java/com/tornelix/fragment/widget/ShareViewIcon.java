/*
 * TextView that shows an app icon above its label for a share sheet entry.
 * applyFromApplicationInfo takes the entry's icon, loading it through the package manager when the
 * entry has none, sizes it from a dimension resource, places it as the top compound drawable with
 * padding, sets the label, stores the entry as the view's tag and keeps the press callback.
 */
package com.tornelix.fragment.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.tornelix.fragment.R;
import com.tornelix.fragment.view.ShareSheetView;

public class ShareViewIcon extends TextView {

  private static final float PRESS_ALPHA = 0.4f;

  private static final float SHADOW_LARGE_RADIUS = 4.0f;
  private static final float SHADOW_SMALL_RADIUS = 1.75f;
  private static final float SHADOW_Y_OFFSET = 2.0f;
  private static final int SHADOW_LARGE_COLOR = 0xDD000000;
  private static final int SHADOW_SMALL_COLOR = 0xCC000000;

  private Drawable mIcon;

  private PressedCallback mPressedCallback;

  public interface PressedCallback {
    public void iconPressed(ShareViewIcon v);
  }

  private boolean mLockDrawableState = false;

  public ShareViewIcon(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public ShareViewIcon(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public ShareViewIcon(Context context) {
    this(context, null);
  }

  public void setImageDrawable(Drawable drawable) {
    // setCompoundDrawables draws using the drawable's existing bounds, so the caller must set
    // bounds first or the icon will not show.
    setCompoundDrawables(null, drawable, null, null);
    setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.app_icon_padding));
  }

  public void applyFromApplicationInfo(ShareSheetView.ActivityInfo info, int dimen, PressedCallback callback) {
    mPressedCallback = callback;

    Resources res = getContext().getResources();

    Drawable icon = info.icon;
    if (icon == null) {
      icon = info.resolveInfo.loadIcon(getContext().getPackageManager());
    }

    int iconSize = res.getDimensionPixelSize(dimen);
    // Square bounds are required here for the same reason: setCompoundDrawables does not measure
    // the drawable itself.
    icon.setBounds(0, 0, iconSize, iconSize);
    setCompoundDrawables(null, icon, null, null);
    setCompoundDrawablePadding(res.getDimensionPixelSize(R.dimen.app_icon_padding));
    setText(info.label);
    // The entry can later be read back from the view with getTag.
    setTag(info);
  }
}
