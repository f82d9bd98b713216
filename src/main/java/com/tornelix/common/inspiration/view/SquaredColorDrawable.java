package com.tornelix.common.inspiration.view;

import android.graphics.drawable.ColorDrawable;

/**
 * A plain colour that reports a fixed intrinsic size, so a placeholder takes the size of the image
 * that will replace it.
 */
public class SquaredColorDrawable extends ColorDrawable {

  private final int width;
  private final int height;

  public SquaredColorDrawable(int color, int width, int height) {
    super(color);
    this.width = width;
    this.height = height;
  }

  @Override
  public int getIntrinsicWidth() {
    return width;
  }

  @Override
  public int getIntrinsicHeight() {
    return height;
  }
}
