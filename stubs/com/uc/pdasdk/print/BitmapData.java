// Stand-in for the PDA's SDK (the vendor's com.uc.pdasdk can't be had here): a bitmap to print
// at a concentration (darkness).
package com.uc.pdasdk.print;

import android.graphics.Bitmap;

public final class BitmapData {
  final Bitmap bitmap;
  final int concentration;

  public BitmapData(Bitmap bitmap, int concentration, int left) {
    this.bitmap = bitmap;
    this.concentration = concentration;
  }

  public BitmapData(Bitmap bitmap, int concentration, boolean center) {
    this(bitmap, concentration, 0);
  }
}
