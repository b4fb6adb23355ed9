/*
 * Base screen for the SDK's activities: it locks portrait orientation, logs each screen's class
 * name on creation, and offers shared helpers for a title bar, hint texts, runtime permissions, a
 * reset-password dialog and a certificate DN lookup. Failures in those flows go through
 * failAndFinish, which reports the message to the SDK manager and closes the screen. Title-bar
 * views are looked up on the first setup call and cached in fields, and later helpers such as
 * setHints use those cached containers.
 */
package com.fenmevo.sdk.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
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
        void onSuccess(String dn);
    }

    /**
     * Views are looked up only while titleView is null, so the title-bar layout must be on screen
     * at the first call. For each icon, 0 hides it, 1 shows it with its current image, and any
     * other value is used as a drawable resource id. Showing the right icon also shows
     * leftContainer, and showing the left icon shows rightContainer. With a null listener, a tap
     * on leftContainer finishes the screen.
     */
    private void setupTitleBar(String title, int rightIcon, int leftIcon, View.OnClickListener onClickListener) {
        if (this.titleView == null) {
            this.titleView = findViewById(IdRes.titleText);
            this.leftIconView = findViewById(IdRes.leftIcon);
            this.rightIconView = findViewById(IdRes.rightIcon);
            this.leftContainer = findViewById(IdRes.leftLayout);
            this.rightContainer = findViewById(IdRes.rightLayout);
        }
        this.titleView.setText(title);
        if (rightIcon != 0) {
            if (rightIcon != 1) {
                this.rightIconView.setVisibility(View.VISIBLE);
                this.rightIconView.setImageResource(rightIcon);
                this.leftContainer.setVisibility(View.VISIBLE);
            } else {
                this.rightIconView.setVisibility(View.VISIBLE);
                this.leftContainer.setVisibility(View.VISIBLE);
            }
        } else {
            this.rightIconView.setVisibility(View.GONE);
        }
        if (leftIcon == 0) {
            this.leftIconView.setVisibility(View.GONE);
        } else if (leftIcon != 1) {
            this.rightContainer.setVisibility(View.VISIBLE);
            this.leftIconView.setVisibility(View.VISIBLE);
            this.leftIconView.setImageResource(leftIcon);
        } else {
            this.leftIconView.setVisibility(View.VISIBLE);
            this.rightContainer.setVisibility(View.VISIBLE);
        }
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
     * Parses the response twice: once as BaseBean for the success flag and message, then its
     * "data" field as a Dn. A false flag, a null Dn, or any exception, including a missing "data"
     * key, ends the screen through failAndFinish. A transport error only shows a toast and leaves
     * the screen open.
     */
    public void fetchDn(String certType, final DnCallback dnCallback) {
        CertService.queryCertDn(this, certType, new ResultCallback() {
            @Override // callback.ResultCallback
            public void onError(String error) {
                ToastUtils.showCenteredToast(YXDBaseActivity.this.getActivity(), error);
            }

            @Override // callback.ResultCallback
            public void onSuccess(String response) {
                try {
                    BaseBean result = JsonUtils.getInstance().fromJson(response, BaseBean.class);
                    String message = result.getMessage();
                    if (!result.isSuccess()) {
                        YXDBaseActivity.this.failAndFinish(message);
                        return;
                    }
                    JSONObject json = new JSONObject(response);
                    Dn dn = new Gson().fromJson(json.getString("data"), new TypeToken<Dn>() {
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
     * Opens the change-password screen with "findSignPs" set to true.
     */
    public void openChangeSignPassword() {
        Intent intent = new Intent();
        intent.putExtra("findSignPs", true);
        intent.setClass(this, ChangeSignPasswordActivity.class);
        startActivity(intent);
    }

    public void setTitleBar(String title, int rightIcon, int leftIcon) {
        setupTitleBar(title, rightIcon, leftIcon, null);
    }

    public void setTitleBarWithListener(String title, int rightIcon, int leftIcon, View.OnClickListener onClickListener) {
        setupTitleBar(title, rightIcon, leftIcon, onClickListener);
    }

    /**
     * Relies on setupTitleBar having already filled leftContainer and rightContainer. An empty or
     * null hint is made INVISIBLE, so it still takes its space. A non-empty hint also shows its
     * matching container.
     */
    public void setHints(String firstHint, String secondHint) {
        this.firstHintView = findViewById(IdRes.firstHintText);
        this.secondHintView = findViewById(IdRes.secondHintText);
        if (!TextUtils.isEmpty(firstHint)) {
            this.firstHintView.setText(firstHint);
            this.firstHintView.setVisibility(View.VISIBLE);
            this.leftContainer.setVisibility(View.VISIBLE);
        } else {
            this.firstHintView.setVisibility(View.INVISIBLE);
        }
        if (!TextUtils.isEmpty(secondHint)) {
            this.secondHintView.setText(secondHint);
            this.secondHintView.setVisibility(View.VISIBLE);
            this.rightContainer.setVisibility(View.VISIBLE);
            return;
        }
        this.secondHintView.setVisibility(View.INVISIBLE);
    }

    /**
     * RxPermissions emits one Boolean for the request, true only when every listed permission is
     * granted.
     */
    public void requestPermissions(Action1<Boolean> action, String... permissions) {
        com.tbruyelle.rxpermissions.RxPermissions.getInstance(getActivity()).request(permissions).subscribe(action);
    }

    /**
     * Reports the message to the SDK manager before finishing, so the caller of the SDK learns why
     * the screen closed.
     */
    public void failAndFinish(String message) {
        YxdSDKManager.getInstance().callError(message);
        finish();
    }

    /**
     * The dialog is shown before its window content is replaced, and setCancelable(false) stops
     * back and outside touches from closing it. The close button only dismisses it, while the
     * confirm button opens the change-password screen and then dismisses. The final check shows it
     * again only if it is not already showing.
     */
    public void showResetPasswordDialog(String message) {
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        dialog.setCancelable(false);
        dialog.getWindow().setContentView(LayoutRes.dialogAlert);
        Window window = dialog.getWindow();
        int confirmId = IdRes.dialogConfirm;
        window.findViewById(confirmId).setVisibility(View.VISIBLE);
        dialog.getWindow().findViewById(IdRes.dialogOther).setVisibility(View.GONE);
        TextView textView = dialog.getWindow().findViewById(IdRes.dialogMessage);
        Button button = dialog.getWindow().findViewById(confirmId);
        button.setText("\u91cd\u65b0\u8bbe\u7f6e\u5bc6\u7801");
        textView.setText(message);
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

    @Override // androidx.fragment.app.FragmentActivity, androidx.activity.ComponentActivity, androidx.core.app.ComponentActivity, android.app.Activity
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Log.e(getClass().getSimpleName(), "=============================" + getClass().getSimpleName() + "=============================");
    }

    /**
     * Plain pass-through to findViewById, used by subclasses that cast the result themselves.
     */
    public View findView(int id) {
        return super.findViewById(id);
    }

    /**
     * Lets anonymous callbacks pass this screen where an Activity is needed.
     */
    public Activity getActivity() {
        return this;
    }
}
