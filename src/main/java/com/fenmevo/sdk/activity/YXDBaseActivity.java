/*
 * Builds a shared title bar, hint labels and a reset-password dialog for subclass screens, and
 * looks up a certificate DN through CertService. Fatal errors are reported to YxdSDKManager before
 * the screen closes. Subclasses must call setTitleBar or setTitleBarWithListener before setHints,
 * because only those methods assign the title views and the two containers that setHints changes.
 * onCreate locks portrait orientation and logs the concrete class name.
 */
package com.fenmevo.sdk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.seal.cert.CertService;
import app.seal.cert.IdRes;
import app.seal.cert.LayoutRes;

import app.util.JsonUtils;
import app.util.LogUtils;
import app.util.ToastUtils;

import com.fenmevo.sdk.activity.setting.ChangeSignPasswordActivity;
import com.fenmevo.sdk.bean.BaseBean;
import com.fenmevo.sdk.bean.Dn;
import com.fenmevo.sdk.common.YxdSDKManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import rx.functions.Action1;

import callback.ResultCallback;

public class YXDBaseActivity extends AppCompatActivity {
    public TextView titleView;
    public TextView firstHintView;
    public TextView secondHintView;
    private ImageView leftIconView;
    private ImageView rightIconView;
    public LinearLayout leftContainer;
    public LinearLayout rightContainer;
    public String separator = ">>";

    public interface DnCallback {
        void onSuccess(String str);
    }

    /**
     * Finds the title views on the first call only and reuses them afterwards. For each icon
     * argument, 0 hides the icon, 1 shows it with its existing image, and any other value is set
     * as the image resource. A non-zero right-icon value also shows leftContainer, and a non-zero
     * left-icon value shows rightContainer. Example: (title, 0, icon) hides the right icon, shows
     * icon on the left and makes rightContainer visible.
     */
    private void setupTitleBar(String str, int i, int i2, View.OnClickListener onClickListener) {
        if (this.titleView == null) {
            this.titleView = (TextView) findViewById(IdRes.titleText);
            this.leftIconView = (ImageView) findViewById(IdRes.leftIcon);
            this.rightIconView = (ImageView) findViewById(IdRes.rightIcon);
            this.leftContainer = (LinearLayout) findViewById(IdRes.leftLayout);
            this.rightContainer = (LinearLayout) findViewById(IdRes.rightLayout);
        }
        this.titleView.setText(str);
        if (i != 0) {
            if (i != 1) {
                this.rightIconView.setVisibility(0);
                this.rightIconView.setImageResource(i);
                this.leftContainer.setVisibility(0);
            } else {
                this.rightIconView.setVisibility(0);
                this.leftContainer.setVisibility(0);
            }
        } else {
            this.rightIconView.setVisibility(8);
        }
        if (i2 == 0) {
            this.leftIconView.setVisibility(8);
        } else if (i2 != 1) {
            this.rightContainer.setVisibility(0);
            this.leftIconView.setVisibility(0);
            this.leftIconView.setImageResource(i2);
        } else {
            this.leftIconView.setVisibility(0);
            this.rightContainer.setVisibility(0);
        }
        // Without a listener, a tap on leftContainer finishes the activity.
        LinearLayout linearLayout = this.leftContainer;
        if (onClickListener == null) {
            onClickListener = new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View view) {
                    YXDBaseActivity.this.finish();
                }
            };
        }
        linearLayout.setOnClickListener(onClickListener);
    }

    /**
     * On an error callback, fetchDn only shows a toast. The activity ends through failAndFinish
     * when BaseBean reports failure, when data parses to null, or when parsing throws (for
     * example, when the data key is missing). The DN string reaches dnCallback only on the success
     * path.
     */
    public void fetchDn(String str, final DnCallback dnCallback) {
        CertService.queryCertDn(this, str, new ResultCallback() {
            @Override // callback.ResultCallback
            public void onError(String str2) {
                ToastUtils.showCenteredToast(YXDBaseActivity.this.getActivity(), str2);
            }

            @Override // callback.ResultCallback
            public void onSuccess(String str2) {
                BaseBean result = (BaseBean) JsonUtils.getInstance().fromJson(str2, BaseBean.class);
                String message = result.getMessage();
                try {
                    if (!result.isSuccess()) {
                        YXDBaseActivity.this.failAndFinish(message);
                        return;
                    }
                    JSONObject json = new JSONObject(str2);
                    Dn dn = (Dn) new Gson().fromJson(json.getString("data"), new TypeToken<Dn>() {
                    }.getType());
                    if (dn != null) {
                        LogUtils.logInfo("Dn:" + dn.getDn());
                        dnCallback.onSuccess(dn.getDn());
                    } else {
                        YXDBaseActivity.this.failAndFinish(message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    YXDBaseActivity.this.failAndFinish("" + e);
                }
            }
        });
    }

    /**
     * Starts the password change screen with the boolean extra findSignPs set to true.
     */
    public void openChangeSignPassword() {
        Intent intent = new Intent();
        intent.putExtra("findSignPs", true);
        intent.setClass(this, ChangeSignPasswordActivity.class);
        startActivity(intent);
    }

    public void setTitleBar(String str, int i, int i2) {
        setupTitleBar(str, i, i2, null);
    }

    public void setTitleBarWithListener(String str, int i, int i2, View.OnClickListener onClickListener) {
        setupTitleBar(str, i, i2, onClickListener);
    }

    /**
     * Requires setupTitleBar to have run, since leftContainer and rightContainer are assigned only
     * there. Empty or null text makes a label invisible (4 is View.INVISIBLE) while keeping its
     * space. Non-empty text also shows the matching container.
     */
    public void setHints(String str, String str2) {
        this.firstHintView = (TextView) findViewById(IdRes.firstHintText);
        this.secondHintView = (TextView) findViewById(IdRes.secondHintText);
        if (!TextUtils.isEmpty(str)) {
            this.firstHintView.setText(str);
            this.firstHintView.setVisibility(0);
            this.leftContainer.setVisibility(0);
        } else {
            this.firstHintView.setVisibility(4);
        }
        if (!TextUtils.isEmpty(str2)) {
            this.secondHintView.setText(str2);
            this.secondHintView.setVisibility(0);
            this.rightContainer.setVisibility(0);
            return;
        }
        this.secondHintView.setVisibility(4);
    }

    /**
     * Delegates to RxPermissions; action receives a Boolean result for the requested permissions.
     */
    public void requestPermissions(Action1<Boolean> action, String... permissions) {
        com.tbruyelle.rxpermissions.RxPermissions.getInstance(getActivity()).request(permissions).subscribe(action);
    }

    /**
     * Reports the error to the SDK manager first, then closes the activity.
     */
    public void failAndFinish(String str) {
        YxdSDKManager.getInstance().callError(str);
        finish();
    }

    /**
     * Uses the shared alert layout with the confirm button shown and the secondary button gone.
     * setCancelable(false) blocks dismissal by the back key, so only the close view or the confirm
     * button closes the dialog; the confirm button also opens the password change screen. The
     * final isShowing check shows the dialog again only if the first show did not leave it
     * visible.
     */
    public void showResetPasswordDialog(String str) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.setCancelable(false);
        dialog.getWindow().setContentView(LayoutRes.dialogAlert);
        Window window = dialog.getWindow();
        int confirmId = IdRes.dialogConfirm;
        window.findViewById(confirmId).setVisibility(0);
        dialog.getWindow().findViewById(IdRes.dialogOther).setVisibility(8);
        TextView textView = (TextView) dialog.getWindow().findViewById(IdRes.dialogMessage);
        Button button = (Button) dialog.getWindow().findViewById(confirmId);
        button.setText("\u91cd\u65b0\u8bbe\u7f6e\u5bc6\u7801");
        textView.setText(str);
        dialog.getWindow().findViewById(IdRes.dialogClose).setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        button.setOnClickListener(new View.OnClickListener() {
            @Override // android.view.View.OnClickListener
            public void onClick(View view) {
                YXDBaseActivity.this.openChangeSignPassword();
                dialog.dismiss();
            }
        });
        if (dialog.isShowing()) {
            return;
        }
        dialog.show();
    }

    /**
     * Orientation 1 is SCREEN_ORIENTATION_PORTRAIT and applies to every subclass. The error-level
     * log line marks which screen was created.
     */
    @Override // androidx.fragment.app.FragmentActivity, androidx.activity.ComponentActivity, androidx.core.app.ComponentActivity, android.app.Activity
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setRequestedOrientation(1);
        Log.e(getClass().getSimpleName(), "=============================" + getClass().getSimpleName() + "=============================");
    }

    /**
     * Thin wrapper over findViewById, used by subclasses such as LocalFileSignActivity for their
     * view lookups.
     */
    public View findView(int i) {
        return super.findViewById(i);
    }

    /**
     * Returns this, so anonymous callbacks can pass the activity as a context.
     */
    public Activity getActivity() {
        return this;
    }
}
