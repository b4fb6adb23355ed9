/*
 * Shows one seal image passed in the launching Intent and lets the user delete it or make it the
 * default. initData reads the serialized UserInfoSeal and a boxShow flag and fills the date and
 * default marker. getSealInfo then posts a getSealImgInfo request, and its success callback fills
 * the name, type and image. The delete and set-default buttons both end in changeSealType: delete
 * sends operType "0" after the confirm dialog, and set-default sends operType "1". The deleteSeal
 * flag starts as seal.sealDefault and becomes true after a successful default change. While it is
 * true, both actions are refused.
 */
package com.nordenor.sign.activity.info;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.nordenor.sign.R;
import com.nordenor.sign.base.BaseActivity;
import com.nordenor.sign.data.BackDate;
import com.nordenor.sign.data.UserInfoSeal;
import com.nordenor.sign.tool.AES;
import com.nordenor.sign.tool.BtnClikTimeUtil;
import com.nordenor.sign.tool.HttpSender;
import com.nordenor.sign.tool.OnHttpResListener;
import azt.com.tools.ToastTool;
import com.nordenor.sign.tool.YqtSharedPreferencesTools;
import com.nordenor.sign.tool.gsonUtil;

import org.ebookdroid.pdfdroid.analysis.Xmlread;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class SealInfoActivity extends BaseActivity  implements View.OnClickListener, OnItemClickListener {

    /**
     * Dialog built by alertShow; it is kept in a field so onItemClick can dismiss it when the user
     * cancels.
     */
    private AlertView deletAlert;

    private TextView nameTv,typeTv,timeTv,defaultTV,deletBtn,defaulBtn;
    private LinearLayout functionLin;
    private ImageView sealImg;

    /**
     * True means the seal is the default one. While it is true, both delete and set-default are
     * refused. initData overwrites the initial false.
     */
    private Boolean deleteSeal=false;
    /**
     * Taken from the launching Intent; true hides the delete/default row.
     */
    private Boolean boxShow;

    /**
     * The seal received from the launching Intent. initData must set it before any click handler
     * or request reads it.
     */
    UserInfoSeal seal;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.seal_info_activity);

        initTitleIcon("印模详情",R.drawable.yqt_back_arrow,0);
        initTitleText("","");
        // initView must run first because initData writes into the views it looks up.
        initView();
        initData();
    }

    private void initView() {
        nameTv = findBaseViewById(R.id.seal_info_text_name);
        typeTv = findBaseViewById(R.id.seal_info_text_type);
        timeTv = findBaseViewById(R.id.seal_info_text_time);
        sealImg = findBaseViewById(R.id.seal_info_img);

        defaultTV = findBaseViewById(R.id.seal_info_text_default);
        deletBtn = findBaseViewById(R.id.seal_info_delete);
        defaulBtn = findBaseViewById(R.id.seal_info_default);
        functionLin = findBaseViewById(R.id.seal_info_function_lin);
        deletBtn.setOnClickListener(this);
        defaulBtn.setOnClickListener(this);
    }

    private void initData() {
        Intent intent = getIntent();
        // The cast expects the caller to put a UserInfoSeal under "seal". If the extra is absent,
        // seal is null and the field read below throws.
        seal = (UserInfoSeal) intent.getSerializableExtra("seal");
        boxShow = intent.getBooleanExtra("boxShow",false);

        deleteSeal = seal.sealDefault;

        timeTv.setText(seal.createDate);
        // Name, type and image are not taken from the Intent object. They are filled later by this
        // request's callback and stay empty until it succeeds.
        getSealInfo(seal.getSealId());
        if (seal.sealDefault){
            defaultTV.setText("是");
        }else{
            defaultTV.setText("否");
        }
        // When the caller passes boxShow=true, the action row is hidden and the screen only
        // displays the seal.
        if (boxShow){
            functionLin.setVisibility(View.GONE);
        }else {
            functionLin.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Builds the envelope {token, method, userId, req:{sealId}} and passes the token through
     * AES.jiami. The whole body is passed through Xmlread.getFromBASE64ByteEncode and posted. Only
     * onSuccess does anything, so a cancelled or failed request leaves name, type and image blank.
     */
    private void getSealInfo(String seadId) {

        JSONObject post = new JSONObject();
        JSONObject req = new JSONObject();

        try {
            String token = YqtSharedPreferencesTools.getToken(SealInfoActivity.this);
            String userId = YqtSharedPreferencesTools.getUserId(SealInfoActivity.this);
            post.put("token", AES.jiami(token));
            post.put("method", "getSealImgInfo");
            post.put("userId", userId);
            req.put("sealId", seadId);
            post.put("req", req);

        } catch (JSONException e) {
            e.printStackTrace();
        }


        HttpSender httpSender = new HttpSender("https://sign-api.example/Mobile/callingInterface", "印章信息", Xmlread.getFromBASE64ByteEncode(post.toString()), SealInfoActivity.this, new OnHttpResListener() {
            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onFinished(String name) {

            }

            @Override
            public void onSuccess(String result) {
                try {
                    // The response becomes a BackDate. Its data is turned back into a string with
                    // String.valueOf so that it can be parsed again as a JSONObject.
                    BackDate backDate = gsonUtil.getInstance().json2Bean(result, BackDate.class);

                    String msg = backDate.getMsg();
                    String status = backDate.getStatus();
                    String data = String.valueOf(backDate.getData());

                    // Status "0000" fills the views, "9999" hands over to getrelogin, and any
                    // other status shows the server's msg as a toast.
                    if (status.equals("0000")){
                        JSONObject dobj = new JSONObject(data);
                      // sealName and sealTypeText are decoded to text through Xmlread before
                      // display. imgData is decoded to raw bytes further down.
                      String  sealName= Xmlread.getFromBASE64StringUtf(dobj.getString("sealName"));
                      String  sealType=Xmlread.getFromBASE64StringUtf(dobj.getString("sealTypeText"));
                      String imgData=dobj.getString("imgData");


                        nameTv.setText(sealName);
                        typeTv.setText(sealType);




                        byte[] bytes=Xmlread.getFromBASE64Byte(imgData);
                        // BitmapFactory.decodeByteArray returns null when the bytes are not a
                        // supported image, and setImageBitmap(null) then leaves the view empty.
                        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        sealImg.setImageBitmap(bitmap);



                    }else if (status.equals("9999")){
                        getrelogin(SealInfoActivity.this);
                    }else{
                        ToastTool.showToast(SealInfoActivity.this,msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
        httpSender.send(HttpSender.HttpMode.Post);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.seal_info_delete:
                // Checked before the source test, so a seal that is both default and system-made
                // shows the default message.
                if (deleteSeal){
                    ToastTool.showToast(SealInfoActivity.this,"已设置为默认印模，无法删除");
                    return;
                }
                if (seal.sealSource==1){//系统自动生成印章
                    ToastTool.showToast(SealInfoActivity.this,"该印模为系统自动生成印模，无法删除");
                    return;
                }
                // Only a seal that passes both checks reaches the confirm dialog; the actual
                // request is sent from onItemClick.
                alertShow();


                break;
            case R.id.seal_info_default:
                // The set-default request goes out only when BtnClikTimeUtil.isFastClick(1000)
                // returns true; otherwise the tap is ignored.
                if (BtnClikTimeUtil.isFastClick(1000)){
                    if (deleteSeal){
                        ToastTool.showToast(SealInfoActivity.this,"已设置为默认印模");
                        return;
                    }
                    changeSealType("1");
                }
                break;

            default:
                break;
        }
    }

    /**
     * Uses the same envelope as getSealInfo, but with method updateSeal, seal's id and operType.
     * The callback also reads operType to pick its reaction.
     */
    private void changeSealType(String operType) {

        JSONObject post = new JSONObject();
        JSONObject req = new JSONObject();

        try {
            String token = YqtSharedPreferencesTools.getToken(SealInfoActivity.this);
            String userId = YqtSharedPreferencesTools.getUserId(SealInfoActivity.this);
            post.put("token", AES.jiami(token));
            post.put("method", "updateSeal");
            post.put("userId", userId);
            req.put("sealId", seal.getSealId());
            req.put("operType", operType);
            post.put("req", req);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpSender httpSender = new HttpSender("https://sign-api.example/Mobile/callingInterface", "印章信息", Xmlread.getFromBASE64ByteEncode(post.toString()), SealInfoActivity.this, new OnHttpResListener() {
            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onFinished(String name) {

            }

            @Override
            public void onSuccess(String result) {

                BackDate backDate = gsonUtil.getInstance().json2Bean(result, BackDate.class);

                String msg = backDate.getMsg();
                String status = backDate.getStatus();
                String data = String.valueOf(backDate.getData());

                // On success, "0" shows a toast and closes the screen. "1" sets deleteSeal and the
                // marker, so later taps on either button are refused without another request. Any
                // other operType changes nothing.
                if (status.equals("0000")){
                    if (operType.equals("0")){
                        ToastTool.showToast(SealInfoActivity.this,"注销成功");
                        finish();
                    }else if(operType.equals("1")){
                        deleteSeal = true;
                        defaultTV.setText("是");
                        ToastTool.showToast(SealInfoActivity.this,"设置成功");
                    }


                }else if (status.equals("9999")){
                    getrelogin(SealInfoActivity.this);
                }else{
                    ToastTool.showToast(SealInfoActivity.this,msg);
                }
            }
        });

        httpSender.send(HttpSender.HttpMode.Post);

    }

    private void alertShow() {
        // The activity is both context and item listener, so the user's choice arrives in
        // onItemClick.
        deletAlert = new AlertView("提示", "确认删除该印模？", "取消",
                new String[]{"确认"},
                null,
                this,
                AlertView.Style.Alert,
                this);
        deletAlert.show();
    }

    @Override
    public void onItemClick(Object o, int position) {
        // The code treats -1 as the cancel button. Any other position, here only the single
        // confirm entry, sends the delete request with operType "0".
        if (position != -1) {
            changeSealType("0");
        } else {
            deletAlert.dismiss();
        }
    }






}
