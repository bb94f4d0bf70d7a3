package com.uc.pdademo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.uc.pdasdk.print.Printer;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * PDA 应用的<b>唯一</b> Activity。
 *
 * <p>职责：
 * <ol>
 *   <li>承载一个 {@link WebView}，加载 {@value #HOME_URL}；</li>
 *   <li>注册 PDAJsBridge（{@code @JavascriptInterface}）让网页调函数；</li>
 *   <li>注册 {@code com.uc.scanner.result} 广播把扫码数据通过
 *       {@code onScan} 回调网页；</li>
 *   <li>集成打印 SDK 实现打印能力。</li>
 * </ol>
 *
 * <h3>JS ↔ Native 命令映射（全部基于 {@code SendControlCommand(json)} /
 * {@code window.ReceiveControlCommand(json)}）</h3>
 * <table>
 *   <tr><td>name</td><td>方向</td><td>处理</td></tr>
 *   <tr><td>setOnScan</td><td>JS→Native</td><td>把后续扫码广播回调到 onScan</td></tr>
 *   <tr><td>setOnPrint</td><td>JS→Native</td><td>把打印结果回调到 onPrint</td></tr>
 *   <tr><td>setOnBack</td><td>JS→Native</td><td>拦截物理返回转给 onBack</td></tr>
 *   <tr><td>printBmpLabel</td><td>JS→Native</td><td>合成位图后打印</td></tr>
 *   <tr><td>printMix</td><td>JS→Native</td><td>按顺序组装图层后打印</td></tr>
 *   <tr><td>movePaper</td><td>JS→Native</td><td>忽略，不做处理</td></tr>
 *   <tr><td>checkBlack</td><td>JS→Native</td><td>校准走纸</td></tr>
 *   <tr><td>version</td><td>JS→Native</td><td>回传当前 versionName</td></tr>
 *   <tr><td>finish</td><td>JS→Native</td><td>关闭 Activity</td></tr>
 *   <tr><td>onScan</td><td>Native→JS</td><td>{@code {name:'onScan', data:'<条码文本>'}}</td></tr>
 *   <tr><td>onPrint</td><td>Native→JS</td><td>{@code {name:'onPrint', data:'<打印结果|PRINT_FAILED>'}}</td></tr>
 *   <tr><td>onBack</td><td>Native→JS</td><td>{@code {name:'onBack', data:'true|false'}}</td></tr>
 * </table>
 *
 * <h3>线程模型</h3>
 * 对 JS 的回调统一经 {@link #callWeb} 投递到 {@link #ui} Handler；打印任务走单线程
 * {@link #printExec}，避免阻塞主线程。
 */
public class MainActivity extends AppCompatActivity {

  private static final String TAG = "CargoPda";

  /** 首屏加载的地址。 */
  private static final String HOME_URL = "https://www.cargo.example/scan";
  /**
   * Crash reports from installCrashReporter are posted to this endpoint.
   */
  private static final String CLIENT_LOG_URL = "https://www.cargo.example/api/pda/client-log";

  /** 允许留在 WebView 内的主机名（及其子域，下方 endsWith 统一匹配）。 */
  private static final String ALLOWED_HOST_SUFFIX = "cargo.example";

  /**
   * 动态权限请求码。
   *
   * <p>仅用于 {@link Build.VERSION_CODES#M M} 及以上系统的运行时权限申请，
   * 这里只处理 {@link android.Manifest.permission#CAMERA 相机}——
   * 网页调用 getUserMedia 时，Android 侧必须先拿到该权限。
   */
  private static final int REQ_PERMS = 1001;

  /**
   * {@code <input type="file">} / 拍照选择的 Activity 请求码。
   *
   * <p>配合 {@link WebChromeClient#onShowFileChooser} 与
   * {@link #onActivityResult(int, int, Intent)} 使用，用于区分回调来源。
   */
  private static final int REQ_FILE_CHOOSER = 1002;

  /** 扫码结果广播的 action。 */
  private static final String SCAN_ACTION = "com.uc.scanner.result";

  /** 扫码广播 Intent 携带条码字符串的 extra key。 */
  private static final String SCAN_EXTRA_STRING = "string";

  private WebView webView;
  private View splashView;
  /**
   * Only read and written on the main thread, because both onPageFinished and the delayed post run
   * there.
   */
  private boolean splashHidden = false;

  /** 主线程 Handler：UI 操作与对 JS 的回调都经此投递，保证线程安全。 */
  private final Handler ui = new Handler(Looper.getMainLooper());

  /** 单线程打印执行器：打印(含图像合成)较耗时，放子线程。 */
  private final ExecutorService printExec = Executors.newSingleThreadExecutor();

  /** setOnScan 开关：开启后扫码结果回调网页 onScan。 */
  private volatile boolean onScanEnabled = false;

  /** setOnPrint 开关：仅当网页想监听打印结果时才回调。 */
  private volatile boolean onPrintEnabled = false;

  /** setOnBack 开关：非空时物理返回转为回调网页由页面自行处理。 */
  private volatile String onBackName = null;

  /**
   * The crash reporter this activity installed, and the handler it replaced; onDestroy puts that
   * one back so a recreated activity doesn't stack reporters.
   */
  private Thread.UncaughtExceptionHandler crashReporter, prevCrashHandler;

  @SuppressLint("SetJavaScriptEnabled")
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Installed before the rest of setup so that crashes during onCreate are reported too.
    installCrashReporter(); // 全局未捕获异常上报
    setContentView(R.layout.activity_main); // 设置活动的布局文件
    getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); // 保持屏幕常亮

    splashView = findViewById(R.id.splash); // 启动页视图
    // 8 秒后兜底隐藏启动页，防止页面迟迟未加载完成时一直停留在启动页
    ui.postDelayed(() -> hideSplash(), 8000);

    // 6.0 及以上：CAMERA 需要运行时授权，启动时提前申请。
    requestRuntimePermissions();

    webView = findViewById(R.id.webview);
    WebSettings s = webView.getSettings();
    s.setJavaScriptEnabled(true);
    s.setDomStorageEnabled(true);
    s.setDatabaseEnabled(true);
    s.setLoadWithOverviewMode(true);
    s.setUseWideViewPort(true);
    // 允许无需用户手势自动播放视频/音频
    s.setMediaPlaybackRequiresUserGesture(false);
    // 禁止在安全（HTTPS）页面中混合加载 HTTP 资源
    s.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
    // 在 UA 中附带 App 版本，便于网页识别。
    s.setUserAgentString(s.getUserAgentString() + " CargoPDA/" + appVersionName() + "(" + appVersionCode() + ")");

    CookieManager cm = CookieManager.getInstance();
    cm.setAcceptCookie(true);
    cm.setAcceptThirdPartyCookies(webView, true);

    // 只允许在白名单域名内导航
    webView.setWebViewClient(new LockedWebViewClient());
    // 放行网页权限请求，并处理文件/拍照选择
    webView.setWebChromeClient(new ChooserChromeClient());
    // 注册前端调用 Native API 的桥梁，名称必须为 PDAJsBridge
    webView.addJavascriptInterface(new PdaBridge(), "PDAJsBridge");
    // 下载请求交给系统中的其它应用打开或下载。
    webView.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> {
      try {
        // The download URL goes to whichever app handles ACTION_VIEW. If none does, the failure is
        // only logged.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
      } catch (Exception e) {
        Log.e(TAG, "无法移交下载: " + url, e);
      }
    });

    webView.loadUrl(HOME_URL);

    // 连接打印 SDK，并监听打印结果
    Printer.connect(this, new Handler(Looper.getMainLooper()) {
      @Override
      public void handleMessage(Message msg) {
        Log.d(TAG, "Printer.connect msg=" + msg.what);
      }
    }, (result, msg, source) -> {
      // 仅当网页注册了 setOnPrint 才回调
      if (onPrintEnabled) {
        callWeb("onPrint", String.valueOf(result), true);
      }
    });

    // 注册扫码广播；扫码结果会发到这里
    registerReceiver(scanReceiver, new IntentFilter(SCAN_ACTION));
  }

  @Override
  protected void onPause() {
    super.onPause();
    // 离开前台时把 Cookie 刷盘，避免意外退出丢失登录态
    CookieManager.getInstance().flush();
  }

  @Override
  protected void onDestroy() {
    // Each call is wrapped so that a failure in one still lets the rest of onDestroy run.
    try { unregisterReceiver(scanReceiver); } catch (Exception ignored) {}
    try { Printer.close(this); } catch (Exception ignored) {}
    // Queued print jobs are dropped. A job already running stops only if it reacts to
    // interruption.
    printExec.shutdownNow(); // 线程池不再接收新任务并尝试中断后台线程
    if (Thread.getDefaultUncaughtExceptionHandler() == crashReporter) {
      Thread.setDefaultUncaughtExceptionHandler(prevCrashHandler);
    }
    super.onDestroy();
  }

  @Override
  public void onBackPressed() {
    // 若网页注册了 setOnBack，让网页自己决定如何返回；Native 只传「是否可回退」的提示
    if (onBackName != null) {
      // Native does no navigation here: the page receives "true" or "false" for canGoBack and must
      // decide itself, for example by sending finish.
      callWeb("onBack", String.valueOf(webView.canGoBack()), true);
      return;
    }
    if (webView.canGoBack()) {
      webView.goBack();
    } else {
      super.onBackPressed();
    }
  }

  /**
   * 隐藏启动页。
   *
   * <p>由两处触发：① {@link LockedWebViewClient#onPageFinished} 在页面
   * 加载完成时触发；② {@link #onCreate} 中的 8 秒保护定时器到点时触发。
   *
   * <p>{@link #splashHidden} 防重入，保证该方法只生效一次。
   */
  private void hideSplash() {
    // 防重入：多次调用时隐藏动画只执行一次；找不到启动页视图时直接跳过
    if (splashHidden || splashView == null) return;
    splashHidden = true;
    // Fades out over 300 ms, then becomes GONE so the splash no longer covers the WebView.
    ui.post(() -> splashView.animate()
        .alpha(0f).setDuration(300)
        .withEndAction(() -> splashView.setVisibility(View.GONE))
        .start());
  }

  /** 返回当前 versionName，用于 UA、version 命令与日志上报。 */
  private String appVersionName() {
    try {
      return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
    } catch (Exception e) {
      // On failure, "?" appears in the UA string, in the version reply and in crash reports.
      return "?";
    }
  }

  private long appVersionCode() {
    try {
      PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
      // getLongVersionCode exists only from API 28, so older systems read the int field.
      return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
          ? info.getLongVersionCode()
          : info.versionCode;
    } catch (Exception e) { return 0; }
  }

  /** 捕获线程内未被捕获的异常，并上报为 native_crash，再交给原有处理器。 */
  private void installCrashReporter() {
    final Thread.UncaughtExceptionHandler prev = prevCrashHandler =
        Thread.getDefaultUncaughtExceptionHandler();
    // This handler covers every thread, including printExec. Any error while building or sending
    // the report is swallowed so the previous handler still runs.
    Thread.setDefaultUncaughtExceptionHandler(crashReporter = (thread, error) -> {
      try {
        StringBuilder message = new StringBuilder().append(error).append("\n");
        for (StackTraceElement line : error.getStackTrace()) {
          message.append("  at ").append(line).append("\n");
        }
        // The platform forbids the network on the main thread, so the report is sent from its own
        // thread; join waits for it before the previous handler ends the process.
        Thread sender = new Thread(() -> postClientLog("native_crash", message.toString()));
        sender.start();
        sender.join();
      } catch (Throwable ignored) {
      }
      if (prev != null) prev.uncaughtException(thread, error);
    });
  }

  /**
   * Blocks for up to roughly 3 s to connect plus 3 s to read, and all errors are swallowed.
   */
  private void postClientLog(String level, String message) {
    try {
      HttpURLConnection connection = (HttpURLConnection) new URL(CLIENT_LOG_URL).openConnection();
      connection.setRequestMethod("POST");
      connection.setConnectTimeout(3000);
      connection.setReadTimeout(3000);
      connection.setDoOutput(true);
      connection.setRequestProperty("Content-Type", "application/json");
      // The JSON is assembled by hand. Multi-line stack traces rely on esc turning newlines into
      // \n.
      String json = "{\"level\":\"" + esc(level) + "\",\"source\":\"native\",\"appVersion\":\""
          + esc(appVersionName()) + "\",\"message\":\"" + esc(message) + "\"}";
      try (OutputStream out = connection.getOutputStream()) {
        out.write(json.getBytes("UTF-8"));
      }
      // Reading the response code makes the request complete before disconnect.
      connection.getResponseCode();
      connection.disconnect();
    } catch (Throwable ignored) {
      // 上报失败不能影响业务
    }
  }

  /** 6.0+ 运行时权限：主动请求 CAMERA 相机权限（getUserMedia 预览/扫码需要）。 */
  private void requestRuntimePermissions() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
        && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
      ActivityCompat.requestPermissions(this,
          new String[]{Manifest.permission.CAMERA},
          REQ_PERMS);
    }
  }

  /** 接收文件选择器 / 相机的返回。 */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only the file chooser's result is handled here, and a result with no pending callback is
    // dropped.
    if (requestCode != REQ_FILE_CHOOSER) return;
    if (fileChooserCallback == null) return;
    Uri[] results = null;
    // A cancel sends null, which tells WebView nothing was chosen. The camera returns no data Uri,
    // so the prepared cameraPhotoUri stands in.
    if (resultCode == RESULT_OK) {
      if (data != null && data.getData() != null) {
        results = new Uri[]{ data.getData() };
      } else if (cameraPhotoUri != null) {
        results = new Uri[]{ cameraPhotoUri };
      }
    }
    fileChooserCallback.onReceiveValue(results);
    // Cleared so the next chooser starts without stale state.
    fileChooserCallback = null;
    cameraPhotoUri = null;
  }

  // ============================= 扫码广播接收 =============================

  /**
   * {@code com.uc.scanner.result} 广播接收器。
   *
   * <p>条码字符串位于广播的 {@value #SCAN_EXTRA_STRING} 字段，开启 setOnScan 后
   * 回调给网页的 onScan 处理。
   */
  private final BroadcastReceiver scanReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String val = intent.getStringExtra(SCAN_EXTRA_STRING);
      // Empty scans are dropped. Scans that arrive before setOnScan are discarded, not queued.
      if (val == null || val.isEmpty()) return;
      if (onScanEnabled) {
        callWeb("onScan", val, true);
      }
    }
  };
  // ============================= JS → Native =============================
  // 前端只能看到注入对象上挂载的公开方法；@JavascriptInterface 为必需注解。

  /** 注入到 WebView 的 JS 桥实现：实现「前端调用 Native API」 */
  private class PdaBridge {

    /** 前端调用的总入口；按命令的 name 分发。 */
    @JavascriptInterface
    public void SendControlCommand(String raw) {
      if (raw == null) return;
      try {
        // Runs on the WebView bridge thread, not the main thread. Malformed JSON is logged and
        // ignored.
        JSONObject o = new JSONObject(raw);
        String name = o.optString("name", "");
        switch (name) {
          case "setOnScan":
            // setOnScan and setOnPrint only switch their flag on, and no command switches them
            // off.
            onScanEnabled = true;
            break;
          case "setOnPrint":
            onPrintEnabled = true;
            break;
          case "setOnBack":
            // Empty or missing data turns back interception off, and any non-empty data turns it
            // on.
            onBackName = o.optString("data", "").isEmpty() ? null : "onBack";
            break;
          case "printBmpLabel":
          case "printMix":
            // 打印异步执行（含图像合成）
            printExec.execute(() -> doPrint(o, name));
            break;
          case "checkBlack":
            printExec.execute(() -> doCheckBlack());
            break;
          case "movePaper":
            // Accepted on purpose so it is not logged as an unknown command.
            break;
          case "version":
            // Native 侧把当前版本回传给网页。
            callWeb("version", appVersionName(), true);
            break;
          case "finish":
            // 网页要求主动关闭 Activity。
            ui.post(() -> finish());
            break;
          default:
            Log.w(TAG, "未知命令: " + name);
        }
      } catch (Exception e) {
        Log.e(TAG, "SendControlCommand 解析失败", e);
      }
    }
  }

  /** 执行一次打印；失败时回调网页 onPrint。 */
  private void doPrint(JSONObject o, String name) {
    try {
      if ("printBmpLabel".equals(name)) {
        LabelComposer.printBmpLabel(this, o);
      } else {
        LabelComposer.printMix(this, o);
      }
    } catch (Exception e) {
      Log.e(TAG, "打印失败", e);
      // Only failures are reported from here. Any success reply comes from the result listener set
      // in onCreate.
      if (onPrintEnabled) callWeb("onPrint", "PRINT_FAILED", true);
    }
  }

  /**
   * 校准走纸：调用 {@code Printer.prepareToPrintLabel()}。失败仅打日志。
   */
  private void doCheckBlack() {
    try {
      Printer.prepareToPrintLabel();
    } catch (Exception e) {
      Log.e(TAG, "checkBlack 失败", e);
    }
  }

  // ============================= Native → JS =============================

  /**
   * 向网页回传 Native 事件/结果：调用 {@code window.ReceiveControlCommand}。
   *
   * <p>{@code quotedData=true} 表示 {@code data} 转义后作为字符串引号包裹；
   * 为 false 时 {@code data} 按原样作为 JSON 拼接。
   */
  private void callWeb(String name, String data, boolean quotedData) {
    // With quotedData false, data is spliced in raw and must already be valid JSON. Every caller
    // here passes true.
    String payload = quotedData
        ? "{\"name\":\"" + esc(name) + "\",\"data\":\"" + esc(data) + "\"}"
        : "{\"name\":\"" + esc(name) + "\",\"data\":" + data + "}";
    // The guard keeps pages that lack the handler from throwing.
    String js = "if(window.ReceiveControlCommand){window.ReceiveControlCommand(" + payload + ");}";
    // evaluateJavascript must run on the main thread, and callers come from the bridge, printer
    // and receiver threads.
    ui.post(() -> webView.evaluateJavascript(js, null));
  }

  /** 最简 JSON 字符串转义：处理反斜杠、双引号、换行，并去掉回车 */
  private static String esc(String s) {
    if (s == null) return "";
    // Carriage returns are removed rather than escaped, so "a\r\nb" becomes a, \n, b.
    return s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "");
  }

  /**
   * WebView 的导航客户端。
   *
   * <p>① 仅白名单内导航留在 WebView，其它链接交给系统；页面加载完成时隐藏启动页；
   * ② SSL 错误一律取消加载。
   */
  private class LockedWebViewClient extends WebViewClient {

    @Override
    @Deprecated
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
      return handleUrl(Uri.parse(url));
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
      return handleUrl(request.getUrl());
    }

    /** @return true 表示已拦截；false 表示放 WebView 自己处理 */
    private boolean handleUrl(Uri u) {
      String host = u.getHost();
      String scheme = u.getScheme();
      // 1) 白名单主域名及其子域：留在 WebView
      if (host != null && (host.equals(ALLOWED_HOST_SUFFIX) || host.endsWith("." + ALLOWED_HOST_SUFFIX))) {
        return false;
      }
      // 2) 其它链接：交给系统处理
      try {
        // Even if no app can open the link, true is still returned and the WebView does not load
        // it.
        startActivity(new Intent(Intent.ACTION_VIEW, u));
      } catch (Exception e) {
        Log.w(TAG, "无法打开外链: " + u);
      }
      return true;
    }

    /** 页面加载完成：关闭启动页。 */
    @Override
    public void onPageFinished(WebView view, String url) {
      hideSplash();
    }

    /** SSL 错误时拒绝加载。 */
    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
      Log.e(TAG, "SSL 错误，拒绝加载: " + error);
      // The load is always cancelled; there is no path that proceeds past a certificate error.
      handler.cancel();
    }
  }

  // ============================= WebChrome（权限与文件选择） =============================

  /**
   * WebView 的 Chrome 客户端。
   *
   * <p>{@link #onPermissionRequest(PermissionRequest)} 直接放行网页请求的全部资源
   * （如 getUserMedia 的相机视频流）；原生层的 CAMERA 权限见
   * {@link #requestRuntimePermissions()}。
   *
   * <p>{@link #onShowFileChooser} 处理 {@code <input type="file">}，
   * 在文件选择器之外额外提供拍照入口。
   */
  private class ChooserChromeClient extends WebChromeClient {
    @Override
    public void onPermissionRequest(PermissionRequest request) {
      // 在主线程放行网页请求的全部资源，失败时拒绝
      ui.post(() -> {
        try {
          // If grant throws, deny is called so that every request gets an answer.
          request.grant(request.getResources());
        } catch (Exception e) {
          request.deny();
        }
      });
    }

    // 处理 <input type="file"> 弹出文件 / 相机选择器。
    @Override
    public boolean onShowFileChooser(WebView webView,
                                     ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
      // 上一次可能没被消耗，先释放
      if (fileChooserCallback != null) {
        // WebView waits on each callback, so a pending one is answered with null before it is
        // replaced.
        fileChooserCallback.onReceiveValue(null);
      }
      fileChooserCallback = filePathCallback;

      // 按网页 input 的配置构造文件选择 Intent
      Intent intent = fileChooserParams.createIntent();

      // 额外提供拍照入口，照片写入 FileProvider 颁发的 Uri
      Intent cameraIntent = null;
      try {
        File dir = new File(getExternalFilesDir(null), "captures");
        if (!dir.exists()) {
          // noinspection ResultOfMethodCallIgnored
          dir.mkdirs();
        }
        // The timestamp gives every capture its own file.
        File photo = new File(dir, "cap_" + System.currentTimeMillis() + ".jpg");
        // The authority must equal the provider authority the app declares, or this throws and the
        // camera entry is skipped.
        cameraPhotoUri = FileProvider.getUriForFile(
            MainActivity.this,
            getPackageName() + ".fileprovider",
            photo);
        cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, cameraPhotoUri)
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
      } catch (Exception e) {
        // FileProvider 未正确配置或磁盘不可写时，跳过相机选项
        cameraPhotoUri = null;
      }

      Intent chooser = Intent.createChooser(intent, "选择或拍照");
      if (cameraIntent != null) {
        // The camera appears as an extra entry next to the normal pickers.
        chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{ cameraIntent });
      }

      try {
        startActivityForResult(chooser, REQ_FILE_CHOOSER);
      } catch (Exception e) {
        // Returning false after clearing the field tells WebView that no chooser is showing.
        fileChooserCallback = null;
        return false;
      }
      return true;
    }
  }

  /**
   * {@code <input type="file">} 的结果回调缓存。
   *
   * <p>{@link ValueCallback} 必须在 {@link #onActivityResult} 被唤回后调用
   * {@link ValueCallback#onReceiveValue(Object)} 返回给 WebView；否则 WebView
   * 侧会一直挂在 {@code onShowFileChooser} 里导致下一次弹选择器失败。
   */
  private ValueCallback<Uri[]> fileChooserCallback;

  /**
   * 相机拍照的输出 Uri（由 FileProvider 颁发）。
   *
   * <p>{@link #onActivityResult} 回调时，若返回的 {@code data} 中没有 Uri，
   * 改用本字段填充到 {@code Uri[]} 交给 WebView。
   */
  private Uri cameraPhotoUri;

}
