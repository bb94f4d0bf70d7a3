/*
 * Turns a JSON print request into printer jobs. printBmpLabel paints each entry of the "data"
 * array onto one canvas at absolute coordinates and prints the single resulting bitmap. printMix
 * instead appends text and code bitmaps to a MixedData in array order. Both read printType per
 * entry, skip entries that are not JSON objects, and return "PRINT_OK" once Printer.print returns;
 * exceptions are not caught here and reach the caller. decodeDataUrl serves only the image case of
 * printBmpLabel.
 */
package com.uc.pdademo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.SystemClock;
import android.util.Base64;
import android.util.Log;

import com.uc.pdasdk.print.BitmapData;
import com.uc.pdasdk.print.MixedData;
import com.uc.pdasdk.print.Printer;
import com.uc.pdasdk.print.TextData;
import com.uc.pdasdk.utils.AbsoluteLayoutBitmap;
import com.uc.pdasdk.utils.BarcodeCreater;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 标签打印（printBmpLabel / printMix）的图像合成引擎。
 *
 * <p>把网页发来的声明式 JSON，用 SDK 的图像工具
 * （{@link AbsoluteLayoutBitmap} 画文本/图片、{@link BarcodeCreater} 画条码）
 * 合成位图，再交 Printer 送打印头。
 *
 * <p>printType：0 文本，1 条形码，2 二维码，3 DataURL 图片。
 */
final class LabelComposer {

  private static final String TAG = "CargoPda";

  private LabelComposer() {
  }

  /** printBmpLabel：按绝对坐标图层合成位图标签后打印。 */
  static String printBmpLabel(Context ctx, JSONObject o) {
    // The canvas size is fixed from these values before any layer is read; without the keys it is
    // 384 by 280.
    int w = o.optInt("width", 384);
    int h = o.optInt("height", 280);
    int concentration = o.optInt("concentration", 18);
    JSONArray data = o.optJSONArray("data");

    AbsoluteLayoutBitmap canvas = new AbsoluteLayoutBitmap(w, h);
    if (data != null) {
      for (int i = 0; i < data.length(); i++) {
        JSONObject e = data.optJSONObject(i);
        if (e == null) continue;
        int printType = e.optInt("printType", 0);
        String text = e.optString("text", "");
        switch (printType) {
          case 0: { // 文本
            // Text layers position with the keys "x" and "y", while the code and image layers
            // below use "left" and "top".
            canvas.addText(text, e.optInt("textSize", 24),
                e.optInt("x", 0), e.optInt("y", 0));
            break;
          }
          case 1: { // 条形码
            // A barcode defaults to the full canvas width, for example 384 wide and 60 high when
            // no size keys are sent.
            int dw = e.optInt("desiredWidth", w);
            int dh = e.optInt("desiredHeight", 60);
            boolean showText = e.optBoolean("displayCode", false);
            int x = e.optInt("left", 0);
            int y = e.optInt("top", 0);
            // The last argument selects the code kind: 1 for a barcode here and 2 for a QR code
            // below. A null bitmap simply leaves the layer out.
            Bitmap bc = BarcodeCreater.createBarcode(ctx, text, dw, dh, showText, 1);
            if (bc != null) canvas.addBmp(bc, x, y);
            break;
          }
          case 2: { // 二维码
            int dw = e.optInt("desiredWidth", 140);
            int dh = e.optInt("desiredHeight", 140);
            boolean showText = e.optBoolean("displayCode", false);
            int x = e.optInt("left", 0);
            int y = e.optInt("top", 0);
            Bitmap qr = BarcodeCreater.createBarcode(ctx, text, dw, dh, showText, 2);
            if (qr != null) canvas.addBmp(qr, x, y);
            break;
          }
          case 3: { // 网页内的 DataURL 图片
            Bitmap img = decodeDataUrl(text);
            if (img != null) {
              int x = e.optInt("left", 0);
              int y = e.optInt("top", 0);
              canvas.addBmp(img, x, y);
            }
            break;
          }
          default:
            // An unknown type is logged and skipped, and the canvas is still printed.
            Log.w(TAG, "未知 printType: " + printType);
        }
      }
    }

    Bitmap out = canvas.getBitmap();
    // Printing happens even when "data" is missing or empty, which yields a blank canvas of the
    // requested size.
    Printer.print(new BitmapData(out, concentration, 0), 16,
        "示例箱标 " + SystemClock.uptimeMillis(), true);
    return "PRINT_OK";
  }

  /** printMix：按顺序组装文本/二维码/条码图层后打印。 */
  static String printMix(Context ctx, JSONObject o) {
    int concentration = o.optInt("concentration", 15);
    JSONArray data = o.optJSONArray("data");

    MixedData mixed = new MixedData();

    if (data != null) {
      for (int i = 0; i < data.length(); i++) {
        JSONObject e = data.optJSONObject(i);
        if (e == null) continue;
        int printType = e.optInt("printType", 0);
        String text = e.optString("text", "");

        // printType 3 and any other value add nothing in this mode.
        if (printType == 0) {
          int align = e.optInt("align", 0);
          // Only "align" is read; the text size is fixed at 12.
          mixed.add(new TextData(text, 12, align, 0, false, false, false, false));
        } else if (printType == 1 || printType == 2) {
          // "width" wins over "desiredWidth". With neither key, a QR code is 300 by 300 and a
          // barcode is 300 by 60.
          int dw = e.optInt("width", e.optInt("desiredWidth", 300));
          int dh = e.optInt("height", e.optInt("desiredHeight", printType == 2 ? 300 : 60));
          boolean showText = e.optBoolean("displayCode", false);
          Bitmap bmp = BarcodeCreater.createBarcode(ctx, text, dw, dh, showText, printType);
          if (bmp != null) {
            mixed.add(new BitmapData(bmp, concentration, true));
          }
        }
      }
    }

    Printer.print(mixed, 8, 80, "示例混合打印 " + SystemClock.uptimeMillis(), true);
    return "PRINT_OK";
  }

  /** 把 {@code data:image/...;base64,xxx} 解码成 Bitmap。 */
  private static Bitmap decodeDataUrl(String dataUrl) {
    try {
      // Only the part after the first comma is decoded, so "data:image/png;base64,AAAA" yields
      // "AAAA". A string without a comma is decoded whole.
      int comma = dataUrl.indexOf(',');
      String b64 = comma >= 0 ? dataUrl.substring(comma + 1) : dataUrl;
      byte[] bytes = Base64.decode(b64, Base64.DEFAULT);
      // Non-image bytes give null rather than an exception. Base64 errors are caught and also
      // return null, and the caller skips the layer.
      return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    } catch (Exception e) {
      Log.e(TAG, "图片解码失败", e);
      return null;
    }
  }
}
