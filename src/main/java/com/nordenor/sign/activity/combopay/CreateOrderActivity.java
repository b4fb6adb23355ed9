/*
 * Creates a server-side order for one package and then pays it through either the Alipay PayTask
 * or the WeChat IWXAPI, chosen by the payflag extra. initDate calls createOrder with pay channel
 * "1" when payflag is true and "2" otherwise. The reply fills orderId and the decoded payInfo that
 * every later step reads, so payment depends on that reply having arrived. The PayTask path runs
 * on a worker thread and returns its result through mHandler, which on success calls updatePay and
 * then opens a package screen. The WeChat path builds a PayReq from payInfo and saves the order
 * details to preferences before sending it.
 */
package com.nordenor.sign.activity.combopay;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.nordenor.sign.R;
import com.nordenor.sign.alipay.PayResult;
import com.nordenor.sign.base.BaseActivity;
import com.nordenor.sign.base.BaseData;
import com.nordenor.sign.data.BackDate;
import com.nordenor.sign.data.WeixinEntity;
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

public class CreateOrderActivity extends BaseActivity implements View.OnClickListener {
    private TextView orderid_tv, orderinfo_tv, ordercost_tv;
    private Button create_btn_zhifubao;
    private TextView ordername_tv;
    /**
     * Copied from the launching intent: id is sent as productPackageId, while name, cost and body
     * are only displayed.
     */
    private String id, body, name, cost, type;
    private int isperson;
    /**
     * Both stay null until createOrder succeeds; payInfo holds the AES.jiemi result of the server
     * value and is read by both PayTask and weixinpay.
     */
    private String payInfo, orderId;
    /**
     * Tags PayTask results posted to mHandler so handleMessage can tell them from any other
     * message.
     */
    private static final int SDK_PAY_FLAG = 1;
    private IWXAPI api;
    private double total;
    /**
     * True selects WeChat and false selects PayTask; it decides the payChannel sent to
     * createOrder, the button label and the branch onClick takes.
     */
    private boolean payflag;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_createorder);
        initView();
        initDate();
    }


    private void initView() {
        initTitleIcon("订单支付", R.drawable.yqt_back_arrow, 0);
        initTitleText("", "");
        orderid_tv = findBaseViewById(R.id.orderid_tv);
        orderinfo_tv = findBaseViewById(R.id.orderinfo_tv);
        ordercost_tv = findBaseViewById(R.id.ordercost_tv);
        ordername_tv = findBaseViewById(R.id.ordername_tv);
        create_btn_zhifubao = findBaseViewById(R.id.create_btn_zhifubao);
        create_btn_zhifubao.setOnClickListener(this);
    }

    private void initDate() {
        Intent intent = getIntent();
        name = intent.getStringExtra("name");
        cost = intent.getStringExtra("cost");
        type = intent.getStringExtra("type");
        id = intent.getStringExtra("id");
        body = intent.getStringExtra("body");
        isperson = intent.getIntExtra("isperson", 1);
        // payflag defaults to false, so a launch without the extra creates a channel "2" order
        // that is paid through PayTask.
        payflag=intent.getBooleanExtra("payflag",false);
        if(payflag){
            createOrder("1");
        }else{
            createOrder("2");
        }

    }


    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        if (viewId == R.id.create_btn_zhifubao) {
            // Payment starts only when BtnClikTimeUtil.isFastClick() returns true.
            if(BtnClikTimeUtil.isFastClick()) {
                if(payflag){
                    // Only the WeChat branch copies isperson into the static BaseData field; the
                    // PayTask branch keeps it in this activity for updatePay.
                    BaseData.isperson = isperson;
                    weixinpay();
                }else{
                    getceate();
                }
            }

        }
    }

    /**
     * PayTask.pay returns only when the payment flow ends, so it runs on a new thread, and its raw
     * result string is posted to mHandler to be handled back on the activity's thread.
     */
    private void getceate() {
        // 支付宝支付需在子线程中调用
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(CreateOrderActivity.this);
                String result = alipay.pay(payInfo, true);
                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * payChannel is "1" or "2" from initDate; userType is sent as a string here, while
     * ComboBuyActivity sends it as an integer.
     */
    private void createOrder(String payChannel) {

        String token = YqtSharedPreferencesTools.getToken(this);
        JSONObject json = new JSONObject();
        JSONObject req = new JSONObject();
        try {
            json.put("token", AES.jiami(token));
            json.put("method", "createOrder");
            json.put("userId", YqtSharedPreferencesTools.getUserId(this));
            req.put("productPackageId", id);
            req.put("userType", isperson+"");
            req.put("payChannel",payChannel);
            json.put("req", req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpSender("https://service.example/Mobile/callingInterface", "创建订单", Xmlread.getFromBASE64ByteEncode(json.toString()), this, new OnHttpResListener() {
            @Override
            public void onSuccess(String result) {
                BackDate backDate = gsonUtil.getInstance().json2Bean(result, BackDate.class);
                String message = backDate.getMsg();
                String status = backDate.getStatus();
                String data = String.valueOf(backDate.getData());
                // On "0000", orderId and payInfo are both read by key from the same data string,
                // and payInfo is then passed through AES.jiemi. For the WeChat path the result
                // must be JSON holding the keys weixinpay reads.
                if (status.equals("0000")) {
                    orderId = gsonUtil.getInstance().getValue(data, "orderId").toString();
                    payInfo = gsonUtil.getInstance().getValue(data, "payInfo").toString();
                    payInfo = AES.jiemi(payInfo);
                    // The button label is set only here, so it names the pay method once an order
                    // exists.
                    if(payflag){
                        create_btn_zhifubao.setText("微信支付");
                    }else{
                        create_btn_zhifubao.setText("支付宝支付");
                    }
                    ordername_tv.setText(name);
                    ordercost_tv.setText(cost+"元");
                    orderinfo_tv.setText(body);
                    orderid_tv.setText(orderId);
                } else if (status.equals("9999")) {
                    getrelogin(CreateOrderActivity.this);
                } else {
                    Toast.makeText(CreateOrderActivity.this, message, Toast.LENGTH_SHORT).show();
                    // Any status other than "0000" or "9999" closes the screen, since there is
                    // then no orderId or payInfo to pay with.
                    CreateOrderActivity.this.finish();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            // Errors are ignored: orderId and payInfo stay null and the order labels stay empty.
            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {

            }

            @Override
            public void onFinished(String name) {

            }
        }).send(HttpSender.HttpMode.Post);
    }

    /**
     * Reports a finished PayTask payment. It is called only from mHandler on resultStatus "9000"
     * and sends an empty tradeNo, the total field as fee and payChannel fixed at 2.
     */
    private void updatePay(String orderId) {

        String token = YqtSharedPreferencesTools.getToken(this);
        JSONObject json = new JSONObject();
        JSONObject req = new JSONObject();
        try {
            json.put("token", AES.jiami(token));
            json.put("method", "updatePay");
            json.put("userId", YqtSharedPreferencesTools.getUserId(this));
            req.put("orderId", orderId);
            req.put("tradeNo","");
            req.put("fee", total);
            req.put("payChannel", 2);
            json.put("req", req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpSender("https://service.example/Mobile/callingInterface", "创建订单", Xmlread.getFromBASE64ByteEncode(json.toString()), this, new OnHttpResListener() {
            @Override
            public void onSuccess(String result) {
                BackDate backDate = gsonUtil.getInstance().json2Bean(result, BackDate.class);
                String message = backDate.getMsg();
                String status = backDate.getStatus();
                if (status.equals("0000")) {
                    Toast.makeText(CreateOrderActivity.this, message, Toast.LENGTH_SHORT).show();
                    // isperson 2 opens OrgComboActivity and any other value opens MyComboActivity.
                    // FLAG_ACTIVITY_CLEAR_TOP removes the activities above the target when an
                    // instance of it is already in the task.
                    if(isperson==2){
                        Intent intent =new Intent(CreateOrderActivity.this,OrgComboActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }else{
                        Intent intent =new Intent(CreateOrderActivity.this,MyComboActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                } else if (status.equals("9999")) {
                    getrelogin(CreateOrderActivity.this);
                } else {
                    Toast.makeText(CreateOrderActivity.this, message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onError(Throwable throwable, boolean isOnCallback) {

            }

            @Override
            public void onFinished(String name) {

            }
        }).send(HttpSender.HttpMode.Post);
    }

    /**
     * Created with the activity, so it is bound to the activity's thread; handleMessage can
     * therefore show toasts and start updatePay after the worker thread posts.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // PayResult parses the raw result string; only resultStatus drives the
                    // branches below.
                    PayResult payResult = new PayResult((String) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Toast.makeText(CreateOrderActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
                        updatePay(orderId);
                    } else {
                        // “8000”代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            // While the result is pending no updatePay call is made, so this
                            // screen does not report the order as paid.
                            Toast.makeText(CreateOrderActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();

                        } else {
                            // 其他值判断为支付失败
                            Toast.makeText(CreateOrderActivity.this, "支付失败", Toast.LENGTH_SHORT).show();

                        }
                    }
                    // Failure and pending results leave the activity open, so the button can be
                    // pressed again for the same orderId.
                    break;
                }
                default:
                    break;
            }
        }
    };


    /**
     * Reads appid, noncestr, partnerid, prepayid, timestamp, package and sign from the decoded
     * payInfo JSON, registers appid with a new IWXAPI and sends a PayReq built from those values.
     * Because payInfo is set only by createOrder's success path, this must run after that reply.
     */
    public void weixinpay() {

        String appid = gsonUtil.getInstance().getValue(payInfo, "appid").toString();
        String noncestr = gsonUtil.getInstance().getValue(payInfo, "noncestr").toString();
        api = WXAPIFactory.createWXAPI(CreateOrderActivity.this, appid);
        api.registerApp(appid);
        Toast.makeText(this, "获取订单中...", Toast.LENGTH_SHORT).show();
        PayReq request = new PayReq();
        request.appId = appid;
        request.partnerId = gsonUtil.getInstance().getValue(payInfo, "partnerid").toString();
        request.prepayId = gsonUtil.getInstance().getValue(payInfo, "prepayid").toString();
        request.nonceStr = noncestr;
        request.timeStamp = gsonUtil.getInstance().getValue(payInfo, "timestamp").toString();
        request.packageValue = gsonUtil.getInstance().getValue(payInfo, "package").toString();
        request.sign = gsonUtil.getInstance().getValue(payInfo, "sign").toString();
        request.extData = "app data";
        // orderId, fee and appId are saved to preferences as JSON before sendReq, so they are
        // already stored when the request leaves this activity.
        WeixinEntity weixinEntity = new WeixinEntity();
        weixinEntity.setOrderId(orderId);
        weixinEntity.setFee(total+"");
        weixinEntity.setAppId(appid);
        YqtSharedPreferencesTools.saveWeixininfo(CreateOrderActivity.this,gsonUtil.getInstance().toJson(weixinEntity).toString());
        api.sendReq(request);
    }
}
