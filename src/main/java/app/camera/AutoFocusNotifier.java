/*
 * Passes one auto-focus result to a handler. setHandler arms it, and the next onAutoFocus posts a
 * message with the stored id and the success flag as its object, then disarms.
 */
package app.camera;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

final class AutoFocusNotifier implements Camera.AutoFocusCallback
{
    private static final String TAG = "a";

    private Handler handler;
    private int messageId;

    AutoFocusNotifier()
    {
    }

    void setHandler(Handler handler, int messageId)
    {
        this.handler = handler;
        this.messageId = messageId;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera)
    {
        if (handler != null)
        {
            Message message = handler.obtainMessage(messageId, success);
            // Deliver the focus result after 1.5 seconds, then drop the handler.
            handler.sendMessageDelayed(message, 1500L);
            // Later callbacks are only logged until setHandler is called again.
            handler = null;
        }
        else
        {
            Log.d(TAG, "Got auto-focus callback, but no handler for it");
        }
    }
}
