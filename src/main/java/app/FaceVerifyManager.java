package app;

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
 * H5 face verification in the shell's WebView: the verify page asks for a video through a file
 * input; the video is recorded with the camera app (front camera) and handed back to the page.
 */
public class FaceVerifyManager {

    private static final int VIDEO_REQUEST = 0x3f1;
    private static final FaceVerifyManager INSTANCE = new FaceVerifyManager();

    private ValueCallback<Uri[]> fileCallback;
    private ValueCallback<Uri> singleCallback;

    public static FaceVerifyManager getInstance() {
        return INSTANCE;
    }

    /** Lets the verify page run its scripts and play the camera preview without a tap. */
    public void init(WebView webView, Context context) {
        if (webView == null) {
            return;
        }
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setAllowFileAccess(true);
    }

    public boolean isTencentOrigin(String origin) {
        return origin != null && (origin.contains("qcloud.com") || origin.contains("tencent"));
    }

    /** True when the file input asks for a video, which is how the verify page records a face. */
    public boolean interceptFileChooser(WebView webView, WebChromeClient.FileChooserParams params, String acceptType) {
        if (params != null && params.getAcceptTypes() != null) {
            for (String type : params.getAcceptTypes()) {
                if (type != null && type.contains("video")) {
                    return true;
                }
            }
        }
        return acceptType != null && acceptType.contains("video");
    }

    @SuppressWarnings("unchecked")
    public void setFileCallback(ValueCallback callback) {
        this.fileCallback = callback;
    }

    /** The old single-file chooser: records a video when the page asks for one. */
    public boolean startRemoteVerify(ValueCallback<Uri> callback, String acceptType, Activity activity) {
        if (!interceptFileChooser(null, null, acceptType)) {
            return false;
        }
        singleCallback = callback;
        recordVideo(activity);
        return true;
    }

    @SuppressWarnings("unchecked")
    public boolean startH5Verify(WebView webView, ValueCallback callback, Activity activity, WebChromeClient.FileChooserParams params) {
        fileCallback = callback;
        recordVideo(activity);
        return true;
    }

    /** Records with the video camera for a video input with capture, or without a chooser; else opens the page's chooser. */
    @SuppressWarnings("unchecked")
    public boolean startLegacyH5Verify(WebView webView, ValueCallback callback, Activity activity, WebChromeClient.FileChooserParams params) {
        fileCallback = callback;
        Intent intent = params != null ? params.createIntent() : null;
        if (intent == null || params.isCaptureEnabled() && interceptFileChooser(webView, params, null)) {
            recordVideo(activity);
        } else {
            activity.startActivityForResult(intent, VIDEO_REQUEST);
        }
        return true;
    }

    /** The page gets no file, so its input is free for the next try. */
    public void cancelVerify() {
        deliver(null);
    }

    /** Hands the recorded video to the page; false for a result that is not this manager's. */
    public boolean handleVerifyResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != VIDEO_REQUEST) {
            return false;
        }
        deliver(resultCode == Activity.RESULT_OK && data != null ? data.getData() : null);
        return true;
    }

    private void recordVideo(Activity activity) {
        Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        activity.startActivityForResult(intent, VIDEO_REQUEST);
    }

    private void deliver(Uri uri) {
        if (fileCallback != null) {
            fileCallback.onReceiveValue(uri == null ? null : new Uri[]{uri});
            fileCallback = null;
        }
        if (singleCallback != null) {
            singleCallback.onReceiveValue(uri);
            singleCallback = null;
        }
    }
}
