package org.ebookdroid.ui.viewer;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for the PDF signing SDK's signature detail screen (vendor, not served): shows the
 * extras subjectName, issuerName, signDate and isverifSucceed.
 */
public class SignInfoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setPadding(32, 32, 32, 32);
        text.setText("签名者：" + getIntent().getStringExtra("subjectName")
                + "\n颁发者：" + getIntent().getStringExtra("issuerName")
                + "\n签名时间：" + getIntent().getStringExtra("signDate")
                + "\n" + (getIntent().getBooleanExtra("isverifSucceed", false) ? "签名验证通过" : "签名验证失败"));
        setContentView(text);
    }
}
