/*
 * Shows an application's icon above its title in a TextView. applyFromApplicationInfo fills it
 * from an AppInfo, keeps a press callback and tags the view with the AppInfo.
 */
package com.tornelix.common.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.tornelix.common.R;
import com.tornelix.common.model.AppInfo;

/**
 * Apply application icons in share list
 */
public class ShareViewIcon extends TextView {
  private static final float PRESS_ALPHA = 0.4f;
  private static final int SHADOW_LARGE_COLOR = 0xDD000000;
  private static final float SHADOW_LARGE_RADIUS = 4.0f;
  private static final float SHADOW_Y_OFFSET = 2.0f;
  private static final int SHADOW_SMALL_COLOR = 0xCC000000;
  private static final float SHADOW_SMALL_RADIUS = 1.75f;

  private Drawable mIcon;

  private PressedCallback mPressedCallback;
  private boolean mLockDrawableState = false;

  public interface PressedCallback {
    public void iconPressed(ShareViewIcon viewIcon);
  }

  public ShareViewIcon(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public ShareViewIcon(Context context) {
    this(context, null);
  }

  public ShareViewIcon(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  /**
   * size is a dimension resource id, resolved to pixels for both width and height, so the icon is
   * square.
   */
  public void applyFromApplicationInfo(AppInfo info, int size, PressedCallback callback) {
    mPressedCallback = callback;
    Resources resources = getContext().getResources();

    Drawable icon = info.getIconBitmap();
    // setCompoundDrawables draws with the bounds already set on the drawable, so they must be set
    // first.
    icon.setBounds(0, 0, resources.getDimensionPixelSize(size),
        resources.getDimensionPixelSize(size));
    setCompoundDrawables(null, icon, null, null);
    setCompoundDrawablePadding(resources.getDimensionPixelSize(R.dimen.app_icon_padding));
    setText(info.getTitle());
    // The AppInfo stays on the view as its tag, so code holding the view can read it back.
    setTag(info);
  }
}
