// Stand-in for the PDA's SDK (the vendor's com.uc.pdasdk can't be had here). Printer is the
// device, and there is no print head: each job is kept where a person can see it, every bitmap as
// a PNG under the app's files dir printer/ and a log line for the job and for each text item.
// The job's result goes to the listener given to connect.
package com.uc.pdasdk.print;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

public final class Printer {

  /** What the connect Handler is sent once the printer is connected. */
  private static final int CONNECTED = 1;

  private static final String TAG = "Printer";

  /** Hears how each job ended. */
  public interface ResultListener {
    /** result is 0 when the job was printed and -1 when it failed; source is the job's name. */
    void onResult(int result, String msg, String source);
  }

  private static Context context;
  private static ResultListener listener;
  private static int jobs;

  private Printer() {
  }

  public static void connect(Context ctx, Handler handler, ResultListener resultListener) {
    context = ctx.getApplicationContext();
    listener = resultListener;
    handler.sendEmptyMessage(CONNECTED);
  }

  public static void print(BitmapData data, int speed, String name, boolean label) {
    MixedData job = new MixedData();
    job.add(data);
    print(job, speed, 0, name, label);
  }

  public static synchronized void print(MixedData data, int speed, int gap, String name,
                                        boolean label) {
    int job = ++jobs;
    Log.i(TAG, "job " + job + " '" + name + "': " + data.size() + " items, speed " + speed
        + ", gap " + gap + (label ? ", label" : ""));
    File dir = new File(context.getFilesDir(), "printer");
    dir.mkdirs();
    int result = 0;
    String msg = "printed";
    for (int i = 0; i < data.size(); i++) {
      Object item = data.get(i);
      if (item instanceof TextData) {
        TextData text = (TextData) item;
        Log.i(TAG, "job " + job + " item " + i + " text (size " + text.size + ", align "
            + text.align + "): " + text.text);
        continue;
      }
      BitmapData bmp = (BitmapData) item;
      File png = new File(dir, "job" + job + "-" + i + ".png");
      try (FileOutputStream out = new FileOutputStream(png)) {
        bmp.bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        Log.i(TAG, "job " + job + " item " + i + " bitmap (concentration " + bmp.concentration
            + "): " + png);
      } catch (Exception e) {
        result = -1;
        msg = "item " + i + ": " + e;
      }
    }
    ResultListener l = listener;
    if (l != null) l.onResult(result, msg, name);
  }

  public static void prepareToPrintLabel() {
    Log.i(TAG, "calibrating the label paper");
  }

  public static void close(Context ctx) {
    listener = null;
  }
}
