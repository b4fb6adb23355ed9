package core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * WebView support for the H5 face verification pages: the WebView settings they need, and the
 * front-camera video they ask for through the file chooser (request code 17), returned to the
 * page's callback.
 */
public class DeviceIdUtils {
    public static final int VIDEO_REQUEST = 17;
    private static final DeviceIdUtils INSTANCE = new DeviceIdUtils();

    private ValueCallback<Uri> legacyCallback;
    private ValueCallback<Uri[]> callback;

    public static DeviceIdUtils getInstance() {
        return INSTANCE;
    }

    public void setupWebView(WebView webView, Context context) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setAllowFileAccess(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    /** Records a video when the page asks for one (Android 5+); false leaves the chooser to the caller. */
    public boolean recordVideo(WebView webView, ValueCallback<Uri[]> filePathCallback, Activity activity,
                               WebChromeClient.FileChooserParams params) {
        String[] types = params == null ? null : params.getAcceptTypes();
        if (types == null || types.length == 0 || types[0] == null || !types[0].contains("video")) {
            return false;
        }
        callback = filePathCallback;
        startRecording(activity);
        return true;
    }

    /** The same for the file chooser of Android 4. */
    public boolean recordVideoLegacy(ValueCallback<Uri> uploadMsg, String acceptType, Activity activity) {
        if (acceptType == null || !acceptType.contains("video")) {
            return false;
        }
        legacyCallback = uploadMsg;
        startRecording(activity);
        return true;
    }

    private void startRecording(Activity activity) {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
        intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 10);
        activity.startActivityForResult(intent, VIDEO_REQUEST);
    }

    /** Hands a recorded video to the page; true when the result was the video's. */
    public boolean onRecordVideoResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != VIDEO_REQUEST || (callback == null && legacyCallback == null)) {
            return false;
        }
        Uri video = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
        if (callback != null) {
            callback.onReceiveValue(video == null ? null : new Uri[]{video});
            callback = null;
        }
        if (legacyCallback != null) {
            legacyCallback.onReceiveValue(video);
            legacyCallback = null;
        }
        return true;
    }
}
