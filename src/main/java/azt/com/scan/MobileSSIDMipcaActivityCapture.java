package azt.com.scan;

import android.content.Intent;

import com.nordenor.sign.scan.MipcaActivityCapture;

/**
 * Scan screen of sweepCodeSigning. Its answer goes out as the broadcast
 * "MipcaActivityCapture_function": Flag true with the text in "MipcaActivityCapture_result", or
 * Flag false when the user leaves without a result. The camera decoder of the app's scan screen
 * hands its text to {@link #handleDecode(String)}.
 */
public class MobileSSIDMipcaActivityCapture extends MipcaActivityCapture {
    private boolean answered;

    @Override
    protected void handleResult(String text) {
        handleDecode(text);
    }

    public void handleDecode(String result) {
        answer(true, result);
        finish();
    }

    @Override
    public void finish() {
        answer(false, null);
        super.finish();
    }

    private void answer(boolean success, String result) {
        if (answered) {
            return;
        }
        answered = true;
        Intent intent = new Intent("MipcaActivityCapture_function");
        intent.putExtra("Flag", success);
        intent.putExtra("MipcaActivityCapture_result", result);
        sendBroadcast(intent);
    }
}
