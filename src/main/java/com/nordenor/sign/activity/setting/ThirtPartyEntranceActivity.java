/*
 * Receives a file opened from another app, asks for storage read and write permissions, and then
 * routes the file. Once they are granted, initView resolves a local path from the incoming intent
 * and stores it in BaseData.thirtpartyfilepath. A logged-in user with a stored gesture goes to
 * LockActivity. A logged-in user without one gets the file copied into a per-user folder and
 * opened. Anyone else is sent to the login screen. Every route in initView finishes this activity.
 */
package com.nordenor.sign.activity.setting;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.nordenor.sign.activity.LoginYqtActivity;
import com.nordenor.sign.activity.lock.LockActivity;
import com.nordenor.sign.base.BaseData;
import com.nordenor.sign.tool.BaseTool;
import com.nordenor.sign.tool.OtherOpenTool;
import com.nordenor.sign.tool.PDFFileTool;
import com.nordenor.sign.tool.SdTool;
import azt.com.tools.ToastTool;
import com.nordenor.sign.tool.YqtSharedPreferencesTools;

import java.io.File;
import java.util.List;

public class ThirtPartyEntranceActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An empty LinearLayout gives the screen no visible content while the permission request
        // runs.
        setContentView(new LinearLayout(this));
        CheckPermission();
    }

    private void initView() {
        // isLogin holds the stored gesture value, not a login state. Login is read from
        // BaseData.isLogin.
        String isLogin = YqtSharedPreferencesTools.getGesturesMd5(this);
        Intent intent = getIntent();
        String thirtpartyfilepath = null;
        Uri uri = intent.getData();
        String type = intent.getDataString();
        //获取第三方打开的文件路径
        thirtpartyfilepath = OtherOpenTool.getOpenFilePath(ThirtPartyEntranceActivity.this, uri, type);
        // A null or empty path shows a toast and ends at the login screen before
        // BaseData.thirtpartyfilepath is set.
        if(TextUtils.isEmpty(thirtpartyfilepath)){
            ToastTool.showToast(ThirtPartyEntranceActivity.this,"获取文件异常");
            Intent loginIntent = new Intent();
            loginIntent.setClass(ThirtPartyEntranceActivity.this, LoginYqtActivity.class);
            if (BaseData.isLoginToLock) {
                BaseData.isLoginToLock = false;
            }
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(loginIntent);
            finish();
            return;
        }

        File file = new File(thirtpartyfilepath);
        // Stored before branching because the lock and login intents built here carry no file
        // path.
        BaseData.thirtpartyfilepath = thirtpartyfilepath;
        if (BaseData.isLogin) {
            //登录打开文件
            if (!TextUtils.isEmpty(isLogin)) {          //手势密码不为空进手势密码界面
                Intent lockIntent = new Intent(ThirtPartyEntranceActivity.this, LockActivity.class);
                lockIntent.putExtra("lockState", "5");
                lockIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(lockIntent, 0);
                finish();
            } else {                                   //复制文件后打开文件页面
                // The target is the SD path, then /yqt/localPDF/, the trimmed user id and the
                // source file name. For example, user " 42 " and report.pdf give
                // <sd>/yqt/localPDF/42/report.pdf.
                String path = SdTool.getSDPath() + "/yqt/localPDF/" + (YqtSharedPreferencesTools.getUserId(ThirtPartyEntranceActivity.this)).trim() + "/" + file.getName();

                if (PDFFileTool.writeFile(ThirtPartyEntranceActivity.this, thirtpartyfilepath, path)) {
                    finish();
                    BaseTool.openAnySignPdfFile(ThirtPartyEntranceActivity.this, path, null, null, null, 4, null);
                } else {
                    ToastTool.showToast(ThirtPartyEntranceActivity.this, "获取文件异常");
                    finish();
                }

            }

        } else {
            Intent loginIntent = new Intent();
            loginIntent.setClass(ThirtPartyEntranceActivity.this, LoginYqtActivity.class);
            if (BaseData.isLoginToLock) {
                BaseData.isLoginToLock = false;
            }
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(loginIntent);
            finish();
        }


    }


    public void CheckPermission() {
        XXPermissions.with(this)
                .permission("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")
                .request(new OnPermissionCallback() {

                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        // initView runs only when all requested permissions are granted.
                        if (all) {
                            initView();
                        }

                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        ToastTool.showToast(ThirtPartyEntranceActivity.this, "无法读取到文件");
                        finish();
                    }
                });
    }
}
