package com.tornelix.fragment.util;

import android.graphics.Rect;

public class RectUtils {
  /**
   * Move rect by x and y
   *
   * @param r Rect to move
   * @param x Horizontal offset to move
   * @param y Vertical offset to move
   */
  public static void moveBy(Rect r, int x, int y) {
    r.left += x;
    r.right += x;
    r.top += y;
    r.bottom += y;
  }

  /**
   * Move rect so that its top left is x, y
   *
   * @param r Rect to move
   * @param x X coordinate to anchor left side
   * @param y Y coordinate to anchor top side
   */
  public static void moveTo(Rect r, int x, int y) {
    // Right is set before left because width() is computed from the current left and right.
    r.right = r.width() + x;
    r.left = x;
    // Bottom is set before top for the same reason: height() uses the current top and bottom.
    r.bottom = r.height() + y;
    r.top = y;
  }

  /**
   * Move rect so that its center is x, y
   *
   * @param r Rect to move
   * @param x X coordinate to center
   * @param y Y coordinate to center
   */
  public static void centerAt(Rect r, int x, int y) {
    int width = r.width();
    int height = r.height();
    // Odd sizes keep their size, one pixel more on the right or bottom: width 5 centered at 10
    // becomes left 8, right 13.
    r.left = x - width / 2;
    r.right = r.left + width;
    r.top = y - height / 2;
    r.bottom = r.top + height;
  }
}
