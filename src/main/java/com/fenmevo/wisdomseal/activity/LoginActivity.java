/*
 * Test entry screen whose public View-taking methods serve as click handlers. onCreate starts
 * TTCBLEManage with empty instruction callbacks, parses a fixed response with ResponseParser and
 * binds a button that loads an image through Glide with caching off. cameraTest requests location,
 * camera, storage and Bluetooth permissions, fills the static AppConfig fields (MAC address, lefty
 * app key and a JsToBean parameter object) and then opens CameraAutoPlatformActivity.
 * getDeviceInfo opens DocActivity once storage permission is granted, and baiheTest and toApp both
 * open ZGJPlatformDesktop.
 */
package com.fenmevo.wisdomseal.activity;

import listener.SignListener;
import listener.SignResultListener;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import config.AppConfig;
import parser.ResponseParser;
import com.fenmevo.wisdomseal.R;
import com.fenmevo.wisdomseal.activity.sign.CameraAutoPlatformActivity;
import com.fenmevo.wisdomseal.bean.JsToBean;
import com.nordenor.sign.data.UpdateBean;
import com.fenmevo.wisdomseal.doc.DocActivity;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.shjysoft.zgj.TTCBLEManage;
import com.tbruyelle.rxpermissions.RxPermissions;
import device.seal.BluetoothSealManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import rx.functions.Action1;

public class LoginActivity extends AppCompatActivity {
    private EditText accountInput;
    List list;
    private final int requestCode = 1000;

    /**
     * The single View parameter is the signature needed for an XML onClick handler.
     */
    public void baiheTest(View view) {
        Intent intent = new Intent();
        intent.setClass(this, ZGJPlatformDesktop.class);
        startActivity(intent);
    }

    public void cameraTest(View view) {
        // RxPermissions emits one Boolean for the whole request, true only when every listed
        // permission is granted; on false nothing happens.
        RxPermissions.getInstance(this)
                .request("android.permission.ACCESS_FINE_LOCATION",
                        "android.permission.ACCESS_COARSE_LOCATION",
                        "android.permission.CAMERA",
                        "android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.BLUETOOTH",
                        "android.permission.BLUETOOTH_ADMIN")
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        if (granted) {
                            // These static fields are filled before the activity starts, so they
                            // are already set when it is created.
                            AppConfig.macAddress = "E07DEA71AB8D";

                            AppConfig.lefty = new JsToBean.ParamObjBean.Lefty();
                            AppConfig.lefty.setAppKey("YOUR_APP_KEY");

                            AppConfig.currentBean = new JsToBean();
                            JsToBean.ParamObjBean paramObjBean = new JsToBean.ParamObjBean();
                            paramObjBean.setUseTimes(10);
                            paramObjBean.setIfCross("2");
                            paramObjBean.setPhotoGraph("2");
                            paramObjBean.setCrossTime(8);
                            paramObjBean.setCameraSwicth("1");
                            paramObjBean.setDefaultCamera("2");
                            paramObjBean.setIfPause("1");
                            paramObjBean.setLongRangeSign("2");
                            AppConfig.currentBean.setParamObj(paramObjBean);

                            Intent intent = new Intent();
                            intent.setClass(LoginActivity.this, CameraAutoPlatformActivity.class);
                            startActivity(intent);
                        }
                    }
                });
    }

    public void getDeviceInfo(View view) {
        // Only the two storage permissions are needed before DocActivity opens.
        RxPermissions.getInstance(this)
                .request("android.permission.WRITE_EXTERNAL_STORAGE",
                        "android.permission.READ_EXTERNAL_STORAGE")
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        if (granted) {
                            Intent intent = new Intent();
                            intent.setClass(LoginActivity.this, DocActivity.class);
                            startActivity(intent);
                        }
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        accountInput = findViewById(R.id.account);

        // The manager gets this activity as context; all four instruction callbacks are empty, so
        // BLE events are ignored on this screen.
        TTCBLEManage.getInstance().withContext(this).create();
        TTCBLEManage.getInstance().setInstructionListen(new TTCBLEManage.InstructionListen(){
            @Override
            public void bluetoothDisconnect(String error) {
            }

            @Override
            public void bracketCallBack(String error) {
            }

            @Override
            public void instructionCallBack(String success) {
            }

            @Override
            public void moveRedRange(String error) {
            }
        });

        // bean.code is dereferenced directly, so the parser must return a bean with a code for
        // this fixed input.
        UpdateBean bean=ResponseParser.parse("<EasysignBegin><CODE>0</CODE><DETAIL>8QcdIQjeX9gFDfFt3ARgS1IbcXWdPJRq2fEc2MUZOaIyD9mz58i8/TuMq1GeYuqDtuBw41D49c8BJd6C4X84gugU2ot9+vUwXhqAiWvYaKBnevpcbVCBuPC40gWIp9bhyimlp1YalFztZqoxYG7/5TlmLpgwiyIuNp10dlIQDVhgaz0It03QI39tImMm5UOtDslSESOMpNH9xcWbeuf9whwEsgpmCpVcS6VsPT6coraBtcRC3QpNcxy/BMWmpe8=</DETAIL><EasysignEnd>");
        if(bean.code.equals("0")){
            bean.version.equals("1");
        }

        list = new ArrayList();

        ImageView imageView=findViewById(R.id.iv_image);
        findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host comes from the "wisdomseal.imageHost" system property, with the literal
                // as default; disk and memory caching are both off, so each tap downloads the
                // image again.
                Glide.with(LoginActivity.this)
                        .load("http://" + System.getProperty("wisdomseal.imageHost", "192.168.7.56:8866")
                                + "/user/api/console/base/downloadFile?filePath=2022/11/29/1669702364741916.jpg")
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .into(imageView);

            }
        });
    }

    Calendar calendar = Calendar.getInstance();
    private int count=0;
    /**
     * Each sign result moves the shared calendar to now plus 20 minutes, then queries the seal
     * with arguments 1 and 10; that result is posted to the UI thread as an empty runnable.
     */
    private SignListener resultListener= new SignListener() {
        @Override
        public void onSign(boolean success, int status) {
            calendar
                    .setTime(new Date());

            calendar
                    .add(Calendar.MINUTE, 20);
            BluetoothSealManager.queryParameter(1, 10, new SignResultListener() {
                @Override
                public void onSignResult(boolean success, int code) {
                  runOnUiThread(new Runnable(){
                      @Override
                      public void run() {
                      }
                  });
                }
            });
        }

    };
    /**
     * Opens the same screen as baiheTest.
     */
    public void toApp(View view) {

        Intent intent = new Intent();
        intent.setClass(this, ZGJPlatformDesktop.class);
        startActivity(intent);
    }
}
