/*
 * Crops a full-resolution bitmap to the area a CropView currently shows in its viewport, for use
 * as an Rx map step. At call time it reads the view's preview bitmap, zoom scale, viewport size
 * and image position. It converts these from view pixels to full-image pixels and draws the full
 * bitmap, shifted by the result, onto a new bitmap sized to the viewport.
 */
package com.tornelix.fragment.functions;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.support.annotation.NonNull;

import com.lyft.android.scissors.CropView;
import com.google.common.base.Preconditions;

import rx.functions.Func1;

public class CropImageFunc implements Func1<Bitmap, Bitmap> {

  private final CropView cropView;

  public static CropImageFunc crop(@NonNull CropView cropView) {
    return new CropImageFunc(cropView);
  }

  public CropImageFunc(@NonNull CropView cropView) {
    Preconditions.checkNotNull(cropView, "cropView == null");
    this.cropView = cropView;
  }

  @Override
  public Bitmap call(Bitmap fullBitmap) {
    Bitmap croppedBitmap;
    Bitmap previewBitmap = cropView.getImageBitmap();
    // With no preview bitmap loaded there is no crop state to map, so the result is null instead
    // of a bitmap.
    if (previewBitmap == null) {
      croppedBitmap = null;
    } else {
      float scale = cropView.getScale();
      int viewWidth = cropView.getViewportWidth();
      int viewHeight = cropView.getViewportHeight();
      int viewX = (cropView.getWidth() - viewWidth) / 2;
      int viewY = (cropView.getHeight() - viewHeight) / 2;

      int fullImageWidth = fullBitmap.getWidth();
      int fullImageHeight = fullBitmap.getHeight();
      // This is the ratio of full-image pixels to on-screen pixels: a full width of 2000 over a
      // preview width of 500 at scale 2 gives 2000 / 1000 = 2.
      float scaleX = (float) fullImageWidth / (previewBitmap.getWidth() * scale);
      float scaleY = (float) fullImageHeight / (previewBitmap.getHeight() * scale);

      float positionX = cropView.getPositionX();
      float positionY = cropView.getPositionY();

      Bitmap.Config bitmapConfig = fullBitmap.getConfig();
      // getConfig can return null for some bitmaps, and createBitmap needs a config.
      if (bitmapConfig == null) {
        bitmapConfig = Bitmap.Config.ARGB_8888;
      }

      int outWidth = (int) (viewWidth * scaleX);
      int outHeight = (int) (viewHeight * scaleY);
      croppedBitmap = Bitmap.createBitmap(outWidth, outHeight, bitmapConfig);
      Canvas canvas = new Canvas(croppedBitmap);

      // Positions are made relative to the viewport's top-left and then scaled; position 200 in a
      // view 400 wide with a 300 viewport gives (200 - 50) * 2 = 300 output pixels.
      positionX -= viewX;
      positionY -= viewY;

      positionX *= scaleX;
      positionY *= scaleY;

      Matrix matrix = new Matrix();
      // Centring the full image on the origin first, then moving it by the scaled position, puts
      // the image center at that position in the output.
      matrix.postTranslate(-fullImageWidth / 2f, -fullImageHeight / 2f);
      matrix.postTranslate(positionX, positionY);

      canvas.drawBitmap(fullBitmap, matrix, new Paint());
    }
    return croppedBitmap;
  }
}
