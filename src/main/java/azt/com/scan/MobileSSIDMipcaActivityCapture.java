package azt.com.scan;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Scan screen of sweepCodeSigning. Its answer goes out as the broadcast
 * "MipcaActivityCapture_function": Flag true with the text in "MipcaActivityCapture_result", or
 * Flag false when the user leaves without a result. The camera decoder hands its text to
 * {@link #handleDecode(String)}.
 */
public class MobileSSIDMipcaActivityCapture extends Activity {
    private boolean answered;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("扫一扫");
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        TextView hint = new TextView(this);
        hint.setText("将二维码放入框内，即可自动扫描");
        Button cancel = new Button(this);
        cancel.setText("取消");
        cancel.setOnClickListener(v -> finish());
        layout.addView(hint);
        layout.addView(cancel);
        setContentView(layout);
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
