// Stand-in for the PDA's SDK (the vendor's com.uc.pdasdk can't be had here): a white label on
// which text and bitmaps are drawn at absolute positions.
package com.uc.pdasdk.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

public final class AbsoluteLayoutBitmap {
  private final Bitmap bitmap;
  private final Canvas canvas;

  public AbsoluteLayoutBitmap(int width, int height) {
    bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(Color.WHITE);
    canvas = new Canvas(bitmap);
  }

  /** Draws black text whose top left corner is at x, y. */
  public void addText(String text, int textSize, int x, int y) {
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setColor(Color.BLACK);
    paint.setTextSize(textSize);
    canvas.drawText(text, x, y - paint.ascent(), paint);
  }

  public void addBmp(Bitmap bmp, int x, int y) {
    canvas.drawBitmap(bmp, x, y, null);
  }

  public Bitmap getBitmap() {
    return bitmap;
  }
}
