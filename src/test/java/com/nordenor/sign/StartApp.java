package com.nordenor.sign;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenmevo.wisdomseal.bean.JSBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): with the stand-in server up, launches the activity that the manifest
 * names MAIN/LAUNCHER through the launcher Intent as Android would, follows the screens it opens, and
 * prints what the screen shows after each step. {@code -Dlauncher=LoadAppActivity|WelcomeActivity}
 * picks the launcher. The device's input comes from {@code -Dsteps=}, steps split by ';':
 * {@code type:<id>=<text>} ({@code sms:<phone or email>} types the code last sent there), {@code click:<id or text>}, {@code back}, {@code row:<list id>=<n>},
 * {@code dialog:<button id or text>}, {@code wait:<ms>}, {@code draw:<id>=x,y x,y ...} (one touch stroke),
 * {@code frame:<image file>} (what the camera sees, the QR scanner's next frame, what CameraX photographs),
 * {@code enter:<id>} (the Enter key), {@code pull:<id>=down} (pull a
 * refresh layout down) or {@code pull:<list id>=up} (scroll a list to its end), {@code menu:<item title or id>}
 * (an item of the popup menu shown), {@code pick:<file>} (the other app asked for a file, e.g. a picker,
 * returns that one), {@code start:<activity class>,<extra>=<text>,...} (a screen opened by the Intent its
 * caller sends), {@code view:<file>} (another app opens a PDF file with ACTION_VIEW), {@code gps:<lat>,<lng>} (the device's location fix),
 * {@code cordova} (Cordova's own host opens its launch page), {@code exec:<service>,<action>,<args>} (the page's
 * cordova.exec through the bridge; what the plugins send back is printed), {@code press:<MAC>} (the person stamps with the ZY or Qunjie seal at that MAC), {@code home:<ms>} (the app goes
 * to the background and is brought back after ms), {@code media:<file>} (the device's storage and media store hold the file: a .jpg picture, a PDF),
 * {@code gesture:<account>} (the page saves on its platform the gesture setGestureCallback gave it), {@code restart} (the process ends,
 * the launcher starts it again), {@code wait:<ms>},
 * {@code push:cid=<id>} / {@code push:<title>=<content>} (the push channel gives the client id / brings a notification),
 * {@code tap:<title>} (the person taps that notification), {@code approve:<business>} / {@code refuse:<business>}
 * (the approver at the seal platform decides), {@code go:<address>} (the page navigates; an address that does not
 * answer fails as on a device), {@code button:<text>} (a button of the app's own asset page, e.g. the offline page),
 * {@code input:<accept types>[ capture]} (the page's file input is tapped), {@code camera:<origin>} (a page at that
 * origin asks for the camera), {@code record} (the camera app asked for a video records one), {@code pick:} (no
 * file: the person backs out of the other app). The page's part comes from
 * {@code -Djs=} (or a {@code js:} step; it reaches the page also under the screens the page opened): the
 * JSON objects the page hands to {@code JSBean.JSToNative}, one call a step after the steps; each
 * JavaScript call the app makes into the WebView is printed as it arrives. The host answers every
 * permission request with "allow". Not matched by Surefire's test names: it runs only when asked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {StartApp.PageWebView.class, com.fenmevo.wisdomseal.bean.BleSeal.Gatt.class,
        com.fenmevo.wisdomseal.bean.BleSeal.Adapter.class,
        com.fenmevo.wisdomseal.activity.sign.CameraAutoPlatformActivityTest.Lens.class,
        com.fenmevo.wisdomseal.activity.sign.CameraAutoPlatformActivityTest.Recorder.class,
        com.fenmevo.wisdomseal.activity.sign.CameraAutoPlatformActivityTest.Yuv.class,
        com.fenmevo.wisdomseal.activity.sign.CameraAutoPlatformActivityTest.Session.class,
        com.fenmevo.wisdomseal.activity.sign.CameraAutoPlatformActivityTest.Picture.class,
        org.robolectric.shadows.ShadowImageReader.class, // CameraX's picture reader, which Picture's camera writes (also under native graphics)
        com.fenmevo.wisdomseal.activity.sign.CameraAutoPlatformActivityTest.Screen.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * The WebView's page: prints the JavaScript the app sends it; an address it is told to load has loaded a moment
     * later, or, when its host does not answer (no such name, nothing listening), fails as a device's main frame does
     * (the client's onReceivedError, then onPageFinished). The app's own asset pages run what their buttons and
     * navigating functions do. The page's file input and camera request go to the chrome client as the WebView's do.
     */
    @Implements(WebView.class)
    public static class PageWebView extends ShadowWebView {
        static final List<String> SENT = new ArrayList<>();
        /** What the chrome client handed the page: the files its input got, the camera its origin got. */
        public static final List<String> ANSWERS = new ArrayList<>();
        @org.robolectric.annotation.RealObject private WebView page;
        /** The file chooser the chrome client has not answered: meanwhile the WebView opens no other. */
        private ValueCallback<android.net.Uri[]> chooser;

        @Implementation
        @Override
        protected void evaluateJavascript(String script, ValueCallback<String> callback) {
            System.out.println("js to page: " + script);
            SENT.add(script);
            super.evaluateJavascript(script, callback);
            // an asset page's function that goes to its argument (location.href = url) goes there
            java.util.regex.Matcher call = java.util.regex.Pattern.compile("javascript:(\\w+)\\('(.*)'\\)").matcher(script);
            if (call.matches() && java.util.regex.Pattern.compile("function " + call.group(1) + "\\((\\w+)\\) \\{ location\\.href = \\1; \\}")
                    .matcher(asset(page.getUrl())).find()) {
                new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> navigate(page, call.group(2)));
            }
        }

        @Implementation
        @Override
        protected void loadUrl(String url, java.util.Map<String, String> headers) {
            super.loadUrl(url, headers);
            String failure = unreachable(url);
            new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> {
                if (getWebViewClient() == null) return;
                if (failure != null) {
                    System.out.println("page: " + url + " does not load: " + failure);
                    int code = failure.contains("NAME") ? android.webkit.WebViewClient.ERROR_HOST_LOOKUP : android.webkit.WebViewClient.ERROR_CONNECT;
                    getWebViewClient().onReceivedError(page, mainFrame(url), new android.webkit.WebResourceError() {
                        public int getErrorCode() { return code; }
                        public CharSequence getDescription() { return failure; }
                    });
                }
                getWebViewClient().onPageFinished(page, url);
            });
        }

        /** Null when the address answers (or is no network address), else the network error a device's WebView names. */
        private static String unreachable(String url) {
            android.net.Uri address = android.net.Uri.parse(url);
            if (!"http".equals(address.getScheme()) && !"https".equals(address.getScheme())) return null;
            int port = address.getPort() > 0 ? address.getPort() : "https".equals(address.getScheme()) ? 443 : 80;
            try (java.net.Socket socket = new java.net.Socket()) {
                socket.connect(new java.net.InetSocketAddress(java.net.InetAddress.getByName(address.getHost()), port), 2000);
                return null;
            } catch (java.net.UnknownHostException e) {
                return "net::ERR_NAME_NOT_RESOLVED";
            } catch (java.io.IOException e) {
                return "net::ERR_CONNECTION_REFUSED";
            }
        }

        /** The page goes to an address: the WebView asks its client first, as a page's navigation does. */
        static void navigate(WebView webView, String address) {
            if (!shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, mainFrame(address))) webView.loadUrl(address);
        }

        private static android.webkit.WebResourceRequest mainFrame(String address) {
            android.net.Uri url = android.net.Uri.parse(address);
            return new android.webkit.WebResourceRequest() {
                public android.net.Uri getUrl() { return url; }
                public boolean isForMainFrame() { return true; }
                public boolean isRedirect() { return false; }
                public boolean hasGesture() { return true; }
                public String getMethod() { return "GET"; }
                public java.util.Map<String, String> getRequestHeaders() { return new java.util.HashMap<>(); }
            };
        }

        /** The text of the app's asset page at that address ("" for another page). */
        private static String asset(String url) {
            if (url == null || !url.startsWith("file:///android_asset/")) return "";
            try (java.io.InputStream in = RuntimeEnvironment.getApplication().getAssets().open(url.substring("file:///android_asset/".length()))) {
                return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            } catch (java.io.IOException e) {
                return "";
            }
        }

        /** The person taps the button with that text on the asset page shown: its onclick calls the bridge (window.android.m() or .m(JSON.stringify({...}))). */
        public void tap(String text) throws Exception {
            java.util.regex.Matcher button = java.util.regex.Pattern.compile("<button onclick=\"window\\.android\\.(\\w+)\\((?:JSON\\.stringify\\((.*?)\\))?\\)\">"
                    + java.util.regex.Pattern.quote(text) + "</button>").matcher(asset(page.getUrl()));
            if (!button.find()) throw new IllegalArgumentException("no button " + text + " on " + page.getUrl());
            Object bridge = getJavascriptInterface("android");
            if (button.group(2) == null) bridge.getClass().getMethod(button.group(1)).invoke(bridge);
            else bridge.getClass().getMethod(button.group(1), String.class).invoke(bridge, com.google.gson.JsonParser.parseString(button.group(2)).toString());
        }

        /** The person taps the page's {@code <input type=file accept=...>} (with capture or not): the WebView asks its chrome client. */
        public void chooseFiles(String[] accept, boolean capture) {
            if (chooser != null) {
                answer("file input: its last chooser has not answered, the WebView opens none");
                return;
            }
            ValueCallback<android.net.Uri[]> callback = new ValueCallback<android.net.Uri[]>() {
                public void onReceiveValue(android.net.Uri[] files) {
                    if (chooser != this) throw new IllegalStateException("Duplicate showFileChooser result");
                    chooser = null;
                    answer("file input gets: " + (files == null ? "none" : java.util.Arrays.toString(files)));
                }
            };
            chooser = callback;
            android.webkit.WebChromeClient.FileChooserParams params = new android.webkit.WebChromeClient.FileChooserParams() {
                public int getMode() { return MODE_OPEN; }
                public String[] getAcceptTypes() { return accept; }
                public boolean isCaptureEnabled() { return capture; }
                public CharSequence getTitle() { return null; }
                public String getFilenameHint() { return null; }
                public Intent createIntent() { // the WebView's own chooser: a picker of the first type accepted
                    return new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE)
                            .setType(accept[0].isEmpty() ? "*/*" : accept[0]);
                }
            };
            if (!getWebChromeClient().onShowFileChooser(page, callback, params)) callback.onReceiveValue(null);
        }

        /** A page at that origin asks for the camera and microphone (getUserMedia): the WebView asks its chrome client. */
        public void askCamera(String origin) {
            getWebChromeClient().onPermissionRequest(new android.webkit.PermissionRequest() {
                public android.net.Uri getOrigin() { return android.net.Uri.parse(origin); }
                public String[] getResources() {
                    return new String[]{RESOURCE_VIDEO_CAPTURE, RESOURCE_AUDIO_CAPTURE};
                }
                public void grant(String[] resources) { answer("camera request of " + origin + ": granted " + java.util.Arrays.toString(resources)); }
                public void deny() { answer("camera request of " + origin + ": denied"); }
            });
        }

        private static void answer(String line) {
            System.out.println(line);
            ANSWERS.add(line);
        }
    }

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<Integer> requestCodes = new ArrayList<>();
    /** The services started, by class: the host runs them as Android would. */
    private final java.util.Map<String, ServiceController<? extends android.app.Service>> services = new java.util.HashMap<>();
    private final java.util.Set<View> surfaces = java.util.Collections.newSetFromMap(new java.util.WeakHashMap<>());
    private int toastsSeen;
    private int noticesSeen;
    /** The last Intent to another app that waits for a result (a picker): {@code pick:<file>} answers it. */
    private Intent pending;
    /** The launcher Intent, for {@code restart}. */
    private Intent launcher;
    private final java.util.Map<String, com.fenmevo.wisdomseal.bean.QunjieSeal> qunjie = new java.util.HashMap<>();
    /** The page in Cordova's host, once the step {@code cordova} has opened it. */
    private com.nordenor.sign.cordova.CordovaPage cordovaPage;

    @Test
    public void start() throws Exception {
        StubServer.get();
        grantAll();
        // the host's devices: a back and a front camera (pictures, preview frames, a recorder and its profile); Qunjie seals in reach, -Dqunjie.seals=MAC[,MAC]
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, new android.hardware.Camera.CameraInfo());
        org.robolectric.shadows.ShadowCamera.addCameraInfo(1, new android.hardware.Camera.CameraInfo());
        com.fenmevo.wisdomseal.activity.sign.CameraAutoPlatformActivityTest.camcorder();
        com.fenmevo.wisdomseal.activity.sign.CameraAutoPlatformActivityTest.backCamera(); // the back camera as Camera2 (CameraX) sees it
        for (String mac : System.getProperty("qunjie.seals", "").split(",")) {
            if (!mac.trim().isEmpty()) qunjie.put(mac.trim(), new com.fenmevo.wisdomseal.bean.QunjieSeal(mac.trim(), "QJ-" + mac.trim().replace(":", "")));
        }
        // HLSD seals, -Dhlsd.seals=MAC[,MAC] (named BLE#<last 6 digits of the MAC>); ZY seals, -Dzy.seals=MAC[,MAC] with -Dzy.key=
        for (String mac : System.getProperty("hlsd.seals", "").split(",")) {
            if (!mac.trim().isEmpty()) new com.fenmevo.wisdomseal.bean.HlsdSeal(mac.trim(), "BLE#" + mac.trim().replace(":", "").substring(6));
        }
        for (String mac : System.getProperty("zy.seals", "").split(",")) {
            if (!mac.trim().isEmpty()) new com.fenmevo.wisdomseal.bean.ZySeal(mac.trim(), System.getProperty("zy.key", ""));
        }
        WeChat.install(); // WeChat on the device (the stand-in WeChat): the mini programs and payments the OpenSDK hands over
        String wanted = System.getProperty("launcher", "LoadAppActivity");
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(main, 0);
        Intent intent = null;
        for (ResolveInfo info : launchers) {
            System.out.println("launcher: " + info.activityInfo.name);
            if (info.activityInfo.name.endsWith("." + wanted)) {
                intent = new Intent(main).setClassName(info.activityInfo.packageName, info.activityInfo.name)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        }
        if (intent == null) {
            System.out.println("no MAIN/LAUNCHER activity named " + wanted + " in the build");
            return;
        }
        launcher = intent;
        launch(intent, -1);
        settle(1000);
        print();

        List<String> steps = new ArrayList<>();
        for (String step : System.getProperty("steps", "").split(";")) {
            if (!step.trim().isEmpty()) steps.add(step.trim());
        }
        for (String call : splitJson(System.getProperty("js", ""))) steps.add("js:" + call);
        for (String step : steps) {
            System.out.println("== step: " + step);
            long wait = 1000;
            try {
                wait = run(step, wait);
            } catch (RuntimeException e) {
                System.out.println("step failed: " + e);
            }
            settle(wait);
            print();
        }
    }

    private long run(String step, long wait) throws Exception {
        int colon = step.indexOf(':');
        String verb = colon < 0 ? step : step.substring(0, colon);
        String arg = colon < 0 ? "" : step.substring(colon + 1);
        Activity top = top();
        switch (verb) {
            case "type": {
                int eq = arg.indexOf('=');
                View view = null;
                for (Dialog dialog : dialogs()) {
                    if (view == null) view = find(dialog.getWindow().getDecorView(), arg.substring(0, eq));
                }
                if (view == null) view = find(top.getWindow().getDecorView(), arg.substring(0, eq));
                String text = arg.substring(eq + 1);
                ((TextView) view).setText(text.startsWith("sms:") ? StubServer.lastCode(text.substring(4)) : text);
                break;
            }
            case "click": {
                View view = null;
                for (Dialog dialog : dialogs()) {
                    if (view == null) view = find(dialog.getWindow().getDecorView(), arg);
                }
                if (view == null) view = find(top.getWindow().getDecorView(), arg);
                click(view, arg);
                break;
            }
            case "dialog": {
                View view = null;
                for (Dialog dialog : dialogs()) {
                    if (view == null) view = find(dialog.getWindow().getDecorView(), arg);
                }
                click(view, arg);
                break;
            }
            case "back":
                top.onBackPressed();
                break;
            case "row": {
                int eq = arg.indexOf('=');
                View list = null;
                for (Dialog dialog : dialogs()) {
                    if (list == null) list = find(dialog.getWindow().getDecorView(), arg.substring(0, eq));
                }
                if (list == null) list = find(top.getWindow().getDecorView(), arg.substring(0, eq));
                int row = Integer.parseInt(arg.substring(eq + 1));
                if (list instanceof AdapterView) {
                    AdapterView<?> adapterView = (AdapterView<?>) list;
                    View child = adapterView.getChildAt(row - adapterView.getFirstVisiblePosition());
                    adapterView.performItemClick(child, row, adapterView.getItemIdAtPosition(row));
                } else if (list instanceof RecyclerView) {
                    ((RecyclerView) list).getLayoutManager().findViewByPosition(row).performClick();
                } else {
                    throw new IllegalArgumentException("not a list: " + arg);
                }
                break;
            }
            case "enter": {
                View view = find(top.getWindow().getDecorView(), arg);
                view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
                view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
                break;
            }
            case "pull": {
                int eq = arg.indexOf('=');
                View view = find(top.getWindow().getDecorView(), arg.substring(0, eq));
                if ("down".equals(arg.substring(eq + 1))) {
                    Class<?> type = view.getClass(); // a SwipeRefreshLayout of either support family, or a subclass
                    while (!type.getSimpleName().equals("SwipeRefreshLayout")) type = type.getSuperclass();
                    type.getMethod("setRefreshing", boolean.class).invoke(view, true);
                    Field listener = type.getDeclaredField("mListener");
                    listener.setAccessible(true);
                    Object onRefresh = listener.get(view);
                    onRefresh.getClass().getMethod("onRefresh").invoke(onRefresh);
                } else {
                    AbsListView list = (AbsListView) view;
                    list.setSelection(list.getCount() - 1);
                    settle(200);
                    Field listener = AbsListView.class.getDeclaredField("mOnScrollListener");
                    listener.setAccessible(true);
                    ((AbsListView.OnScrollListener) listener.get(list)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
                }
                break;
            }
            case "menu": {
                PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
                MenuItem chosen = null;
                for (int i = 0; i < popup.getMenu().size(); i++) {
                    MenuItem item = popup.getMenu().getItem(i);
                    if (arg.equals(String.valueOf(item.getTitle())) || arg.equals(idName(top, item.getItemId()))) chosen = item;
                }
                popup.dismiss();
                shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(chosen);
                break;
            }
            case "pick": {
                if (pending == null) throw new IllegalStateException("no other app was asked for a file");
                if (arg.isEmpty()) { // the person backs out of it
                    shadowOf(top).receiveResult(pending, Activity.RESULT_CANCELED, null);
                    pending = null;
                    break;
                }
                android.net.Uri file = android.net.Uri.fromFile(new java.io.File(arg).getAbsoluteFile());
                for (java.io.File held : com.fenmevo.wisdomseal.doc.DocActivityTest.MediaFiles.FILES) { // a file the device holds: its media store Uri
                    if (held.getName().equals(new java.io.File(arg).getName())) file = com.fenmevo.wisdomseal.doc.DocActivityTest.MediaFiles.uri(held);
                }
                Intent picked = new Intent().setData(file);
                shadowOf(top).receiveResult(pending, Activity.RESULT_OK, picked);
                pending = null;
                break;
            }
            case "start": {
                String[] parts = arg.split(",");
                Intent open = new Intent().setClassName(RuntimeEnvironment.getApplication().getPackageName(), parts[0]);
                for (int i = 1; i < parts.length; i++) {
                    open.putExtra(parts[i].substring(0, parts[i].indexOf('=')), parts[i].substring(parts[i].indexOf('=') + 1));
                }
                launch(open, -1);
                break;
            }
            case "view": {
                Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(
                        android.net.Uri.fromFile(new java.io.File(arg).getAbsoluteFile()), "application/pdf");
                ResolveInfo handler = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0);
                if (handler == null) throw new IllegalStateException("no activity opens " + view);
                launch(view.setClassName(handler.activityInfo.packageName, handler.activityInfo.name), -1);
                break;
            }
            case "wait":
                return Long.parseLong(arg);
            case "home": { // the app goes to the background (home key) and, after <ms>, the user comes back to it
                for (int i = stack.size() - 1; i >= 0; i--) stack.get(i).pause().stop();
                settle(arg.isEmpty() ? 1000 : Long.parseLong(arg));
                for (ActivityController<? extends Activity> controller : stack) controller.restart();
                stack.get(stack.size() - 1).resume();
                break;
            }
            case "gesture": { // the page saves on its platform the gesture setGestureCallback gave it, for this account
                String script = null;
                for (String sent : PageWebView.SENT) if (sent.startsWith("javascript:setGestureCallback(")) script = sent;
                com.google.gson.JsonObject data = com.google.gson.JsonParser.parseString(
                        com.fenmevo.wisdomseal.activity.lock.LockActivityTest.argument(script)).getAsJsonObject().getAsJsonObject("data");
                StubServer.get().platform.setGesture(arg, data.get("facilityId").getAsString(), data.get("gesturePassword").getAsString());
                break;
            }
            case "media": { // the device holds the file: a picture in its camera folder, another file in Download, listed by its media store
                java.io.File from = new java.io.File(arg);
                java.io.File dir = android.os.Environment.getExternalStoragePublicDirectory(arg.endsWith(".jpg")
                        ? android.os.Environment.DIRECTORY_DCIM + "/Camera" : android.os.Environment.DIRECTORY_DOWNLOADS);
                dir.mkdirs();
                java.io.File held = new java.io.File(dir, from.getName());
                java.nio.file.Files.copy(from.toPath(), held.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                com.fenmevo.wisdomseal.doc.DocActivityTest.MediaFiles.hold(held);
                break;
            }
            case "restart": { // the process ends (its screens and their receivers go; storage and the server stay); the launcher starts it again
                android.app.Application app = RuntimeEnvironment.getApplication();
                for (ActivityController<? extends Activity> gone : stack) {
                    for (org.robolectric.shadows.ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
                        if (innermost(receiver.context) == innermost(gone.get())) app.unregisterReceiver(receiver.broadcastReceiver);
                    }
                }
                stack.clear();
                requestCodes.clear();
                launch(launcher, -1);
                break;
            }
            case "press":
                com.fenmevo.wisdomseal.bean.BleSeal.press(arg);
                break;
            case "draw": {
                int eq = arg.indexOf('=');
                View view = find(top.getWindow().getDecorView(), arg.substring(0, eq));
                String[] points = arg.substring(eq + 1).trim().split("\\s+");
                long time = android.os.SystemClock.uptimeMillis();
                for (int i = 0; i < points.length; i++) {
                    String[] xy = points[i].split(",");
                    int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN
                            : i == points.length - 1 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
                    view.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + 20L * i, action,
                            Float.parseFloat(xy[0]), Float.parseFloat(xy[1]), 0));
                }
                break;
            }
            case "frame": // the camera is held to the image for the step, then taken away (on the CameraX screen: once it closes)
                frame(top, arg);
                settle(wait);
                if (!(top instanceof com.fenmevo.wisdomseal.activity.MyCameraXActivity)) com.fenmevo.wisdomseal.activity.sign.CameraAutoPlatformActivityTest.Lens.scene = null;
                return 0;
            case "cordova": // Cordova's own host opens the launch page of res/xml/config.xml, whose cordova.js opens the bridge
                launch(new Intent().setClassName(RuntimeEnvironment.getApplication(), org.apache.cordova.CordovaActivity.class.getName()), -1);
                cordovaPage = new com.nordenor.sign.cordova.CordovaPage((org.apache.cordova.CordovaActivity) top());
                break;
            case "exec": { // the page's cordova.exec(service, action, args) through the bridge to the host's PluginManager
                String[] call = arg.split(",", 3);
                String answer = cordovaPage.exec(call[0], call[1], call.length > 2 ? call[2] : "[]");
                if (answer != null && !answer.isEmpty()) System.out.println("exec answers: " + answer);
                break;
            }
            case "gps": {
                android.location.Location fix = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
                fix.setLatitude(Double.parseDouble(arg.split(",")[0]));
                fix.setLongitude(Double.parseDouble(arg.split(",")[1]));
                fix.setTime(System.currentTimeMillis());
                shadowOf((android.location.LocationManager) RuntimeEnvironment.getApplication()
                        .getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(fix);
                break;
            }
            case "js": { // $<field> stands for the last value of that field the app handed the page (a token it keeps)
                java.util.regex.Matcher field = java.util.regex.Pattern.compile("\\$(\\w+)").matcher(arg);
                StringBuffer call = new StringBuffer();
                while (field.find()) field.appendReplacement(call, java.util.regex.Matcher.quoteReplacement(kept(field.group(1))));
                field.appendTail(call);
                bridge(JSBean.class).JSToNative(call.toString());
                break;
            }
            case "h5login": { // the SDK's H5 login page: its form posts the phone and password typed, then tells the app
                int eq = arg.indexOf('=');
                com.alibaba.fastjson.JSONObject answer = com.fenmevo.sdk.common.YxdSDKManagerTest.pageLogin(
                        com.fenmevo.sdk.common.YxdSDKManager.getInstance().getAppId(), arg.substring(0, eq), arg.substring(eq + 1));
                System.out.println("login page: " + answer.getString("message"));
                if (answer.get("data") instanceof com.alibaba.fastjson.JSONObject) {
                    com.alibaba.fastjson.JSONObject success = new com.alibaba.fastjson.JSONObject();
                    success.put("method", "loginSuccess");
                    success.put("callback", "loginCallback");
                    success.put("paramObj", answer.getJSONObject("data"));
                    bridge(com.fenmevo.sdk.common.JSToNative.class).JSToNative(success.toJSONString());
                }
                break;
            }
            case "go": // the page goes to an address: the WebView asks its client first, as a page's navigation does
                PageWebView.navigate(page(null), arg);
                break;
            case "button": // the person taps that button on the app's own page the WebView shows
                ((PageWebView) org.robolectric.shadow.api.Shadow.extract(page(null))).tap(arg);
                break;
            case "input": { // the person taps the page's <input type=file accept="<types>"[ capture]>
                boolean capture = arg.endsWith(" capture");
                ((PageWebView) org.robolectric.shadow.api.Shadow.extract(page(null))).chooseFiles(arg.replace(" capture", "").split(","), capture);
                break;
            }
            case "camera": // a page at that origin asks for the camera and microphone
                ((PageWebView) org.robolectric.shadow.api.Shadow.extract(page(null))).askCamera(arg);
                break;
            case "record": { // the camera app the screen asked for a video records one and confirms it
                if (pending == null || !android.provider.MediaStore.ACTION_VIDEO_CAPTURE.equals(pending.getAction())) {
                    throw new IllegalStateException("no camera app was asked for a video");
                }
                shadowOf(top).receiveResult(pending, Activity.RESULT_OK, camcorderApp(pending));
                pending = null;
                break;
            }
            case "approve":
            case "refuse": { // the approver at the seal platform decides a business's remote approval
                stubserver.RemoteApprovals approvals = StubServer.get().remoteApprovals;
                if (!("approve".equals(verb) ? approvals.approve(arg) : approvals.refuse(arg))) {
                    throw new IllegalStateException("no remote approval of " + arg + " waits");
                }
                break;
            }
            case "push": { // the push channel: push:cid=<id> gives the device its client id, push:<title>=<content> a notification
                ServiceController<? extends android.app.Service> resident = null;
                for (ServiceController<? extends android.app.Service> service : services.values()) {
                    if (service.get() instanceof com.igexin.sdk.PushService) resident = service;
                }
                if (resident == null) throw new IllegalStateException("the push service is not running");
                int eq = arg.indexOf('=');
                Intent message = new Intent(RuntimeEnvironment.getApplication(), resident.get().getClass());
                if (arg.startsWith("cid=")) message.putExtra(com.igexin.sdk.PushService.CLIENT_ID, arg.substring(4));
                else message.putExtra(com.igexin.sdk.PushService.TITLE, arg.substring(0, eq)).putExtra(com.igexin.sdk.PushService.CONTENT, arg.substring(eq + 1));
                resident.withIntent(message).startCommand(0, 0);
                break;
            }
            case "tap": { // the person taps the notification with that title
                android.app.NotificationManager manager = (android.app.NotificationManager) RuntimeEnvironment.getApplication()
                        .getSystemService(android.content.Context.NOTIFICATION_SERVICE);
                android.app.Notification tapped = null;
                for (android.app.Notification notification : shadowOf(manager).getAllNotifications()) {
                    if (arg.equals(String.valueOf(notification.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)))) tapped = notification;
                }
                if (tapped == null) throw new IllegalArgumentException("no notification " + arg);
                tapped.contentIntent.send();
                break;
            }
            default:
                throw new IllegalArgumentException("unknown step " + step);
        }
        return wait;
    }

    /**
     * The device's camera app asked for a video (ACTION_VIDEO_CAPTURE): it records with the
     * host's camera (the one the extra names) and recorder into its camera folder, lists the video in the media
     * store and answers with the video's Uri.
     */
    public static Intent camcorderApp(Intent asked) throws Exception {
        java.io.File dir = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM + "/Camera");
        dir.mkdirs();
        java.io.File video = new java.io.File(dir, "VID_" + System.currentTimeMillis() + ".mp4");
        android.hardware.Camera camera = android.hardware.Camera.open(asked.getIntExtra("android.intent.extras.CAMERA_FACING", 0));
        camera.unlock();
        android.media.MediaRecorder recorder = new android.media.MediaRecorder();
        recorder.setCamera(camera);
        recorder.setAudioSource(android.media.MediaRecorder.AudioSource.CAMCORDER);
        recorder.setVideoSource(android.media.MediaRecorder.VideoSource.CAMERA);
        recorder.setProfile(android.media.CamcorderProfile.get(android.media.CamcorderProfile.QUALITY_720P));
        recorder.setOutputFile(video.getPath());
        recorder.prepare();
        recorder.start();
        recorder.stop();
        recorder.release();
        camera.release();
        System.out.println("camera app recorded " + video.getName());
        return new Intent().setData(com.fenmevo.wisdomseal.doc.DocActivityTest.MediaFiles.hold(video));
    }

    /** The camera's part: it sees the image file, which it delivers as the scanner's next preview frame (and CameraX photographs). */
    private static void frame(Activity top, String file) throws Exception {
        java.awt.image.BufferedImage image;
        if (file.startsWith("http")) { // the PC's page at that address, which shows its text as a QR code
            String text;
            try (java.io.InputStream in = new java.net.URL(file).openStream()) {
                text = new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
            }
            com.google.zxing.common.BitMatrix qr = new com.google.zxing.qrcode.QRCodeWriter().encode(text, com.google.zxing.BarcodeFormat.QR_CODE, 400, 400,
                    java.util.Collections.singletonMap(com.google.zxing.EncodeHintType.CHARACTER_SET, "UTF-8"));
            image = new java.awt.image.BufferedImage(400, 400, java.awt.image.BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < 400; y++) {
                for (int x = 0; x < 400; x++) image.setRGB(x, y, qr.get(x, y) ? 0 : 0xffffff);
            }
        } else {
            image = javax.imageio.ImageIO.read(new java.io.File(file));
        }
        int width = image.getWidth(), height = image.getHeight();
        byte[] nv21 = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int rgb = image.getRGB(x, y);
                nv21[y * width + x] = (byte) ((((rgb >> 16) & 0xff) * 299 + ((rgb >> 8) & 0xff) * 587 + (rgb & 0xff) * 114) / 1000);
            }
        }
        java.lang.reflect.Field field = com.nordenor.sign.scan.camera.CameraManager.class.getDeclaredField("camera");
        field.setAccessible(true);
        android.hardware.Camera camera = com.nordenor.sign.scan.camera.CameraManager.get() == null ? null
                : (android.hardware.Camera) field.get(com.nordenor.sign.scan.camera.CameraManager.get());
        if (camera != null) { // the scanner's camera previews at the image's size
            android.hardware.Camera.Parameters parameters = camera.getParameters();
            parameters.setPreviewSize(width, height);
            camera.setParameters(parameters);
        }
        com.fenmevo.wisdomseal.activity.sign.CameraAutoPlatformActivityTest.Lens.sceneWidth = width;
        com.fenmevo.wisdomseal.activity.sign.CameraAutoPlatformActivityTest.Lens.sceneHeight = height;
        com.fenmevo.wisdomseal.activity.sign.CameraAutoPlatformActivityTest.Lens.scene = nv21;
    }

    /** The device's part: a preview surface shown on the top screen comes up, once. */
    private void surfaces(View view) {
        if (view instanceof android.view.SurfaceView && view.isShown() && surfaces.add(view)) {
            com.fenmevo.wisdomseal.activity.sign.CameraAutoPlatformActivityTest.Screen.comeUp((android.view.SurfaceView) view);
        }
        if (view instanceof ViewGroup) {
            for (int c = 0; c < ((ViewGroup) view).getChildCount(); c++) surfaces(((ViewGroup) view).getChildAt(c));
        }
    }

    private static android.content.Context innermost(android.content.Context context) {
        while (context instanceof android.content.ContextWrapper && ((android.content.ContextWrapper) context).getBaseContext() != null) {
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        return context;
    }

    private static void click(View view, String arg) {
        if (view == null) throw new IllegalArgumentException("no view " + arg);
        if (!view.isEnabled()) return; // a tap on a disabled view does nothing
        while (!view.performClick() && view.getParent() instanceof View) view = (View) view.getParent();
    }

    private void launch(Intent intent, int requestCode) throws ClassNotFoundException {
        System.out.println("start: " + intent);
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        if (requestCode >= 0) shadowOf(controller.get()).setCallingActivity(top().getComponentName()); // it answers its caller
        stack.add(controller);
        requestCodes.add(requestCode);
        controller.setup();
    }

    private Activity top() {
        return stack.get(stack.size() - 1).get();
    }

    /** Lets real time pass on the main looper (replies arrive), following the screens opened and closed. */
    private void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        do {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            follow();
            if (!stack.isEmpty()) surfaces(top().getWindow().getDecorView());
        } while (System.currentTimeMillis() < end);
    }

    private void follow() throws Exception {
        for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            ServiceController<? extends android.app.Service> service = services.get(started.getComponent().getClassName());
            if (service == null) {
                System.out.println("service: " + started.getComponent().getClassName());
                service = Robolectric.buildService(Class.forName(started.getComponent().getClassName()).asSubclass(android.app.Service.class), started).create();
                services.put(started.getComponent().getClassName(), service);
            }
            service.withIntent(started).startCommand(0, 0);
        }
        for (int guard = 0; guard < 10 && !stack.isEmpty(); guard++) {
            ShadowActivity shadow = shadowOf(top());
            ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
            if (started != null) {
                if (started.intent.getComponent() != null
                        && (started.intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())
                        || started.intent.getComponent().getPackageName().equals(WeChat.PACKAGE))) {
                    launch(started.intent, started.requestCode);
                } else {
                    System.out.println("intent to another app: " + started.intent);
                    if (started.requestCode >= 0) pending = started.intent;
                }
                continue;
            }
            boolean closed = false;
            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity activity = stack.get(i).get();
                if (!activity.isFinishing() || stack.size() == 1) continue;
                ShadowActivity finished = shadowOf(activity);
                ActivityController<? extends Activity> controller = stack.remove(i);
                int requestCode = requestCodes.remove(i);
                controller.pause().stop().destroy();
                System.out.println("closed: " + activity.getClass().getName());
                if (activity instanceof com.fenmevo.wisdomseal.activity.MyCameraXActivity) com.fenmevo.wisdomseal.activity.sign.CameraAutoPlatformActivityTest.Lens.scene = null;
                if (i == stack.size() && requestCode >= 0) {
                    shadowOf(top()).receiveResult(activity.getIntent(), finished.getResultCode(), finished.getResultIntent());
                }
                closed = true;
            }
            if (closed && stack.size() > 0) stack.get(stack.size() - 1).resume();
            if (!closed) return;
        }
    }

    private void print() {
        if (ShadowToast.shownToastCount() > toastsSeen) {
            toastsSeen = ShadowToast.shownToastCount();
            System.out.println("== toast: \"" + ShadowToast.getTextOfLatestToast() + "\"");
        }
        List<android.app.Notification> notices = shadowOf((android.app.NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications();
        for (; noticesSeen < notices.size(); noticesSeen++) {
            android.os.Bundle extras = notices.get(noticesSeen).extras;
            System.out.println("== notification: \"" + extras.getCharSequence(android.app.Notification.EXTRA_TITLE) + "\" \""
                    + extras.getCharSequence(android.app.Notification.EXTRA_TEXT) + "\"");
        }
        Activity activity = top();
        System.out.println("== screen: " + activity.getClass().getName() + " title=\"" + activity.getTitle() + "\""
                + (activity.isFinishing() ? " (finishing)" : ""));
        dump(activity.getWindow().getDecorView(), "  ");
        for (Dialog dialog : dialogs()) {
            System.out.println("== dialog: " + dialog.getClass().getName());
            dump(dialog.getWindow().getDecorView(), "  ");
        }
    }

    private static List<Dialog> dialogs() {
        List<Dialog> shown = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.getWindow() != null) shown.add(0, dialog);
        }
        return shown;
    }

    /** The visible view whose id is named so, or else whose text is that; "key@n" takes the n-th (from 0) such view. */
    private static View find(View root, String key) {
        int skip = key.matches(".*@\\d+") ? Integer.parseInt(key.substring(key.lastIndexOf('@') + 1)) : 0;
        if (key.matches(".*@\\d+")) key = key.substring(0, key.lastIndexOf('@'));
        View byText = null;
        List<View> views = new ArrayList<>();
        views.add(root);
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            if (view.getVisibility() != View.VISIBLE) continue;
            if (key.equals(idName(view)) && skip-- == 0) return view;
            if (byText == null && view instanceof TextView && key.equals(((TextView) view).getText().toString().trim())) {
                byText = view;
            }
            if (view instanceof ViewGroup) {
                for (int c = 0; c < ((ViewGroup) view).getChildCount(); c++) views.add(((ViewGroup) view).getChildAt(c));
            }
        }
        return byText;
    }

    /** The topmost page (WebView), on top or under the screens it opened, whose bridge "android" is of that type (null: any page). */
    private WebView page(Class<?> bridge) {
        for (int i = stack.size() - 1; i >= 0; i--) {
            WebView webView = findView(stack.get(i).get().getWindow().getDecorView(), WebView.class);
            if (webView != null && (bridge == null || bridge.isInstance(shadowOf(webView).getJavascriptInterface("android")))) return webView;
        }
        throw new IllegalStateException("no page" + (bridge == null ? "" : " with a " + bridge.getSimpleName()) + " is open");
    }

    /** The bridge of the topmost page that has one of that type: the shell's JSBean or the SDK's JSToNative. */
    private <T> T bridge(Class<T> type) {
        return type.cast(shadowOf(page(type)).getJavascriptInterface("android"));
    }

    /** The last value of a field in what the app handed the page (the page keeps it). */
    private static String kept(String name) {
        String value = "";
        for (String sent : PageWebView.SENT) {
            java.util.regex.Matcher found = java.util.regex.Pattern.compile("\\\\*\"" + name + "\\\\*\":\\\\*\"([^\"\\\\]*)").matcher(sent);
            while (found.find()) value = found.group(1);
        }
        return value;
    }

    private static <T extends View> T findView(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int c = 0; c < ((ViewGroup) view).getChildCount(); c++) {
                T found = findView(((ViewGroup) view).getChildAt(c), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String idName(Activity activity, int id) {
        try {
            return activity.getResources().getResourceEntryName(id);
        } catch (RuntimeException unnamed) {
            return String.valueOf(id);
        }
    }

    private static String idName(View view) {
        if (view.getId() == View.NO_ID) return null;
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException unnamed) {
            return String.valueOf(view.getId());
        }
    }

    /** Concatenated JSON objects, one per top-level {...}. */
    private static List<String> splitJson(String text) {
        List<String> calls = new ArrayList<>();
        int depth = 0, start = -1;
        boolean quoted = false;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (quoted) {
                if (c == '\\') i++;
                else if (c == '"') quoted = false;
            } else if (c == '"') {
                quoted = true;
            } else if (c == '{' && depth++ == 0) {
                start = i;
            } else if (c == '}' && --depth == 0) {
                calls.add(text.substring(start, i + 1));
            }
        }
        return calls;
    }

    /** The host's part: every permission the manifest asks for is allowed. */
    private static void grantAll() throws Exception {
        PackageInfo info = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo(RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PERMISSIONS);
        if (info.requestedPermissions != null) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(info.requestedPermissions);
            shadowOf((android.app.AppOpsManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.APP_OPS_SERVICE))
                    .setMode(android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, android.os.Process.myUid(),
                            RuntimeEnvironment.getApplication().getPackageName(), android.app.AppOpsManager.MODE_ALLOWED);
            org.robolectric.shadows.ShadowEnvironment.addExternalDir("sdcard");
        }
        // and all-files access, on a device with external storage
        org.robolectric.shadows.ShadowEnvironment.addExternalDir("sdcard");
        ((android.app.AppOpsManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.APP_OPS_SERVICE))
                .setMode(android.app.AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, info.applicationInfo.uid, info.packageName,
                        android.app.AppOpsManager.MODE_ALLOWED);
    }

    private static void dump(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) return;
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        String id = idName(view);
        if (id != null) line.append(" #").append(id);
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0) line.append(" \"").append(text.getText()).append('"');
            if (view instanceof EditText && text.getHint() != null) line.append(" hint=\"").append(text.getHint()).append('"');
        }
        if (view instanceof WebView) line.append(" url=").append(((WebView) view).getUrl());
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) dump(group.getChildAt(i), indent + "  ");
        }
    }
}
