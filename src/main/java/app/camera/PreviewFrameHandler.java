/*
 * Forwards one camera preview frame to a handler armed by setHandler, then disarms. The message
 * carries the resolution from the configuration manager as arg1 and arg2 and the frame bytes as
 * its object. When useOneShotPreview is false, each frame also removes the preview callback from
 * the camera.
 */
package app.camera;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class PreviewFrameHandler implements Camera.PreviewCallback
{
    private static final String TAG = "f";

    private final CameraConfigurationManager cameraManager;
    private final boolean useOneShotPreview;
    private Handler handler;
    private int messageWhat;

    PreviewFrameHandler(CameraConfigurationManager config, boolean useOneShotPreview)
    {
        this.cameraManager = config;
        this.useOneShotPreview = useOneShotPreview;
    }

    void setHandler(Handler handler, int message)
    {
        this.handler = handler;
        this.messageWhat = message;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera)
    {
        Point cameraResolution = cameraManager.getCameraResolution();

        if (!useOneShotPreview)
        {
            // Reset the callback
            camera.setPreviewCallback(null);
        }

        if (handler != null)
        {
            Message message = handler.obtainMessage(messageWhat, cameraResolution.x, cameraResolution.y, data);
            message.sendToTarget();
            // Later frames are only logged until setHandler arms it again.
            handler = null;
        }
        else
        {
            Log.d(TAG, "Got preview callback, but no handler for it");
        }
    }
}
