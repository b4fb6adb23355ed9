/*
 * Lets the user draw a seal image and upload it to the signing service as a new seal. Tapping the
 * placeholder starts WritePenSignature. onActivityResult decodes the drawing it returns, shrinks
 * it, keeps it in bitmaptemp and shows a preview. The next button turns bitmaptemp into Base64 PNG
 * text, and addSeal posts it. On success the activity sets DataCache.sealIsRefresh and closes.
 */
package com.nordenor.sign.activity.info;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fenmevo.signature.WritePenSignature;
import com.nordenor.sign.R;
import com.nordenor.sign.base.BaseActivity;
import com.nordenor.sign.constant.DataCache;
import com.nordenor.sign.data.BackDate;
import com.nordenor.sign.tool.AES;
import com.nordenor.sign.tool.BitmapTool;
import com.nordenor.sign.tool.BtnClikTimeUtil;
import com.nordenor.sign.tool.HttpSender;
import com.nordenor.sign.tool.OnHttpResListener;
import azt.com.tools.ToastTool;
import com.nordenor.sign.tool.YqtSharedPreferencesTools;
import com.nordenor.sign.tool.gsonUtil;

import java.io.ByteArrayOutputStream;

import org.ebookdroid.pdfdroid.analysis.Xmlread;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class SealCreatActivity extends BaseActivity implements View.OnClickListener {

    private Button nextBtn;
    private Button clearBtn;
    private LinearLayout toImgRelta;
    private ImageView signatureImg;
    /**
     * Null means nothing is drawn yet. The clear button resets it, so another drawing is needed
     * before upload.
     */
    Bitmap bitmaptemp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.seal_creat_activity);
        initTitleIcon("印模制作",R.drawable.yqt_back_arrow,0);
        initTitleText("","");
        initView();
        initData();
    }

    private void initView() {
        nextBtn = findBaseViewById(R.id.seal_creat_button_next);
        clearBtn = findBaseViewById(R.id.seal_creat_button_clear);
        toImgRelta = findBaseViewById(R.id.seal_creat_relat);
        signatureImg = findBaseViewById(R.id.seal_creat_img_signature);

        toImgRelta.setOnClickListener(this);
        nextBtn.setOnClickListener(this);
        clearBtn.setOnClickListener(this);
    }

    private void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.seal_creat_relat:
                Intent i= new Intent();
                i.setClass(SealCreatActivity.this, WritePenSignature.class);
                startActivityForResult(i,0);
                break;

            case R.id.seal_creat_button_next:
                // Continues only when BtnClikTimeUtil.isFastClick returns true.
                if(BtnClikTimeUtil.isFastClick()){
                    if(bitmaptemp!=null) {
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        // PNG is lossless, so the quality value of 100 has no effect.
                        // Base64.DEFAULT also breaks the text into lines.
                        bitmaptemp.compress(Bitmap.CompressFormat.PNG, 100, baos);
                        byte[] imgData = baos.toByteArray();
                        String imgbase64 = new String(Base64.encode(imgData, Base64.DEFAULT));
                        //制作印模
                        addSeal(imgbase64);
                    }else{
                        ToastTool.showToast(SealCreatActivity.this,"请选择印模制作");
                    }
                }
                break;

            case R.id.seal_creat_button_clear:
                toImgRelta.setVisibility(View.VISIBLE);
                signatureImg.setVisibility(View.GONE);
                bitmaptemp = null;
                break;

        }
    }


    private void addSeal(String imgData) {
        // postData carries the method and credentials, and postInner becomes its "req" object
        // holding the image.
        JSONObject postData = new JSONObject();
        JSONObject postInner = new JSONObject();
        try {
            String token = YqtSharedPreferencesTools.getToken(SealCreatActivity.this);
            String userId = YqtSharedPreferencesTools.getUserId(SealCreatActivity.this);

            // The token is encrypted with AES.jiami, while userId is sent as it is.
            postData.put("token", AES.jiami(token));
            postData.put("method", "createSealWithImg");
            postData.put("userId", userId);
            postInner.put("imgData", imgData);
            postInner.put("userType", "2");
            postData.put("req", postInner);

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        // The whole JSON string is encoded with Xmlread.getFromBASE64ByteEncode before it is
        // posted.
        HttpSender httpSender = new HttpSender("https://sign-service.example/Mobile/callingInterface", "印章创建",
                Xmlread.getFromBASE64ByteEncode(postData.toString()), this, new OnHttpResListener() {

            @Override
            public void onSuccess(String result) {
                BackDate backDate = gsonUtil.getInstance().json2Bean(
                        result, BackDate.class);
                String msg = backDate.getMsg();
                String status = backDate.getStatus();
                // "0000" means the seal was stored, "9999" sends the user to log in again, and any
                // other status shows the server's message.
                if (status.equals("0000")) {
                    ToastTool.showToast(SealCreatActivity.this,"印模上传成功");
                    DataCache.sealIsRefresh = true;
                    finish();
                } else if (status.equals("9999")) {
                    getrelogin(SealCreatActivity.this);
                } else {
                    ToastTool.showToast(SealCreatActivity.this,msg);
                }
            }

            @Override
            public void onFinished(String paramResult) {
            }

            // Errors and cancellation give the user no feedback, so the screen stays as it was.
            @Override
            public void onError(Throwable ex, boolean paramBoolean) {
            }

            @Override
            public void onCancelled(Callback.CancelledException paramCancelledException) {
            }
        });
        httpSender.send(HttpSender.HttpMode.Post);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only resultCode 5 is handled, and requestCode is not checked.
        if (resultCode == 5) {
            byte[] img = data.getExtras().getByteArray("handWrittenData");
            if (img != null && img.length > 0) {
                //书写的原图片
                bitmaptemp = BitmapFactory.decodeByteArray(img, 0, img.length);
                // bitmaptemp keeps the shrunk image, which is what gets uploaded. The preview
                // shows an enlarged copy made by BitmapTool.big.
                bitmaptemp = BitmapTool.writeImgSmall2(bitmaptemp);
                signatureImg.setVisibility(View.VISIBLE);
                signatureImg.setImageBitmap(BitmapTool.big(bitmaptemp));
                toImgRelta.setVisibility(View.GONE);

            }
        }
    }
}
