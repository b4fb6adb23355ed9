package com.nordenor.sign.activity.homePage;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.Log;

import com.ashokvarma.bottomnavigation.TextBadgeItem;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nordenor.sign.R;
import com.nordenor.sign.activity.register.ApproveNameActivity;
import com.nordenor.sign.activity.register.UnionPaycardActivity;
import com.nordenor.sign.base.AppManager;
import com.nordenor.sign.base.BaseActivity;
import com.nordenor.sign.base.BaseData;
import com.nordenor.sign.constant.DataCache;
import com.nordenor.sign.data.BackDate;
import com.fenmevo.sdk.bean.LoginSuccessInfo;
import com.nordenor.sign.data.NewsInfo;
import com.nordenor.sign.data.UpdateBean;
import com.nordenor.sign.tool.AES;
import com.nordenor.sign.tool.FileUtil;
import com.nordenor.sign.tool.HttpSender;
import com.nordenor.sign.tool.OnHttpResListener;
import azt.com.tools.ToastTool;
import com.nordenor.sign.tool.UpdateManager;
import com.nordenor.sign.tool.UpdateUtil;
import com.nordenor.sign.tool.YqtSharedPreferencesTools;
import com.nordenor.sign.tool.gsonUtil;
import com.nordenor.sign.tool.maintool.EventBadgeItem;
import com.nordenor.sign.yqtinterface.ToMain;

import java.util.Observable;
import java.util.Observer;

import org.ebookdroid.pdfdroid.analysis.Xmlread;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * @Description: 首页
 */
public class MainActivity extends BaseActivity implements BottomNavigationBar.OnTabSelectedListener, ToMain, Observer {

    private BottomNavigationBar bottomNavigationBar;

    private AppCenterFragment appcenterfragment;//应用中心
    private MyFragment myfragment;//我的
    private ContactNewFragment contactfragment;//联系人
    private MessageFragment messagefragment;//消息

    private Boolean logincome,message_to;//是否为登陆或者注册跳转过来

    private Boolean logincome_contact;
    private Boolean logincome_my;

    //update
    private UpdateManager mUpdateManager;

    //消息角标
    TextBadgeItem numberBadgeItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /**
         * @Title: onCreate
         * @Description: 布局初始
         */
        setContentView(R.layout.homepage);

        // Registration is paired with the unregister in onDestroy, so the bus does not keep a
        // finished activity.
        EventBadgeItem.getInstance().register(this);

        bottomNavigationBar = findViewById(R.id.bottom_navigation_bar);
        // 设置默认导航条风格
        bottomNavigationBar.setMode(BottomNavigationBar.MODE_FIXED);
        bottomNavigationBar.setBackgroundStyle(BottomNavigationBar.BACKGROUND_STYLE_STATIC);
        //设置BadgeItem
        numberBadgeItem = new TextBadgeItem().setBorderWidth(4)
                .setBackgroundColor(Color.RED)
                .setText("5")//适当的时机进行调用
                .setHideOnSelect(true)//设置点击的时候影藏bargeItem
                .hide();//默认是隐藏的

        // Tab order fixes the indices used by selectTab and onTabSelected: 0 message, 1 app
        // center, 2 contacts, 3 my. Only the message tab carries the badge. The badge is built
        // hidden with placeholder text, and update() sets the real total.
        BottomNavigationItem bnitelike = new BottomNavigationItem(R.drawable.mscentertabbar_normal, "消息")
                .setActiveColorResource(R.color.bottomnavigation_orange)
                .setBadgeItem(numberBadgeItem);
        BottomNavigationItem bnitmain = new BottomNavigationItem(R.drawable.hometabbar_normal, "应用中心")
                .setActiveColorResource(R.color.bottomnavigation_orange);
        BottomNavigationItem bnitnearby = new BottomNavigationItem(R.drawable.contactstabbar_normal, "联系人")
                .setActiveColorResource(R.color.bottomnavigation_orange);
        BottomNavigationItem bnitdiscover = new BottomNavigationItem(R.drawable.mytabbar_normal, "我的")
                .setActiveColorResource(R.color.bottomnavigation_orange);

        //加载布局的文件
        bottomNavigationBar
                .addItem(bnitelike)
                .addItem(bnitmain)
                .addItem(bnitnearby)
                .addItem(bnitdiscover)
                .setFirstSelectedPosition(1)
                .initialise();


        bottomNavigationBar.setTabSelectedListener(this);

        //请求消息数量
        getMessagNumber();

        Intent intent=getIntent();
        logincome = intent.getBooleanExtra("logincome", false);
        message_to = intent.getBooleanExtra("message_to", false);

        logincome_contact = intent.getBooleanExtra("logincome_contact", false);
        logincome_my=intent.getBooleanExtra("logincome_my", false);


        // An "frgId" extra marks an entry that must show the logged-in-elsewhere dialog. "0", "2"
        // and "3" open the message, my and contacts tabs, and any other value falls back to the
        // app center. The version check runs only when the extra is absent.
        if(intent.getStringExtra("frgId")!=null){//判断是否设置默认显示的Fragment
            setIsActive(true);
            String defaultFrg=intent.getStringExtra("frgId");
            if("0".equals(defaultFrg)){//消息
                // When message_to is set, the message tab opens without the dialog.
                if(message_to){
                    setDefaultFragment0(false);
                }else{
                    setDefaultFragment0(true);
                }
            } else if ("2".equals(defaultFrg)) {//我的
                setDefaultFragment2(true);
            }else if ("3".equals(defaultFrg)) {//联系人
                setDefaultFragment3(true);
            }else {//应用中心
                setDefaultFragment(true);
            }

        }else{
            //默认显示项为应用中心
            setDefaultFragment(false);
            checkAppVersion();
        }

        //刷新签署数量
        checkSignRecord();

        // The PDF cache is cleared each time this activity is created.
        FileUtil.deletepdfcacheFile();
    }

    /**
     * Picks the next sign-up step once the version check is done. Nothing happens when no login
     * info is saved.
     */
    public void toAuthOther() {
        //立即认证情况其他情况
        if(!TextUtils.isEmpty(YqtSharedPreferencesTools.getsaveLogininfo(this))){

            LoginSuccessInfo loginSuccessInfo = gsonUtil.getInstance().json2Bean(
                    YqtSharedPreferencesTools.getsaveLogininfo(this), LoginSuccessInfo.class);
            //个人未完全认证或者未实名的情况
            String auditstate = loginSuccessInfo.getAuditstate();

            // User type 2 is an organisation and only gets the alert when the office audit state
            // is not "1" and authState is 0. Types 3 and 4 are individuals: audit state "0" leads
            // to bank card binding, "2" to name approval, and any other state stays here.
            Intent intent = new Intent();
            //机构用户
            if (loginSuccessInfo.getUserType() == 2) {
                //机构未实名的时候弹框提示，引导客户登录其他终端
                if (!loginSuccessInfo.getOfficeAuditState().equals("1") && loginSuccessInfo.getAuthState() == 0) {
                    orgAuthAlertShow();
                }
            } else if(loginSuccessInfo.getUserType()==3 || loginSuccessInfo.getUserType()==4){
                //个人
                if (auditstate.equals("0")) {
                    //未绑卡，去绑卡
                    intent.setClass(this, UnionPaycardActivity.class);
                    startActivity(intent);
                } else if ("2".equals(auditstate)) {
                    intent.setClass(this, ApproveNameActivity.class);
                    startActivity(intent);
                }
            }
        }
    }

    /**
     * 机构未实名，弹框提示
     */
    private void orgAuthAlertShow() {
        AlertView orgAuthAlert = new AlertView("认证提示", "您好，一签通APP暂不支持企业实名认证，请登录一签通电脑端进行实名操作", null, new String[]{"确认"}, null, this, AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                // The agreement mark is saved only for the confirm button. Because the alert is
                // not cancelable, that button is the only way to close it.
                if (position != AlertView.CANCELPOSITION) {
                    YqtSharedPreferencesTools.saveFirstMarkWithAgreement(MainActivity.this);
                }
            }
        });
        orgAuthAlert.setCancelable(false).show();
    }

    public void checkAppVersion() {
        // The manager must exist before the request, because the success callback uses it.
        mUpdateManager = new UpdateManager(this);
        String reMap = UpdateUtil.getUpdateInfo(this);
        updateApp(reMap);
    }

    /**
     * 版本更新
     */
    private void updateApp(String params) {

        HttpSender httpSender = new HttpSender("https://elog.signservice.example/checkAuthAndCheckUpgrade", "app更新", params, MainActivity.this, new OnHttpResListener() {
            @Override
            public void onSuccess(String result) {
                try {
                    if (result != null) {
                        UpdateBean bean = UpdateUtil.parsingUpdateData(result);
                        if (bean.code.equals("0")) {
                            if (bean.version.equals("1")) {//强制升级
                                // The forced upgrade prompt appears only when the server's
                                // newVersion differs from the stored update code. Otherwise the
                                // flow goes on as if no upgrade were needed.
                                if (!bean.newVersion.equals(YqtSharedPreferencesTools.getUpdateCode(MainActivity.this))) {

                                    // On this path toAuthOther runs only from the cancel callback,
                                    // so it waits until the user dismisses the upgrade prompt.
                                    mUpdateManager.checkUpdateInfo(bean.versionMessage, bean.versionUrl1, bean.newVersion, new UpdateManager.UpdateCancelCallback() {
                                        @Override
                                        public void cancelCallback() {
                                            //跳转下一步
                                            toAuthOther();
                                        }
                                    });
                                } else {//跳转下一步
                                    toAuthOther();
                                }

                            } else {//跳转下一步
                                toAuthOther();
                            }
                        } else {//跳转下一步
                            toAuthOther();
                        }
                    } else {//跳转下一步
                        toAuthOther();
                    }

                } catch (Exception e) {
                    // Any failure while reading the bean, including missing fields, still ends in
                    // toAuthOther so the flow continues.
                    toAuthOther();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                toAuthOther();
            }

            // Unlike success and error, cancellation does not continue to toAuthOther.
            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished(String result) {
            }
        }, false);
        httpSender.send(HttpSender.HttpMode.Update);
    }

    /**
     * @Title: getMessagNumber
     * @Description: 获取消息数量
     */
    private void getMessagNumber() {

        JSONObject jsonMsg = new JSONObject();
        try {

            String loginToken = YqtSharedPreferencesTools.getToken(this);
            String loginuserid = YqtSharedPreferencesTools.getUserId(this);

            // Only the token is AES-encrypted. The whole JSON is then Base64-encoded by Xmlread
            // before sending.
            jsonMsg.put("token", AES.jiami(loginToken));
            jsonMsg.put("method", "getNewsCount");
            jsonMsg.put("userId", loginuserid);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpSender httpSender = new HttpSender("https://uums.signservice.example/Mobile/callingInterface", "消息数量", Xmlread.getFromBASE64ByteEncode(jsonMsg.toString()), MainActivity.this, new OnHttpResListener() {
            @Override
            public void onSuccess(String result) {

                BackDate backDate = gsonUtil.getInstance().json2Bean(result, BackDate.class);
                String Msg = backDate.getMsg();
                String status = backDate.getStatus();
                String datas = backDate.getData() == null ? null : backDate.getData().toString();

                // "0000" is the success status. The data must hold newsOfSystem and newsOfContract
                // objects, each with newsInfos and total.
                if (status.equals("0000")) {

                    try {
                        JSONObject object = new JSONObject(datas);
                        DataCache.sysMessage = new Gson().fromJson(object.getJSONObject("newsOfSystem").getString("newsInfos"), new TypeToken<NewsInfo>() {
                        }.getType());
                        DataCache.contractMessage = new Gson().fromJson(object.getJSONObject("newsOfContract").getString("newsInfos"), new TypeToken<NewsInfo>() {
                        }.getType());
                        int total_sysMessage = object.getJSONObject("newsOfSystem").getInt("total");
                        int total_contractMessage = object.getJSONObject("newsOfContract").getInt("total");
                        //设置消息数量
                        if (total_sysMessage == 0 && total_contractMessage == 0) {
                            // Counts are kept as strings because update() compares them with "0"
                            // and parses them. They are stored before the post so the observer
                            // reads the new values.
                            DataCache.contractNumber = "0";
                            DataCache.sysNumber = "0";
                            EventBadgeItem.getInstance().post("0");
                        } else {
                            DataCache.contractNumber = total_contractMessage + "";
                            DataCache.sysNumber = total_sysMessage + "";
                            numberBadgeItem.show();
                            EventBadgeItem.getInstance().post("1");
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    Log.d(TAG, "MainActivity,status: " + status + ",Msg-->" + Msg);

                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished(String result) {

            }
        }, false);
        httpSender.send(HttpSender.HttpMode.Post);
    }

    /**
     * @Title: setDefaultFragment
     * @Description: 默认加载应用中心fragment
     */
    private void setDefaultFragment(boolean isActive) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        //应用中心
        appcenterfragment = AppCenterFragment.newInstance("应用中心");
        transaction.replace(R.id.layFrame, appcenterfragment);
        transaction.commit();

        bottomNavigationBar.selectTab(1);
        if (isActive) {
            showdialog();
        }
    }

    private void setDefaultFragment0(boolean isActive) {

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        //消息
        MyFragment myFragment = MyFragment.newInstance("消息");
        transaction.replace(R.id.layFrame, myFragment);
        transaction.commit();

        bottomNavigationBar.selectTab(0);
        if (isActive) {
            showdialog();
        }
    }

    private void setDefaultFragment2(boolean isActive) {

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        MyFragment myFragment = MyFragment.newInstance("我的");
        transaction.replace(R.id.layFrame, myFragment);
        transaction.commit();

        bottomNavigationBar.selectTab(3);
        if (isActive) {
            showdialog();
        }
    }

    private void setDefaultFragment3(boolean isActive) {

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();

        MyFragment myFragment = MyFragment.newInstance("联系人");
        transaction.replace(R.id.layFrame, myFragment);
        transaction.commit();

        bottomNavigationBar.selectTab(2);
        if (isActive) {
            showdialog();
        }
    }

    private void showdialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The dialog cannot be cancelled, so the user must choose between logging in again and
        // exiting.
        builder.setIcon(R.drawable.ic_launcher)
                .setTitle("提示")
                .setMessage("该账户已在其他地方登录")
                .setCancelable(false)
                .setNegativeButton("重新登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getLogin(MainActivity.this);
                    }
                })
                .setNeutralButton("退出应用", new DialogInterface.OnClickListener() {
                    // Exiting clears stored info, blanks the gesture hash, closes all activities
                    // through AppManager and resets the login globals.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        //清除缓存信息，退出程序
                        YqtSharedPreferencesTools.clearAllInfo(MainActivity.this);
                        YqtSharedPreferencesTools.saveGesturesMd5(MainActivity.this, "");
                        AppManager.getAppManager().AppExit(MainActivity.this);
                        BaseData.isLogin = false;
                        BaseData.thirtpartyfilepath = null;
                        MainActivity.this.finish();
                    }
                });
        builder.create().show();
    }

    @Override
    public void onTabSelected(int position) {
        //设置默认
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        Bundle bundle_begin = new Bundle();

        switch (position) {
            case 0:
                // The message fragment is created once and reused, while the other three tabs get
                // a fresh instance on every selection.
                if (messagefragment == null) {
                    messagefragment = MessageFragment.newInstance("消息");
                }
                transaction.replace(R.id.layFrame, messagefragment);
                break;
            case 1:
                appcenterfragment = AppCenterFragment.newInstance("应用中心");

                // Each login flag is handed to its fragment once and then cleared, so returning to
                // that tab later does not repeat the after-login behaviour.
                bundle_begin.putBoolean("logincome", logincome);
                appcenterfragment.setArguments(bundle_begin);

                logincome = false;
                transaction.replace(R.id.layFrame, appcenterfragment);
                break;
            case 2:
                contactfragment = ContactNewFragment.newInstance("联系人");
                bundle_begin.putBoolean("logincome_contact", logincome_contact);
                contactfragment.setArguments(bundle_begin);
                logincome_contact = false;

                transaction.replace(R.id.layFrame, contactfragment);
                break;
            case 3:
                myfragment = MyFragment.newInstance("我的");

                bundle_begin.putBoolean("logincome_my", logincome_my);
                myfragment.setArguments(bundle_begin);
                logincome_my = false;

                transaction.replace(R.id.layFrame, myfragment);
                break;
            default:


                break;
        }
        transaction.commit();
    }


    @Override
    public void onTabUnselected(int position) {

    }

    @Override
    public void onTabReselected(int position) {

    }
    private long touchTime ;
    private long waitTime = 2000;
    @Override
    public void onBackPressed() {

        long currentTime = System.currentTimeMillis();
        // touchTime starts at 0, so the first press always shows the toast. A second press within
        // 2000 ms ends the activity and the process.
        if ((currentTime - touchTime) >= waitTime) {
            ToastTool.showToast(this, "再按一次退出");
            touchTime = currentTime;
        } else {
            finish();
            System.exit(0);
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    @Override
    public void toMain(boolean isActive) {
        // Only true is forwarded; false leaves the active state unchanged.
        if (isActive) {
            setIsActive(isActive);
        }
    }

    //小红点设置
    @Override
    public void update(Observable observable, Object data) {

        // data is the string posted through EventBadgeItem. "0" always hides the badge; any other
        // value recomputes it from the counts in DataCache, so those counts must be written before
        // posting.
        if (data.equals("0")) {
            numberBadgeItem.hide();
        } else {
            if (DataCache.contractNumber.equals("0") && DataCache.sysNumber.equals("0")) {
                numberBadgeItem.hide();
            } else {
                numberBadgeItem.show();
                // The badge shows the sum of both cached counts, e.g. contract "3" and system "2"
                // give "5". Both strings must hold integers or parseInt throws.
                numberBadgeItem.setText("" + (Integer.parseInt(DataCache.contractNumber) + Integer.parseInt(DataCache.sysNumber)));

            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBadgeItem.getInstance().unregister(this);
    }
}
