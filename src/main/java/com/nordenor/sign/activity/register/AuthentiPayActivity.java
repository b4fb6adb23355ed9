package com.nordenor.sign.activity.register;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.util.FaceVerifyUtils;
import azt.com.tools.ToastTool;

import com.fenmevo.sdk.data.YxdSdkMobileSSLData;
import com.nordenor.sign.R;
import com.nordenor.sign.activity.setting.ChangeSignPasswordActivity;
import com.nordenor.sign.base.BaseActivity;
import com.nordenor.sign.data.BackDate;
import com.nordenor.sign.tool.AES;
import com.nordenor.sign.tool.BtnClikTimeUtil;
import com.nordenor.sign.tool.HttpSender;
import com.nordenor.sign.tool.OnHttpResListener;
import com.nordenor.sign.tool.YqtSharedPreferencesTools;
import com.nordenor.sign.tool.gsonUtil;

import org.ebookdroid.pdfdroid.analysis.Xmlread;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 人脸认证：显示待认证的姓名和身份证号（extras name、IdCard、findSignPs）。
 * 向服务端申请人脸认证流水号（bizId），用活体检测组件（FaceVerifyUtils，与 SDK 意愿认证相同）刷脸，
 * 再由服务端核对活体结果；通过后与银联卡认证相同：找回签章密码时进入设置签章密码，否则实名认证完成、重新登录。
 */
public class AuthentiPayActivity extends BaseActivity {

    private static final String URL = "https://uums.portal.example/Mobile/callingInterface";

    private String name;
    private String idCard;
    private boolean findSignPs;

    /** 服务端返回 0000 时的后续 */
    private interface OnPassed {
        void onPassed(BackDate backDate) throws JSONException;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.authenti_pay_activity);
        initTitleIcon("人脸认证", R.drawable.yqt_back_arrow, 0);
        initTitleText("", "");
        name = getIntent().getStringExtra("name");
        idCard = getIntent().getStringExtra("IdCard");
        findSignPs = getIntent().getBooleanExtra("findSignPs", false);
        TextView nameTv = findBaseViewById(R.id.authenti_pay_name_tv);
        TextView idCardTv = findBaseViewById(R.id.authenti_pay_idcard_tv);
        nameTv.setText(name);
        if (idCard != null && idCard.length() > 10) {
            idCardTv.setText(idCard.substring(0, 6) + "********" + idCard.substring(idCard.length() - 4));
        }
        Button startBtn = findBaseViewById(R.id.authenti_pay_start_btn);
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BtnClikTimeUtil.isFastClick()) {
                    startFaceAuth();
                }
            }
        });
    }

    /** 申请流水号，刷脸，再核对 */
    private void startFaceAuth() {
        JSONObject req = new JSONObject();
        try {
            req.put("name", Xmlread.getFromBASE64ByteEncode(name));
            req.put("idCardNum", idCard);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send("getFaceBizId", req, new OnPassed() {
            @Override
            public void onPassed(BackDate backDate) throws JSONException {
                final String bizId = new JSONObject(backDate.getData().toString()).getString("bizId");
                YxdSdkMobileSSLData.setBizId(bizId);
                FaceVerifyUtils.startFaceVerify(AuthentiPayActivity.this, new FaceVerifyUtils.FaceCallback() {
                    @Override
                    public void getResult(boolean isSuccess, String result, String data) {
                        if (isSuccess) {
                            checkFace(bizId, data);
                        } else {
                            ToastTool.showToast(AuthentiPayActivity.this, result);
                        }
                    }
                });
            }
        });
    }

    private void checkFace(String bizId, String megLiveData) {
        JSONObject req = new JSONObject();
        try {
            req.put("bizId", bizId);
            req.put("megLiveData", megLiveData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        send("faceCheck", req, new OnPassed() {
            @Override
            public void onPassed(BackDate backDate) {
                if (findSignPs) {
                    Intent intent = new Intent();
                    intent.setClass(AuthentiPayActivity.this, ChangeSignPasswordActivity.class);
                    intent.putExtra("findSignPs", true);
                    startActivity(intent);
                    finish();
                } else getLogin(AuthentiPayActivity.this, "认证成功");
            }
        });
    }

    /** 带 token、userId 调用用户中心接口 method；0000 交给 next，9999 重新登录，其余提示服务端信息 */
    private void send(String method, JSONObject req, final OnPassed next) {
        JSONObject job = new JSONObject();
        try {
            job.put("token", AES.jiami(YqtSharedPreferencesTools.getToken(this)));
            job.put("method", method);
            job.put("userId", YqtSharedPreferencesTools.getUserId(this));
            job.put("req", req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpSender(URL, "人脸认证", Xmlread.getFromBASE64ByteEncode(job.toString()), this, new OnHttpResListener() {
            @Override
            public void onSuccess(String result) {
                BackDate backDate = gsonUtil.getInstance().json2Bean(result, BackDate.class);
                if ("0000".equals(backDate.getStatus())) {
                    try {
                        next.onPassed(backDate);
                    } catch (JSONException e) {
                        ToastTool.showToast(AuthentiPayActivity.this, "访问异常");
                    }
                } else if ("9999".equals(backDate.getStatus())) {
                    getrelogin(AuthentiPayActivity.this);
                } else {
                    ToastTool.showToast(AuthentiPayActivity.this, backDate.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished(String name) {
            }
        }).send(HttpSender.HttpMode.Post);
    }
}
