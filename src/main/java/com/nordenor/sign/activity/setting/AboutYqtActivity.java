/*
 * Shows the installed version name and, on every resume, asks the update service whether a newer
 * version exists, keeping the parsed reply in up. That reply drives both the new-version marker
 * and the check-update row: code "0" with version "1" means an update is available, which the row
 * hands to UpdateManager. The other rows show a version-notes dialog or open the agreement and
 * privacy screens.
 */
package com.nordenor.sign.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.nordenor.sign.R;
import com.nordenor.sign.activity.register.AgreementActivity;
import com.nordenor.sign.activity.register.RegiserAgreement;
import com.nordenor.sign.base.BaseActivity;
import com.nordenor.sign.data.UpdateBean;
import com.nordenor.sign.tool.HttpSender;
import com.nordenor.sign.tool.OnHttpResListener;
import azt.com.tools.ToastTool;
import com.nordenor.sign.tool.UpdateManager;
import com.nordenor.sign.tool.UpdateUtil;
import com.nordenor.sign.tool.VersionTool;

import org.xutils.common.Callback;

public class AboutYqtActivity extends BaseActivity implements View.OnClickListener{
    private HttpSender sender;
    private TextView versionTv;
    private TextView newVersionTv;
    /**
     * Stays null until a reply has been parsed; onClick treats null as a failed check.
     */
    private UpdateBean up = null;
    private RelativeLayout check_update;
    private RelativeLayout introduce;
    private UpdateManager mUpdateManager;
    private TextView agreementTv;
    private TextView privacyTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity);
        initView();
    }

    private void initView() {
        initTitleIcon("关于", R.drawable.yqt_back_arrow, 0);
        initTitleText("", "");
        versionTv = findBaseViewById(R.id.about_tv_version);
        newVersionTv = findBaseViewById(R.id.about_new_version_tv);
        check_update = findBaseViewById(R.id.about_check_update);
        introduce = findBaseViewById(R.id.about_introduce);
        agreementTv = findBaseViewById(R.id.register_agreement_tv);
        privacyTv = findBaseViewById(R.id.register_privacy_tv);
        check_update.setOnClickListener(this);
        introduce.setOnClickListener(this);
        agreementTv.setOnClickListener(this);
        privacyTv.setOnClickListener(this);
    }

    /**
     * The check is repeated on every resume, so the marker is refreshed each time the screen comes
     * back.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initData();
    }

    private void initData() {
        try {
            String vercode = VersionTool.getVersionName(this);
            versionTv.setText(vercode);
            // The manager is created before the request so it exists when the check-update row is
            // tapped; any exception here is only logged.
            mUpdateManager = new UpdateManager(this);
            String updateInfo = UpdateUtil.getUpdateInfo(AboutYqtActivity.this);
            updateApp(updateInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the POST calls elsewhere, this request uses HttpMode.Update; onError and onCancelled
     * are empty, so a failure leaves up as it was without a message.
     */
    private void updateApp(String updateInfo) {
        HttpSender httpSender = new HttpSender("https://elog.portal.example/checkAuthAndCheckUpgrade", "app更新", updateInfo, AboutYqtActivity.this, new OnHttpResListener() {
            @Override
            public void onSuccess(String result) {
                up = UpdateUtil.parsingUpdateData(result);
                // code "0" means the check succeeded; version "1" marks a newer version, and any
                // other value hides the marker.
                if (up.code.equals("0")) {
                    if (up.version.equals("1")) {
                        newVersionTv.setVisibility(View.VISIBLE);
                    } else {
                        newVersionTv.setVisibility(View.GONE);
                    }
                } else {
                    ToastTool.showToast(AboutYqtActivity.this, "app新版本检测异常");
                }
            }

            @Override
            public void onFinished(String name) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }
        });
        httpSender.send(HttpSender.HttpMode.Update);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.about_check_update:
                if (up == null) {//更新失败，提示无网络检测更新
                    ToastTool.showToast(AboutYqtActivity.this, "版本检测有误");
                    return;
                }
                // Repeats the response handler's test; on an update it passes versionMessage,
                // versionUrl1 and newVersion to checkUpdateInfo, and the cancel callback does
                // nothing.
                if (up.code.equals("0")) {
                    if (up.version.equals("1")) {//新版本
                        mUpdateManager.checkUpdateInfo(up.versionMessage, up.versionUrl1, up.newVersion, new UpdateManager.UpdateCancelCallback() {
                            @Override
                            public void cancelCallback() {

                            }
                        });
                    } else {
                        ToastTool.showToast(AboutYqtActivity.this, "该版本已是最新版，无需更新");
                    }
                } else ToastTool.showToast(AboutYqtActivity.this, "版本检测有误");
                break;
            case R.id.about_introduce://版本说明
                // The dialog has only a cancel button, and its item listener is empty, so any
                // choice just closes it.
                new AlertView("版本说明", getString(R.string.about_introduce), "取消", null, null, this, AlertView.Style.Alert, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {

                    }
                }).show();
                break;
            case R.id.register_agreement_tv:
                Intent agreementIntent = new Intent();
                // The agreement text opens RegiserAgreement, while the privacy text below opens
                // AgreementActivity.
                agreementIntent.setClass(AboutYqtActivity.this, RegiserAgreement.class);
                startActivity(agreementIntent);

                break;
            case R.id.register_privacy_tv:
                Intent privacyIntent = new Intent();
                privacyIntent.setClass(AboutYqtActivity.this, AgreementActivity.class);
                startActivity(privacyIntent);

                break;
        }
    }
}
