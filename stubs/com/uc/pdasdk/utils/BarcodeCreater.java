// Stand-in for the PDA's SDK (the vendor's com.uc.pdasdk can't be had here): barcodes made with
// ZXing, format 1 a CODE_128 barcode and format 2 a QR code.
package com.uc.pdasdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

public final class BarcodeCreater {

  private BarcodeCreater() {
  }

  /** Returns null when the text can't be encoded in that format, an empty text say. */
  public static Bitmap createBarcode(Context context, String text, int width, int height,
                                     boolean displayCode, int format) {
    BitMatrix matrix;
    try {
      matrix = new MultiFormatWriter().encode(text,
          format == 2 ? BarcodeFormat.QR_CODE : BarcodeFormat.CODE_128, width, height);
    } catch (Exception e) {
      return null;
    }
    int w = matrix.getWidth();
    int h = matrix.getHeight();
    int[] pixels = new int[w * h];
    for (int y = 0; y < h; y++) {
      for (int x = 0; x < w; x++) {
        pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
      }
    }
    Bitmap code = Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    if (!displayCode) return code;
    // The text stands centred under the code.
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    paint.setColor(Color.BLACK);
    paint.setTextSize(20);
    paint.setTextAlign(Paint.Align.CENTER);
    int textHeight = (int) Math.ceil(paint.descent() - paint.ascent());
    Bitmap out = Bitmap.createBitmap(w, h + textHeight, Bitmap.Config.ARGB_8888);
    out.eraseColor(Color.WHITE);
    Canvas canvas = new Canvas(out);
    canvas.drawBitmap(code, 0, 0, null);
    canvas.drawText(text, w / 2f, h - paint.ascent(), paint);
    return out;
  }
}
