/*
 * Locks the app behind a gesture pattern and reports the result to the rest of the app by
 * broadcast. onCreate binds the views, makes the activity the pattern listener, shows the stored
 * account and registers a receiver for AppConfig.ACTION_TO_LOCK. A drawn pattern is turned into
 * text, Base64-encoded and encrypted, then checked by GesturePasswordHelper. The callback sends an
 * ACTION_OTHER broadcast for a success or a final failure, or shows a retry message. The receiver
 * later dismisses the dialog and, for type 0, finishes the activity.
 */
package com.fenmevo.wisdomseal.activity.lock;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenmevo.wisdomseal.R;
import com.fenmevo.wisdomseal.activity.BaseActivity;
import com.fenmevo.wisdomseal.bean.JsToBean;
import com.fenmevo.wisdomseal.bean.ParsingBean;
import com.fenmevo.wisdomseal.utils.AppLog;
import com.fenmevo.wisdomseal.utils.Base64Utils;
import com.fenmevo.wisdomseal.utils.GesturePasswordHelper;
import com.fenmevo.wisdomseal.utils.PrefsStore;
import com.fenmevo.wisdomseal.view.lock.LockPatternView;

import config.AppConfig;
import app.util.CryptoUtils;
import dialog.DialogHelper;

import java.util.List;

/**
 * 手势密码
 */
public class LockActivity extends BaseActivity implements LockPatternView.PatternListener, View.OnClickListener {
    private LockPatternView patternView;
    private TextView titleView;
    private TextView forgotButton;
    private TextView accountView;
    private RelativeLayout closeLayout;
    private RelativeLayout contentLayout;
    /**
     * Shown after a successful check or a final failure; the receiver dismisses it before it acts
     * on a command.
     */
    private Dialog confirmDialog;
    private int attemptState = 0;
    /**
     * Created and registered in onCreate, so ACTION_TO_LOCK commands can arrive for as long as the
     * activity is alive.
     */
    private MainToBroadcastReceiver flagReceiver;

    /**
     * 注册广播，接收挂起请求
     */
    private void registerFlagReceiver() {
        flagReceiver = new LockActivity.MainToBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppConfig.ACTION_TO_LOCK);
        // From Android 13 on, registerReceiver takes an export flag; RECEIVER_NOT_EXPORTED means
        // only broadcasts from this app reach the receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(flagReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(flagReceiver, filter);
        }
    }

    /**
     * 初始化提示Dialog，并显示当前账号
     */
    private void initAccountDialog() {
        confirmDialog = new Dialog(this, R.style.ConfirmDialog);
        DialogHelper.setupDialog(this, confirmDialog);
        // The account name from PrefsStore fills accountView until a failed check replaces it with
        // a message.
        String account = PrefsStore.getString(this, "account");
        accountView.setText(account);
    }

    @Override
    public void onPatternCleared() {
        AppLog.logDebug("onPatternCleared");
    }

    @Override
    public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
        AppLog.logDebug("onPatternCellAdded");
    }

    @Override
    public void onPatternStart() {
        AppLog.logDebug("onPatternStart");
    }

    @Override
    public void onPatternDetected(List<LockPatternView.Cell> pattern) {
        AppLog.logDebug("onPatternDetected");
        //明文
        String text = LockPatternView.cellsToString(pattern);
        //base64
        text = Base64Utils.encodeBase64Logged(text);
        //加密
        text = CryptoUtils.encryptString(text);
        GesturePasswordHelper.verifyGesturePassword(this, text, new GesturePasswordHelper.AuthCallback() {
            @Override
            public void onResult(boolean success, String picUrl, final ParsingBean bean) {
                // On success picUrl is sent on as the broadcast message, and the pattern is left
                // as drawn.
                if (success) {
                    confirmDialog.show();
                    //验证成功，发送通知
                    Intent intent = new Intent();
                    intent.setAction(AppConfig.ACTION_OTHER);
                    // Setting the package limits delivery of the broadcast to receivers in this
                    // app.
                    intent.setPackage(getPackageName());
                    intent.putExtra("other_flag", true);
                    // Type 0 marks a verification result; the listener tells success from failure
                    // by other_flag.
                    intent.putExtra("other_flag_type", 0);
                    intent.putExtra("other_flag_message", picUrl);
                    sendBroadcast(intent);
                } else {

                    if (bean != null) {
                        // Code "-5" carries the failure count in getData().getNumber(), and 5 is
                        // the limit.
                        if (bean.getCode().equals("-5")) {
                            if (bean.getData().getNumber() >= 5) {
                                //失败次数达到上限，发送失败通知
                                Intent intent = new Intent();
                                intent.setAction(AppConfig.ACTION_OTHER);
                                intent.setPackage(getPackageName());
                                intent.putExtra("other_flag", false);
                                intent.putExtra("other_flag_type", 0);
                                intent.putExtra("other_flag_message", picUrl);
                                sendBroadcast(intent);
                                confirmDialog.show();
                            } else {
                                // Example: a count of 3 gives "剩余尝试次数2次"; the message replaces the
                                // account name in accountView.
                                accountView.setText("手势密码不正确，剩余尝试次数" + (5 - bean.getData().getNumber()) + "次");
                            }
                        } else if (bean.getCode().equals("-2")) {
                            //发送失败通知
                            Intent intent = new Intent();
                            intent.setAction(AppConfig.ACTION_OTHER);
                            intent.setPackage(getPackageName());
                            intent.putExtra("other_flag", false);
                            intent.putExtra("other_flag_type", 0);
                            intent.putExtra("other_flag_message", picUrl);
                            sendBroadcast(intent);
                            confirmDialog.show();
                        }
                    } else {
                        // With no parsed bean, picUrl is shown as the error text instead of being
                        // broadcast.
                        accountView.setText(picUrl);
                    }
                    // Runs for every failure branch, including the final ones: the pattern is
                    // drawn in the Wrong mode, then cleared 500 ms later.
                    patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                    new Handler().postDelayed(new ResetLockPatternTask(), 500);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forgot_button: {//忘记密码
                //发送忘记密码通知
                Intent intent = new Intent();
                intent.setAction(AppConfig.ACTION_OTHER);
                intent.setPackage(getPackageName());
                intent.putExtra("other_flag", false);
                // Type 1 marks a forgot-password request; unlike type 0 it carries no
                // other_flag_message.
                intent.putExtra("other_flag_type", 1);
                sendBroadcast(intent);
                break;
            }
            case R.id.back_button: {
                finish();
            }
            default:
                break;
        }

    }


    /**
     * Posted after a failed check so the Wrong pattern stays visible briefly before the grid is
     * cleared for another try.
     */
    final class ResetLockPatternTask implements Runnable {

        @Override
        public void run() {
            patternView.clearPattern();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock);
        patternView = findViewById(R.id.pattern_view);
        patternView.setOnPatternListener(LockActivity.this);
        titleView = findViewById(R.id.title);
        forgotButton = findViewById(R.id.forgot_button);
        accountView = findViewById(R.id.text_account);
        closeLayout = findViewById(R.id.back_button);
        contentLayout = findViewById(R.id.content_view);
        forgotButton.setOnClickListener(LockActivity.this);
        initAccountDialog();
        registerFlagReceiver();
    }


    /**
     * 接收从其他页面转发过来的命令
     */
    public class MainToBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The dialog is closed first so it is not still showing when the activity finishes.
            if (confirmDialog.isShowing()) {
                confirmDialog.dismiss();
            }
            // The command is read from "other_type", not from the "other_flag_type" key this
            // activity sends; a missing key gives -1 and is ignored.
            int flagType = intent.getIntExtra("other_type", -1);
            switch (flagType) {
                case 0:
                    // AppConfig.currentBean is shared static state set elsewhere; both it and its
                    // paramObj are checked for null before the type is read.
                    JsToBean jstobean = AppConfig.currentBean;
                    if (jstobean != null && jstobean.getParamObj() != null) {
                        // When the current request has type "2", a sign broadcast with flag "-100"
                        // is sent before closing, so that listener also gets an answer.
                        if (AppConfig.currentBean.getParamObj().getType().equals("2")) {
                            Intent signIntent = new Intent();
                            signIntent.setAction(AppConfig.ACTION_SIGN);
                            signIntent.setPackage(getPackageName());
                            signIntent.putExtra("ZGJ_function_sign_flag", "-100");
                            sendBroadcast(signIntent);
                        }
                    }
                    // Type 0 always finishes the lock screen, whether or not the sign broadcast
                    // was sent.
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //返回键：退到后台，该activity不会被destroy
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back moves the whole task to the background; returning true consumes the key, so the
            // default back handling does not finish the activity.
            moveTaskToBack(true);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

}
