package com.nordenor.sign.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import azt.com.tools.ToastTool;

import com.nordenor.sign.R;
import com.nordenor.sign.activity.LoginYqtActivity;
import com.nordenor.sign.activity.homePage.MainActivity;
import com.nordenor.sign.activity.lock.LockActivity;
import com.nordenor.sign.constant.DataCache;
import com.nordenor.sign.data.BackDate;
import com.nordenor.sign.data.SignedRecord;
import com.nordenor.sign.tool.AES;
import com.nordenor.sign.tool.HttpSender;
import com.nordenor.sign.tool.OnHttpResListener;
import com.nordenor.sign.tool.YqtSharedPreferencesTools;
import com.nordenor.sign.tool.gsonUtil;

import java.util.List;

import org.ebookdroid.pdfdroid.analysis.Xmlread;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.x;

/**
 * 界面基类：标题栏（返回、标题、右侧按钮）、重新登录、回到前台时的手势解锁
 */
public class BaseActivity extends FragmentActivity {

    protected final String TAG = getClass().getSimpleName();

    /** 标题栏左侧返回区域、标题、右侧按钮区域和右侧文字 */
    protected View back;
    protected View add;
    protected TextView tv;
    protected TextView tv_right;

    /** 应用是否一直在前台；切到后台后再回来需手势解锁 */
    private static boolean isActive = true;
    /** 已开始（可见）的界面数 */
    private static int startedCount = 0;

    private View titleBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.Ext.init(getApplication());
        AppManager.getAppManager().addActivity(this);
    }

    /** 布局上方加一个隐藏的标题栏，initTitleIcon 后显示 */
    @Override
    public void setContentView(int layoutResID) {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(this);
        titleBar = inflater.inflate(R.layout.base_title_bar, root, false);
        titleBar.setVisibility(View.GONE);
        root.addView(titleBar);
        View content = inflater.inflate(layoutResID, root, false);
        root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        super.setContentView(root);
        back = findViewById(R.id.app_back_click);
        add = findViewById(R.id.app_add_click);
        tv = findViewById(R.id.app_title_tv);
        tv_right = findViewById(R.id.app_title_tv_right);
    }

    public <T extends View> T findBaseViewById(int id) {
        return (T) findViewById(id);
    }

    /**
     * 标题栏：标题、左侧图标（点击返回）、右侧图标；图标为0时不显示
     */
    public void initTitleIcon(String title, int leftIcon, int rightIcon) {
        titleBar.setVisibility(View.VISIBLE);
        tv.setText(title);
        ImageView backImg = findViewById(R.id.app_back_img);
        ImageView addImg = findViewById(R.id.app_add_img);
        if (leftIcon != 0) {
            backImg.setImageResource(leftIcon);
            back.setVisibility(View.VISIBLE);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        } else {
            back.setVisibility(View.INVISIBLE);
        }
        if (rightIcon != 0) {
            addImg.setImageResource(rightIcon);
            addImg.setVisibility(View.VISIBLE);
            add.setVisibility(View.VISIBLE);
        } else {
            addImg.setVisibility(View.GONE);
        }
    }

    /**
     * 标题栏两侧文字；右侧文字为空时右侧区域只显示图标
     */
    public void initTitleText(String leftText, String rightText) {
        TextView leftTv = findViewById(R.id.app_title_tv_left);
        leftTv.setText(leftText);
        tv_right.setText(rightText);
        tv_right.setVisibility(TextUtils.isEmpty(rightText) ? View.GONE : View.VISIBLE);
        ImageView addImg = findViewById(R.id.app_add_img);
        add.setVisibility(!TextUtils.isEmpty(rightText) || addImg.getVisibility() == View.VISIBLE
                ? View.VISIBLE : View.INVISIBLE);
    }

    /** 登录已失效（如在其他设备登录）：回到主页当前标签并提示重新登录 */
    public void getrelogin(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("frgId", YqtSharedPreferencesTools.getFrgId(context));
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /** 重新登录：关闭所有界面，打开登录页 */
    public void getLogin(Context context) {
        BaseData.isLogin = false;
        AppManager.getAppManager().finishAllActivity();
        Intent intent = new Intent(context, LoginYqtActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /** 提示 msg（为空时不提示）后重新登录 */
    public void getLogin(Context context, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            ToastTool.showToast(context, msg);
        }
        getLogin(context);
    }

    /** 重新获取用户认证信息并保存，成功后提示 msg 并关闭本界面 */
    public void getAuthInfo(final Context context, final String msg) {
        JSONObject json = new JSONObject();
        try {
            json.put("token", AES.jiami(YqtSharedPreferencesTools.getToken(context)));
            json.put("method", "getUserAuditState");
            json.put("userId", YqtSharedPreferencesTools.getUserId(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpSender("https://sign-service.example/Mobile/callingInterface", "用户认证信息",
                Xmlread.getFromBASE64ByteEncode(json.toString()), context, new OnHttpResListener() {
            @Override
            public void onSuccess(String result) {
                BackDate backDate = gsonUtil.getInstance().json2Bean(result, BackDate.class);
                if ("0000".equals(backDate.getStatus())) {
                    YqtSharedPreferencesTools.saveLogininfo(context, backDate.getData().toString());
                    ToastTool.showToast(context, msg);
                    finish();
                } else if ("9999".equals(backDate.getStatus())) {
                    getrelogin(context);
                } else {
                    ToastTool.showToast(context, backDate.getMsg());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished(String backmsg) {
            }
        }).send(HttpSender.HttpMode.Post);
    }

    /** true：离开本应用（如去发邮件）再回来时不需手势解锁 */
    public void setIsActive(boolean active) {
        isActive = active;
    }

    /** 停止获取验证码的倒计时 */
    public void stopTime(boolean stop) {
        DataCache.startTime = !stop;
    }

    /** 上传本机保存的签署记录，上传成功后清除 */
    public void checkSignRecord() {
        final String loginName = YqtSharedPreferencesTools.getsaveLoginnameinfo(this);
        List<SignedRecord> records = YqtSharedPreferencesTools.getSignRecord(this, loginName);
        if (records.isEmpty()) {
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("token", AES.jiami(YqtSharedPreferencesTools.getToken(this)));
            json.put("method", "saveSignRecord");
            json.put("userId", YqtSharedPreferencesTools.getUserId(this));
            JSONObject req = new JSONObject();
            req.put("signRecords", new JSONArray(gsonUtil.getInstance().toJson(records)));
            json.put("req", req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpSender("https://uums.signservice.example/Mobile/callingInterface", "签署记录",
                Xmlread.getFromBASE64ByteEncode(json.toString()), this, new OnHttpResListener() {
            @Override
            public void onSuccess(String result) {
                BackDate backDate = gsonUtil.getInstance().json2Bean(result, BackDate.class);
                if ("0000".equals(backDate.getStatus())) {
                    YqtSharedPreferencesTools.clearSignRecord(BaseActivity.this, loginName);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished(String backmsg) {
            }
        }, false).send(HttpSender.HttpMode.Post);
    }

    @Override
    protected void onStart() {
        super.onStart();
        startedCount++;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isActive) {
            isActive = true;
            if (BaseData.isLogin && !(this instanceof LockActivity)
                    && !TextUtils.isEmpty(YqtSharedPreferencesTools.getGesturesMd5(this))) {
                Intent intent = new Intent(this, LockActivity.class);
                intent.putExtra("lockState", "3");
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        startedCount--;
        // 关闭中的界面（如解锁后关闭的手势界面，其后是非 BaseActivity 的登录页）停止不算离开本应用
        if (startedCount <= 0 && !isFinishing()) {
            isActive = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppManager.getAppManager().removeActivity(this);
    }
}
