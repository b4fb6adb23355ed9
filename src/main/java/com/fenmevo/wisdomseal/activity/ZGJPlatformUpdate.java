/*
 * Shows the installed version, asks the update service whether a newer one exists, and then shows
 * either the update row and button or the "latest" icon. The service response is kept in
 * updateBean, which the click handler checks before starting a download through AppUpdater. Until
 * a usable response arrives, both the update button and the latest icon answer with "already
 * latest" toasts.
 */
package com.fenmevo.wisdomseal.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.fenmevo.wisdomseal.R;
import com.nordenor.sign.data.UpdateBean;
import com.fenmevo.wisdomseal.utils.AppVersionUtil;
import com.fenmevo.wisdomseal.utils.AsyncTaskHelper;
import com.fenmevo.wisdomseal.utils.Base64Utils;
import com.ixreno.utils.ToastUtil;

import listener.FileResultCallback;
import update.AppUpdater;
import com.nordenor.sign.tool.UpdateUtil;
import dialog.DialogHelper;

public class ZGJPlatformUpdate extends AppCompatActivity implements View.OnClickListener {

    private ImageView iv_return;
    private ImageView iv_latest;
    private TextView tv_current_version;
    private TextView tv_latest_version;
    private LinearLayout ll_choice_update;
    private Dialog progressDialog;
    private ImageView updateImg;
    /**
     * Stays null until the update check returns a result; onClick tests for null before reading
     * it.
     */
    private UpdateBean updateBean = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.zgj_activity_platform_update);

        // Views must be looked up before initListener fills them and registers clicks.
        initViews();

        initListener();
    }

    private void initListener() {
        // 获取当前版本
        try {
            // Shows the version name; if reading it throws, the error is printed and the label
            // keeps its layout text.
            String versionCode = AppVersionUtil.getVersionName(this);
            tv_current_version.setText(versionCode);
        } catch (Exception e) {
            e.printStackTrace();
        }

        iv_latest.setOnClickListener(this);
        updateImg.setOnClickListener(this);
        iv_return.setOnClickListener(this);

        checkUpdate();

        progressDialog = new Dialog(this, R.style.CustomDialogStyle);
        DialogHelper.setupDialog(this, progressDialog);

    }

    private void checkUpdate() {
        String url = "https://service.example/checkAuthAndCheckUpgrade";

        // The request body comes from UpdateUtil.getUpdateInfo; when result is false nothing
        // changes and updateBean stays null.
        AsyncTaskHelper.transferData(url, UpdateUtil.getUpdateInfo(this), new FileResultCallback() {
            @Override
            public void getResult(boolean result, String message) {
                if (result) {
                    updateBean = UpdateUtil.parsingUpdateData(message);

                    // Code "0" means the answer is usable. Version "1" then means an update
                    // exists, so the choice row, update button and new version number show; any
                    // other version shows the latest icon instead. A non-"0" code toasts msg after
                    // Base64 decoding it as GBK text.
                    if (updateBean.code.equals("0")) {
                        if (updateBean.version.equals("1")) {
                            ll_choice_update.setVisibility(View.VISIBLE);
                            iv_latest.setVisibility(View.GONE);
                            updateImg.setVisibility(View.VISIBLE);
                            // Makes the button clickable again so the user can start the download.
                            updateImg.setClickable(true);
                            tv_latest_version.setText(updateBean.newVersion);
                        } else {
                            ll_choice_update.setVisibility(View.GONE);
                            iv_latest.setVisibility(View.VISIBLE);
                            updateImg.setVisibility(View.GONE);
                        }

                    } else {
                        ToastUtil.show(ZGJPlatformUpdate.this, Base64Utils.decodeBase64Gbk(updateBean.msg));
                    }
                }
            }
        });
    }

    private void initViews() {
        tv_current_version = findViewById(R.id.tv_current_version);
        iv_latest = findViewById(R.id.iv_latest);
        updateImg = findViewById(R.id.updateImg);
        tv_latest_version = findViewById(R.id.tv_latest_version);
        ll_choice_update = findViewById(R.id.ll_choice_update);
        iv_return = findViewById(R.id.iv_return);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.updateImg:
                // The version test is repeated so a tap before or without a positive check only
                // shows a toast. The button is disabled before the download starts, so repeated
                // taps cannot start a second one; it becomes clickable again only if a later check
                // result re-enables it.
                if (updateBean != null && updateBean.version.equals("1")) {
                    ToastUtil.show(this, "正在下载最新版本");
                    updateImg.setClickable(false);
                    AppUpdater.startDownload(this, updateBean.getVersionUrl1());
                } else {
                    ToastUtil.show(this, "当前已是最新版");
                }
                break;
            // The latest icon shows only when no update is offered, so it just confirms that with
            // a toast.
            case R.id.iv_latest:
                ToastUtil.show(this, "当前已是最新版");
                break;
            case R.id.iv_return:
                finish();
                break;

        }
    }
}
