/*
 * Drives MainActivity under Robolectric and plays its web page: tests call the bridge object the
 * activity registered on its WebView, send scanner broadcasts and key events, and then check what
 * the activity evaluated back into the page, what it logged, what it started and which PNGs the
 * printer SDK wrote under the files dir. The helpers share the controller, activity and
 * ShadowWebView that start builds fresh before each test. Most helpers idle the main looper so
 * posted work runs before assertions. Print tests send setOnPrint first and then wait with await,
 * because the print result reaches the page only later.
 */
package com.uc.pdademo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.NetworkOnMainThreadException;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

/** Starts MainActivity as Android does and plays the web page's part through PDAJsBridge. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

  private ActivityController<MainActivity> controller;
  private MainActivity activity;
  private WebView webView;
  /**
   * Shadow of webView, read for the registered bridge, the clients and listeners, and the last URL
   * and JavaScript the activity handed the view.
   */
  private ShadowWebView web;

  @Before
  public void start() {
    // setup runs the whole create, start and resume sequence, so the WebView, scanner receiver and
    // printer connection exist before any test body runs.
    controller = Robolectric.buildActivity(MainActivity.class).setup();
    activity = controller.get();
    webView = activity.findViewById(R.id.webview);
    web = shadowOf(webView);
  }

  @After
  public void stop() {
    // Some tests destroy the activity themselves, so only one still alive is destroyed here;
    // destroying also unregisters the receiver between tests.
    if (!controller.get().isDestroyed()) controller.destroy();
  }

  /** Calls the bridge object that the app registered, as the page does; ' stands for ". */
  private void send(String command) throws Exception {
    Object bridge = web.getJavascriptInterface("PDAJsBridge");
    // The bridge is reached only through the object the view holds, so the method is found by name
    // and signature and called reflectively; setAccessible lets the call through even if that
    // object's class is not public.
    Method m = bridge.getClass().getMethod("SendControlCommand", String.class);
    m.setAccessible(true);
    // Single quotes become double quotes, so {'name':'version'} arrives as {"name":"version"}.
    m.invoke(bridge, command.replace('\'', '"'));
    // Idling lets anything the command posts to the main thread run before the caller asserts.
    idle();
  }

  private void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Whether the last JavaScript that the app evaluated hands the page this command. */
  private boolean paged(String name, String data) {
    // Only the most recent evaluated script is checked, so a later page call hides an earlier one;
    // paged("version", "1.0.6") looks for exactly
    // window.ReceiveControlCommand({"name":"version","data":"1.0.6"}).
    String js = web.getLastEvaluatedJavascript();
    return js != null && js.contains("window.ReceiveControlCommand({\"name\":\"" + name
        + "\",\"data\":\"" + data + "\"})");
  }

  private void await(BooleanSupplier done) throws InterruptedException {
    // Polls up to 1000 times at 10 ms, about ten seconds, idling each round so results posted from
    // another thread get delivered.
    for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
      Thread.sleep(10);
      idle();
    }
    // Checked once more so a condition that never came true fails with this message.
    assertTrue("timed out", done.getAsBoolean());
  }

  private boolean logged(String text) {
    // Matches by substring against every message logged so far in this test.
    return ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains(text));
  }

  private void scan(String code) {
    // Sends what the scanner sends: action com.uc.scanner.result with the code in the string
    // extra.
    activity.sendBroadcast(new Intent("com.uc.scanner.result").putExtra("string", code));
    idle();
  }

  private boolean stays(String url) {
    // shouldOverrideUrlLoading returns false when the WebView loads the URL itself, so stays is
    // its negation.
    return !web.getWebViewClient().shouldOverrideUrlLoading(webView, url);
  }

  /** The newest job that the printer stand-in kept, as printer/jobN-item.png. */
  private int lastJob() {
    // Names look like job12-0.png: substring(3, indexOf('-')) takes 12, and the largest number is
    // the newest job; with nothing printed yet, list() gives null or getAsInt throws.
    return Arrays.stream(new File(activity.getFilesDir(), "printer").list())
        .mapToInt(n -> Integer.parseInt(n.substring(3, n.indexOf('-')))).max().getAsInt();
  }

  private Bitmap printed(int job, int item) throws IOException {
    byte[] png = Files.readAllBytes(
        new File(activity.getFilesDir(), "printer/job" + job + "-" + item + ".png").toPath());
    return BitmapFactory.decodeByteArray(png, 0, png.length);
  }

  private static boolean dark(Bitmap b, int left, int top, int right, int bottom) {
    for (int y = top; y < bottom; y++) {
      for (int x = left; x < right; x++) {
        // Looks at the half-open box [left,right) x [top,bottom); a pixel is dark when its red
        // channel is below 100, so black and antialiased text edges count while white (red 255)
        // and pure red do not.
        if (Color.red(b.getPixel(x, y)) < 100) return true;
      }
    }
    return false;
  }

  // ---- the jobs ----

  @Test
  public void startSetsUpTheWebViewAndHidesTheSplashWhenThePageHasLoaded() {
    assertTrue(webView.getSettings().getJavaScriptEnabled());
    // The user agent keeps the WebView default and appends the app name with version name and
    // code.
    assertTrue(webView.getSettings().getUserAgentString().endsWith(" CargoPDA/1.0.6(106)"));
    assertEquals("https://www.cargo.example/scan", web.getLastLoadedUrl());
    assertTrue(logged("Printer.connect msg=1"));
    assertTrue(shadowOf(activity.getApplication())
        .hasReceiverForIntent(new Intent("com.uc.scanner.result")));
    // Camera permission is requested as the activity starts.
    assertArrayEquals(new String[]{Manifest.permission.CAMERA},
        shadowOf(activity).getLastRequestedPermission().requestedPermissions);

    View splash = activity.findViewById(R.id.splash);
    assertEquals(View.VISIBLE, splash.getVisibility());
    web.getWebViewClient().onPageFinished(webView, "https://www.cargo.example/scan");
    // The splash is hidden only after a short delay following onPageFinished; 400 ms of looper
    // time covers it.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    assertEquals(View.GONE, splash.getVisibility());
  }

  @Test
  public void navigationKeepsTheSiteInsideAndSendsTheRestOut() {
    assertTrue(stays("https://m.cargo.example/a"));
    assertFalse(stays("https://other.example/b"));
    // A host outside the site is not loaded in the WebView but opened through ACTION_VIEW.
    Intent out = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, out.getAction());
    assertEquals("https://other.example/b", out.getDataString());

    boolean[] cancelled = {false};
    // cancel is overridden to record the call; the test expects any SSL error to end the load.
    web.getWebViewClient().onReceivedSslError(webView, new SslErrorHandler() {
      @Override public void cancel() { cancelled[0] = true; }
    }, new SslError(SslError.SSL_UNTRUSTED, (SslCertificate) null, "https://x.cargo.example"));
    assertTrue(cancelled[0]);

    // Downloads are handed to another app too, with the download URL as the data.
    web.getDownloadListener().onDownloadStart("https://www.cargo.example/f.pdf", "", "", "", 1);
    out = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_VIEW, out.getAction());
    assertEquals("https://www.cargo.example/f.pdf", out.getDataString());
  }

  @Test
  public void scanReachesThePageAfterSetOnScan() throws Exception {
    // Scans reach the page only after it has asked with setOnScan.
    send("{'name':'setOnScan'}");
    scan("PKG-0042");
    assertTrue(paged("onScan", "PKG-0042"));
  }

  @Test
  public void printBmpLabelDrawsEveryLayerOnOneLabel() throws Exception {
    Bitmap red = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
    red.eraseColor(Color.RED);
    ByteArrayOutputStream png = new ByteArrayOutputStream();
    red.compress(Bitmap.CompressFormat.PNG, 100, png);
    // An 8x8 solid red PNG sent as a data URL, so the image layer can be found on the label by its
    // exact colour.
    String image = "data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);

    send("{'name':'setOnPrint'}");
    // Layers use printType 0 text at x,y, 1 barcode, 2 QR code and 3 image, on a 300x200 label.
    send("{'name':'printBmpLabel','width':300,'height':200,'data':["
        + "{'printType':0,'text':'BOX 7','x':10,'y':5},"
        + "{'printType':1,'text':'123456','top':40,'desiredHeight':50},"
        + "{'printType':2,'text':'QR','top':100,'desiredWidth':90,'desiredHeight':90},"
        + "{'printType':3,'text':'" + image + "','left':200,'top':100}]}");
    // Data 0 is the printer's result code for a printed job.
    await(() -> paged("onPrint", "0"));

    Bitmap label = printed(lastJob(), 0);
    assertEquals(300, label.getWidth());
    assertEquals(200, label.getHeight());
    // Text at (10,5) darkens the box just right of and below that point, while the rest of the
    // same strip stays white.
    assertTrue("text", dark(label, 10, 5, 100, 35));
    assertFalse(dark(label, 100, 0, 300, 35));
    assertTrue("barcode", dark(label, 0, 40, 300, 90));
    assertTrue("qr", dark(label, 0, 100, 90, 190));
    // The image's corner lands at (200,100), so (204,104) lies inside the 8x8 square and must be
    // exactly red.
    assertEquals(Color.RED, label.getPixel(204, 104));
  }

  @Test
  public void printMixPrintsItsItemsInOrderAsOneJob() throws Exception {
    send("{'name':'setOnPrint'}");
    send("{'name':'printMix','data':[{'printType':0,'text':'Dock 4'},"
        + "{'printType':1,'text':'123456','desiredWidth':200,'desiredHeight':50},"
        + "{'printType':2,'text':'QR','width':120,'height':120,'desiredWidth':300}]}");
    await(() -> paged("onPrint", "0"));

    int job = lastJob();
    // Text items are not drawn to a PNG; the printer only logs them, here with the size 12 and
    // align 0 that the activity supplies when none are given.
    assertTrue(logged("job " + job + " item 0 text (size 12, align 0): Dock 4"));
    // The barcode bitmap takes exactly the desired 200x50.
    assertEquals(200, printed(job, 1).getWidth());
    assertEquals(50, printed(job, 1).getHeight());
    // width/height win over desiredWidth/desiredHeight.
    assertEquals(120, printed(job, 2).getWidth());
  }

  @Test
  public void checkBlackCalibratesAndMovePaperIsAccepted() throws Exception {
    send("{'name':'checkBlack'}");
    // checkBlack ends in prepareToPrintLabel, which logs the calibration line; await covers it
    // being run off the main thread.
    await(() -> logged("calibrating the label paper"));
    send("{'name':'movePaper'}");
    // movePaper is only checked not to be logged as an unknown command.
    assertFalse(logged("未知命令"));
  }

  @Test
  public void versionAnswersTheVersionName() throws Exception {
    send("{'name':'version'}");
    assertTrue(paged("version", "1.0.6"));
  }

  private void pressBack() {
    // Both down and up are dispatched, as a real key press would be.
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    idle();
  }

  @Test
  public void backGoesToThePageWhenAskedElseBackInTheWebViewOrOut() throws Exception {
    // Without page interception, back goes back in WebView history when there is history.
    web.setCanGoBack(true);
    pressBack();
    assertEquals(1, web.getGoBackInvocations());

    // Data 1 turns interception on: the page gets onBack true and history is left alone, still one
    // goBack.
    send("{'name':'setOnBack','data':'1'}");
    pressBack();
    assertTrue(paged("onBack", "true"));
    assertEquals(1, web.getGoBackInvocations());

    // Empty data turns the interception off again.
    send("{'name':'setOnBack','data':''}");
    web.setCanGoBack(false);
    pressBack();
    // With interception off and no history, back finishes the activity.
    assertTrue(activity.isFinishing());
  }

  @Test
  public void finishClosesTheActivity() throws Exception {
    send("{'name':'finish'}");
    assertTrue(activity.isFinishing());
  }

  /** Shows the chooser as an {@code <input type="file">} does; [EMPTY] until it is answered. */
  private Uri[][] chooseFile() {
    // Starts as {{Uri.EMPTY}} so a null answer can be told from no answer yet; the callback
    // replaces answer[0] with whatever array the activity returns.
    Uri[][] answer = {{Uri.EMPTY}};
    ValueCallback<Uri[]> callback = uris -> answer[0] = uris;
    // Returning true means the activity keeps the callback and will answer it.
    assertTrue(web.getWebChromeClient().onShowFileChooser(webView, callback,
        new WebChromeClient.FileChooserParams() {
          @Override public int getMode() { return MODE_OPEN; }
          @Override public String[] getAcceptTypes() { return new String[]{"image/*"}; }
          @Override public boolean isCaptureEnabled() { return false; }
          @Override public CharSequence getTitle() { return null; }
          @Override public String getFilenameHint() { return null; }
          @Override public Intent createIntent() {
            return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
          }
        }));
    return answer;
  }

  // One test only: FileProvider keeps the first external files dir that it sees for the whole run.
  @Test
  public void fileChooserHandsBackThePickTheCapturedPhotoOrNull() {
    Uri[][] picked = chooseFile();
    Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
    // The chooser carries the camera as its first initial intent, with an output URI from the
    // app's FileProvider under captures/.
    Intent camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
    Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
    assertEquals("com.cargo.pda.fileprovider", photo.getAuthority());
    assertTrue(photo.getPath().contains("/captures/cap_"));
    Uri doc = Uri.parse("content://docs/1");
    // A result with a data URI hands back that URI alone.
    shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(doc));
    assertArrayEquals(new Uri[]{doc}, picked[0]);

    Uri[][] captured = chooseFile();
    chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
    camera = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
    // RESULT_OK without a data intent means the camera was used, so the photo's output URI is
    // returned.
    shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
    assertArrayEquals(new Uri[]{camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)}, captured[0]);

    Uri[][] cancelled = chooseFile();
    chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
    // Cancelling answers the page with null rather than leaving the callback pending.
    shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
    assertNull(cancelled[0]);
  }

  @Test
  public void webPermissionRequestsAreGranted() {
    String[] asked = {PermissionRequest.RESOURCE_VIDEO_CAPTURE};
    String[][] granted = {null};
    web.getWebChromeClient().onPermissionRequest(new PermissionRequest() {
      @Override public Uri getOrigin() { return Uri.parse("https://www.cargo.example"); }
      @Override public String[] getResources() { return asked; }
      @Override public void grant(String[] resources) { granted[0] = resources; }
      @Override public void deny() { }
    });
    // Idling covers a grant posted to the main thread; the resources come back unchanged.
    idle();
    assertArrayEquals(asked, granted[0]);
  }

  @Test
  public void crashIsPostedToTheClientLogThenThePreviousHandlerRuns() throws Exception {
    // A server on this machine takes the client log's host; any other https fails.
    HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
    // Each request becomes one line of method, URI and body, so one assertion sees all three.
    BlockingQueue<String> posts = new LinkedBlockingQueue<>();
    server.createContext("/", exchange -> {
      posts.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
          + new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
      // 204 with length -1 sends no body.
      exchange.sendResponseHeaders(204, -1);
      exchange.close();
    });
    server.start();
    // Every https URL goes through this handler while other protocols fall back to the JDK; a JVM
    // accepts this factory only once.
    URL.setURLStreamHandlerFactory(protocol -> !"https".equals(protocol) ? null : new URLStreamHandler() {
      @Override
      protected URLConnection openConnection(URL u) throws IOException {
        if (!"www.cargo.example".equals(u.getHost())) throw new IOException("no network in tests");
        // As on a device, the network may not be used from the main thread.
        if (Looper.getMainLooper().isCurrentThread()) throw new NetworkOnMainThreadException();
        // Requests to the site go to the local server over plain http, keeping the path and query
        // from getFile.
        return new URL("http", server.getAddress().getHostString(), server.getAddress().getPort(),
            u.getFile()).openConnection();
      }
    });
    Throwable[] previous = {null};
    Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
    try {
      // Set before the activity starts again, so this handler is the one the activity's crash
      // handler finds and chains to.
      Thread.setDefaultUncaughtExceptionHandler((t, e) -> previous[0] = e);
      controller.destroy();
      // Destroying, creating and recreating starts the activity more than once, so a crash handler
      // installed on each start must still report once.
      controller = Robolectric.buildActivity(MainActivity.class).setup().recreate(); // a rotation
      RuntimeException crash = new IllegalStateException("belt \"B\" jammed");
      // Calls whatever default handler the activity left installed, with quotes in the message to
      // check JSON escaping.
      Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

      // Waits up to five seconds because the report is posted from another thread.
      String post = posts.poll(5, TimeUnit.SECONDS);
      assertTrue(post, post.startsWith("POST /api/pda/client-log {"));
      // The JSON body begins at the first brace after the path.
      JSONObject report = new JSONObject(post.substring(post.indexOf('{')));
      assertEquals("native_crash", report.getString("level"));
      assertEquals("native", report.getString("source"));
      assertEquals("1.0.6", report.getString("appVersion"));
      assertTrue(report.getString("message").startsWith(
          "java.lang.IllegalStateException: belt \"B\" jammed\n  at com.uc.pdademo.MainActivityTest."));
      assertEquals(crash, previous[0]);
      // poll without a timeout returns null at once when nothing more is queued.
      assertNull("posted once, not once per recreated activity", posts.poll());
    } finally {
      // Restores the JVM-wide handler and stops the server even when an assertion fails.
      Thread.setDefaultUncaughtExceptionHandler(before);
      server.stop(0);
    }
  }

  @Test
  public void destroyUnregistersTheScannerAndStopsPrinting() throws Exception {
    // Runs the full teardown path, not just destroy.
    controller.pause().stop().destroy();
    assertFalse(shadowOf(activity.getApplication())
        .hasReceiverForIntent(new Intent("com.uc.scanner.result")));
    // After destroy, the print executor refuses work and the activity logs the
    // RejectedExecutionException.
    send("{'name':'printMix','data':[]}");
    assertTrue(ShadowLog.getLogs().stream()
        .anyMatch(l -> l.throwable instanceof RejectedExecutionException));
  }

  // ---- the rules the jobs rest on ----

  @Test
  public void onlyCargoExampleAndItsSubdomainsStayInTheWebView() {
    // The bare domain stays; a host that only ends in the same letters, or carries the domain as
    // the leading labels of another domain, is sent out.
    assertTrue(stays("https://cargo.example/"));
    assertFalse(stays("https://evilcargo.example/"));
    assertFalse(stays("https://cargo.example.evil.test/"));
  }

  @Test
  public void splashHidesAfterEightSecondsWithoutAPage() {
    View splash = activity.findViewById(R.id.splash);
    // Without onPageFinished the splash is visible at 7.9 s and gone by 8.4 s, so the fallback
    // fires at about eight seconds.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7900));
    assertEquals(View.VISIBLE, splash.getVisibility());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    assertEquals(View.GONE, splash.getVisibility());
  }

  @Test
  public void scansBeforeSetOnScanOrEmptyReachNothingAndTextIsEscaped() throws Exception {
    scan("EARLY");
    send("{'name':'setOnScan'}");
    scan("");
    // The early scan and the empty scan evaluate nothing at all, so the last script is still null.
    assertNull(web.getLastEvaluatedJavascript());
    scan("a\"b\\c\r\nd");
    // Escaping trace: a"b\c CR LF d arrives as a\"b\\c\nd, so the quote and backslash are escaped,
    // CR is dropped and LF becomes backslash n.
    assertTrue(paged("onScan", "a\\\"b\\\\c\\nd"));
  }

  @Test
  public void printBmpLabelUsesItsDefaultsAndSkipsBadLayers() throws Exception {
    send("{'name':'setOnPrint'}");
    // Only the last layer is good: a string, an unknown printType and an image layer the test
    // expects to be skipped come first.
    send("{'name':'printBmpLabel','data':['not an object',{'printType':9},"
        + "{'printType':3,'text':'data:image/png;base64,AAAA'},"
        + "{'printType':0,'text':'KEEP','x':0,'y':0}]}");
    await(() -> paged("onPrint", "0"));
    Bitmap label = printed(lastJob(), 0);
    // With no width or height given, the label is 384x280.
    assertEquals(384, label.getWidth());
    assertEquals(280, label.getHeight());
    assertTrue(dark(label, 0, 0, 100, 30));
    assertTrue(logged("未知 printType: 9"));
  }

  @Test
  public void aFailedPrintGivesPrintFailed() throws Exception {
    send("{'name':'setOnPrint'}");
    // Width 0 leaves the label bitmap impossible to create, so the page is told PRINT_FAILED
    // instead of a result code.
    send("{'name':'printBmpLabel','width':0}");
    await(() -> paged("onPrint", "PRINT_FAILED"));
  }

  @Test
  public void unknownCommandsAndMalformedJsonAreLoggedAndIgnored() throws Exception {
    send("{'name':'selfDestruct'}");
    send("not json");
    assertTrue(logged("未知命令: selfDestruct"));
    assertTrue(logged("SendControlCommand 解析失败"));
    // Both inputs are only logged; nothing is evaluated into the page.
    assertNull(web.getLastEvaluatedJavascript());
  }
}
