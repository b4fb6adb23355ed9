/*
 * Shows the certificate password-change layout; its only behaviour is closing the screen when the
 * back view is tapped.
 */
package com.nordenor.sign.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.nordenor.sign.R;
import com.nordenor.sign.base.BaseActivity;

public class CertChangePassword extends BaseActivity implements View.OnClickListener{
  private RelativeLayout back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cert_change_password);
        initView();
    }

    private void initView() {
        back = findBaseViewById(R.id.cert_relat_change_password_back);
        // Only this view gets a listener, so other views in the layout have no handler here.
        back.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cert_relat_change_password_back:
                finish();
                break;
        }
    }
}
