package app.attrs;

import android.Manifest;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.os.Build;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;

import util.WebViewUtils;

/** Permissions and resources of the shell's device features. */
public class PermissionConfig {

    /** What a BLE scan and connection needs on this Android version. */
    public static String[] getBluetoothPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            return new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.ACCESS_FINE_LOCATION};
        }
        return new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
    }

    public static void releaseWebView(WebView webView) {
        WebViewUtils.destroy(webView);
    }

    /** A camera preview frame (NV21) as JPEG bytes. */
    public static byte[] convertFrame(int width, int height, byte[] frame) {
        YuvImage image = new YuvImage(frame, ImageFormat.NV21, width, height, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        image.compressToJpeg(new Rect(0, 0, width, height), 90, out);
        return out.toByteArray();
    }
}
