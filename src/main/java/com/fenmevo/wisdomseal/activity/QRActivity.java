/*
 * Adds a project/platform entry, made of a name and an address, to the local database, or edits an
 * existing entry passed in as a serialized QqtBean under the "bean" extra. In edit mode the
 * address field is locked and scanning is hidden, so submitting saves straight away as an update.
 * In add mode the address can be typed or filled by a camera scan. Submitting checks the address,
 * then posts a signed lookup for it. If the server's project name differs from the typed name, a
 * dialog offers to replace it before saving. saveProject refuses an address the database already
 * holds and keeps the screen open; otherwise it closes the activity.
 */
package com.fenmevo.wisdomseal.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.util.Patterns;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import azt.com.tools.ToastTool;

import com.fenmevo.sdk.data.BaseData;
import com.fenmevo.wisdomseal.R;
import com.fenmevo.wisdomseal.bean.ProjectBean;
import com.fenmevo.wisdomseal.bean.QqtBean;
import com.fenmevo.wisdomseal.db.DbManager;
import com.fenmevo.wisdomseal.utils.AppLog;
import com.fenmevo.wisdomseal.utils.NameInputFilter;
import com.fenmevo.wisdomseal.utils.TextUtil;
import com.fenmevo.wisdomseal.utils.UrlInputFilter;
import com.aztinterface.AZTScanningInterface;
import com.ixreno.utils.ToastUtil;

import java.util.Random;

import org.json.JSONObject;

import callback.ResultCallback;
import app.attrs.IpHolder;
import app.seal.cert.CertService;
import app.PermissionHelper;
import rx.functions.Action1;
import scanner.ScanResultCallback;
import app.util.JsonUtils;
import app.util.SignUtils;
import app.util.ToastUtils;

/**
 * 添加/编辑项目/平台
 */
public class QRActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The entry being edited; null means add mode, and initView, attemptLogin and saveProject all
     * branch on it.
     */
    private QqtBean mQqtBean;
    private TextView title_tv;
    private EditText name_edt;
    private EditText model_edt;
    /**
     * Chooses update versus insert in saveProject; only attemptLogin sets it, and only in edit
     * mode, so saves reached through the server lookup always insert.
     */
    private boolean mIsUpdate = false;
    String title;
    /**
     * Written only by the scan callback; saveProject reads the text fields, so these just hold the
     * last scanned values.
     */
    private String retName;
    private String retUrl;
    /**
     * Toast text shown when an insert is refused because the address is already stored.
     */
    private final String existsStr = "本地已存在该项目地址";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_qr);

        // No extra gives null, which selects add mode.
        mQqtBean = (QqtBean) getIntent().getSerializableExtra("bean");

        initView();
    }

    private void initView() {
        title_tv = findViewById(R.id.title_tv);
        title = "添加新项目/平台";
        if (mQqtBean != null) {
            title = "编辑新项目/平台";
        }
        title_tv.setText(title);
        name_edt = findViewById(R.id.name_edt);
        model_edt = findViewById(R.id.model_edt);

        findViewById(R.id.back_ll).setOnClickListener(this);
        findViewById(R.id.submit_btn).setOnClickListener(this);
        findViewById(R.id.ll_scan).setOnClickListener(this);

        if (mQqtBean != null) {
            name_edt.setText(mQqtBean.getName());
            model_edt.setText(mQqtBean.getValue());
            // The address stays fixed while editing, so only the name can change in an update.
            model_edt.setEnabled(false);
            findViewById(R.id.ll_scan).setVisibility(View.GONE); // 编辑时不提供扫码
        }

        name_edt.setFilters(new InputFilter[]{new NameInputFilter()});
        model_edt.setFilters(new InputFilter[]{new UrlInputFilter()});
    }

    public void onBack(View v) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_ll:
                finish();
                break;
            case R.id.ll_scan:
                scanQrCode(); // 扫码
                break;
            case R.id.submit_btn:
                attemptLogin();
                break;
        }
    }

    private void scanQrCode() {
        // The scan starts only when the permission callback reports a grant; a denial just shows a
        // toast.
        PermissionHelper.requestPermissions(getActivity(), new Action1() {
            public void onPermissionResult(Boolean granted) {
                if (granted) {
                    AZTScanningInterface.startScan(QRActivity.this, new ScanResultCallback() {
                        @Override
                        public void onResult(boolean success, String code, String msg) {
                            // The scanned text arrives in msg, not in code.
                            AppLog.logDebug("扫码内容：" + msg);
                            // This is a plain substring test. If the text is not valid JSON, the
                            // exception is logged, an error toast is shown, and both fields keep
                            // their previous text.
                            if (msg.contains("name")) {
                                // A JSON object with only one of the keys updates only that field,
                                // e.g. {"name":"A"} sets the name and leaves the address as it
                                // was.
                                try {
                                    JSONObject jsonObject = new JSONObject(msg);
                                    if (jsonObject.has("name")) {
                                        retName = jsonObject.getString("name");
                                        AppLog.logDebug("retName：" + retName);
                                        name_edt.setText(retName);
                                    }
                                    if (jsonObject.has("url")) {
                                        retUrl = jsonObject.getString("url");
                                        AppLog.logDebug("retUrl：" + retUrl);
                                        model_edt.setText(retUrl);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    ToastUtils.showCenteredToast(getActivity(), "您扫码的内容有误");
                                }
                            } else if (Patterns.WEB_URL.matcher(msg).matches() || URLUtil.isValidUrl(msg)) {
                                // 如果是正确的链接url
                                retUrl = msg;
                                model_edt.setText(retUrl);
                            } else {
                                // Anything else, such as plain words, leaves both fields
                                // unchanged.
                                ToastUtils.showCenteredToast(getActivity(), "您扫码的内容有误");
                            }
                        }
                    });
                } else {
                    ToastUtil.show(getActivity(), "禁止此权限无法使用相机影响此功能使用，请在设置中对本App开放权限");
                }
            }

            @Override
            public void call(Object result) {
                onPermissionResult((Boolean) result);
            }
        }, Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    /**
     * Shown when the server's project name differs from the typed one; confirming overwrites the
     * name field and saves, while cancelling only closes the dialog and nothing is stored.
     */
    private void showReplaceNameDialog(final ProjectBean.ProjectData data) {
        // 创建对话框构建器
        AlertDialog.Builder builder = new AlertDialog.Builder(this, 2131820550);

        builder.setTitle("提示")
                .setMessage("系统查询您当前输入的地址对应的项目/" + "\n" + "平台名称为：" + data.getProjectName() + "\n是否替换使用该项目/平台名称?")
                .setPositiveButton("确认替换", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        name_edt.setText(data.getProjectName());
                        // mIsUpdate is still false on this path, so this inserts.
                        saveProject();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create().show();
    }

    /**
     * 校验输入后编辑或添加项目
     */
    private void attemptLogin() {
        String name = name_edt.getText().toString();
        if (TextUtil.isEmpty(name)) {
            ToastUtils.showCenteredToast(this, "请输入项目/平台名称");
            name_edt.requestFocus();
            return;
        }
        // Checks here use the raw text, while saveProject trims both values before storing.
        String url = model_edt.getText().toString();
        if (TextUtil.isEmpty(url)) {
            ToastUtils.showCenteredToast(this, "请输入该项目/平台地址");
            model_edt.requestFocus();
            return;
        }


        // 基础的URL合法性检查
        if (Patterns.WEB_URL.matcher(url).matches() || URLUtil.isValidUrl(url)) {
            if (mQqtBean != null) {
                // 编辑本地项目地址
                mIsUpdate = true;
                // Edit mode never contacts the server.
                saveProject();
            } else {
                // 创建新项目地址
                fetchProjectInfoFromServer(url);
            }
        } else {
            // URL格式错误
            ToastUtils.showCenteredToast(this, "地址不合法：您输入的地址格式有误");
        }
    }

    /**
     * Writes the trimmed field values: the update path overwrites mQqtBean in place, and the
     * insert path first queries by address. The activity closes only after a write.
     */
    private void saveProject() {
        if (mIsUpdate) {
            mQqtBean.setName(name_edt.getText().toString().trim());
            mQqtBean.setValue(model_edt.getText().toString().trim());
            DbManager.getInstance().update(mQqtBean);
        } else {
            QqtBean bean = new QqtBean();
            bean.setName(name_edt.getText().toString().trim());
            bean.setValue(model_edt.getText().toString().trim());
            // The duplicate check keys on the address alone, so the same address under a new name
            // is still refused.
            if (DbManager.getInstance().query(bean.getValue())) {
                ToastUtil.show(QRActivity.this, existsStr);
                return;
            }
            DbManager.getInstance().insert(bean);
        }

        finish();
    }

    private void fetchProjectInfoFromServer(String url) {
        com.alibaba.fastjson.JSONObject params = new com.alibaba.fastjson.JSONObject();
        params.put("version", "1.0");
        params.put("appId", IpHolder.APP_ID);
        // The nonce is a random value from 0 to 999999, and the timestamp is the current time in
        // milliseconds.
        params.put("nonce", "" + new Random().nextInt(1000000));
        params.put("timestamp", System.currentTimeMillis());
        params.put("uniqueUrl", url);
        // 生成数字签名字符串
        String signature = SignUtils.signJson(params);
        // "sign" is added only after signing, so the signature covers just the five fields above.
        params.put("sign", signature);

        CertService.postRequest(this, BaseData.getProjectUrl(), "获取参数", params, new callback.ResultCallback() {
            @Override
            public void onError(String msg) {
                ToastTool.showToast(getActivity(), msg);
            }

            @Override
            public void onSuccess(String response) {
                ProjectBean projectBean = (ProjectBean) JsonUtils.getInstance().fromJson(response, ProjectBean.class);
                String msg = projectBean.getMessage();
                boolean isSuccess = projectBean.isSuccess();
                if (isSuccess) {
                    ProjectBean.ProjectData data = projectBean.getData();
                    if (data != null) {
                        // This compares against the untrimmed field text, so a typed "Demo "
                        // against a server "Demo" still opens the dialog.
                        if (data.getProjectName().equals(name_edt.getText().toString())) {
                            saveProject();
                        } else {
                            showReplaceNameDialog(data);
                        }
                        // The return skips the toast below, which shows the server message when
                        // the call failed or returned no data.
                        return;
                    }
                }
                ToastTool.showToast(getActivity(), msg);
            }
        });
    }
}
