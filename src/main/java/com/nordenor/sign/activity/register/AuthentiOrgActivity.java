/*
 * Collects an organisation's certification details on one screen, checks them, and posts them with
 * a certificate photo to a remote interface. onClick routes taps. The type row opens an action
 * sheet, and the choice, handled in onItemClick, sets the certificate type code and unlocks the
 * number field with a 15 or 18 character limit. The photo view launches the OCR camera, and
 * onActivityResult reads the saved file into photoImg. Submit gathers the trimmed fields and runs
 * checkInfo, which stops at the first failure with a toast; only then does
 * enterpriseUserInfoUpdate build and send the request. The fields type, photoImg, photoUri and
 * isOrgTypeDialog carry state between these callbacks.
 */
package com.nordenor.sign.activity.register;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.ocr.ui.camera.CameraActivity;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.nordenor.sign.R;
import com.nordenor.sign.base.BaseActivity;
import com.nordenor.sign.data.BackDate;
import com.fenmevo.sdk.bean.LoginSuccessInfo;
import com.nordenor.sign.tool.AES;
import com.nordenor.sign.tool.BtnClikTimeUtil;
import com.nordenor.sign.tool.FileUtil;
import com.nordenor.sign.tool.HttpSender;
import com.nordenor.sign.tool.IDCard;
import com.nordenor.sign.tool.InfoCheckUtil;
import com.nordenor.sign.tool.OnHttpResListener;
import azt.com.tools.ToastTool;
import com.nordenor.sign.tool.YqtSharedPreferencesTools;
import com.nordenor.sign.tool.gsonUtil;
import com.nordenor.sign.view.ClearEditText;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;

import org.ebookdroid.pdfdroid.analysis.Xmlread;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 认证企业
 *
 */
public class AuthentiOrgActivity extends BaseActivity implements View.OnClickListener, OnItemClickListener{

    /**
     * Form inputs read on submit. org_name_ev is filled from the saved login info, and a tap on it
     * shows a toast rather than opening any picker.
     */
    private ClearEditText org_name_ev,org_number_ev,legal_person_ev,
    contact_name_ev,contact_card_ev,contact_phone_ev,contact_addr_ev;
    private TextView org_type_ev;
    private RelativeLayout org_type_ll;
    private Button org_authenti_submit;
    /**
     * True while the certificate-type sheet is showing and false for the upload sheet, so
     * onItemClick, which serves both sheets, knows how to read positions 0 and 1.
     */
    private boolean isOrgTypeDialog;
    private LoginSuccessInfo loginSuccessInfo;
    /**
     * File URI created by doHandlerPhoto; the gallery pick, camera capture and crop all write to
     * it, and onActivityResult decodes it for request code 0.
     */
    private Uri photoUri;
    private ImageView authenti_img_add,authenti_img_id;
    /**
     * Selector values for doHandlerPhoto; they match the request codes it uses, 0 for the gallery
     * pick and 1 for capture.
     */
    private final int PIC_FROM_CAMERA = 1,
            PIC_FROM＿LOCALPHOTO = 0;
    /**
     * Certificate type code sent as certificatetype: "1" for the 15-character licence, "2" for the
     * 18-character credit code, and null until a choice is made. checkInfo uses it for the length
     * rule.
     */
    private String type;
    /**
     * Raw bytes of the certificate photo, assigned only from the OCR camera result. checkInfo
     * blocks submission while it is null or empty, and enterpriseUserInfoUpdate sends it as
     * Base64.
     */
    private byte[] photoImg;

    /**
     * Request code for the OCR camera; onActivityResult handles this code apart from the 0 and 1
     * codes of the gallery and capture flows.
     */
    private static final int REQUEST_CODE_BUSINESS_LICENSE = 103;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.authenti_org_activity);
        // initView must run before initData, because initData writes into org_name_ev, which
        // initView looks up.
        initView();
        initData();
    }

    private void initData() {
        // The saved login info is stored as a JSON string, and the office name inside it is Base64
        // text that is decoded before display.
        String loginSuccessInfoString = YqtSharedPreferencesTools.getsaveLogininfo(this);
        loginSuccessInfo = gsonUtil.getInstance().json2Bean(loginSuccessInfoString, LoginSuccessInfo.class);
        org_name_ev.setText(Xmlread.getFromBASE64StringUtf(loginSuccessInfo.getOfficeName()));
    }

    private void initView() {
        initTitleIcon("企业认证",R.drawable.yqt_back_arrow,0);
        initTitleText("","");
        org_type_ll = findBaseViewById(R.id.org_type_ll);
        org_type_ev = findBaseViewById(R.id.org_type_ev);
        org_name_ev = findBaseViewById(R.id.org_name_ev);
        org_number_ev = findBaseViewById(R.id.org_number_ev);
        legal_person_ev = findBaseViewById(R.id.legal_person_ev);
        contact_name_ev = findBaseViewById(R.id.contact_name_ev);
        contact_card_ev = findBaseViewById(R.id.contact_card_ev);
        contact_phone_ev = findBaseViewById(R.id.contact_phone_ev);
        contact_addr_ev = findBaseViewById(R.id.contact_addr_ev);
        org_authenti_submit = findBaseViewById(R.id.org_authenti_submit);
        authenti_img_add = findBaseViewById(R.id.authenti_img_add);
        authenti_img_id = findBaseViewById(R.id.authenti_img_id);

        // The number field stays locked until a certificate type is chosen, so no number can be
        // typed without a type. onItemClick then re-enables focus and sets the matching length
        // filter.
        org_number_ev.setFocusable(false);
        org_number_ev.setFocusableInTouchMode(false);
        org_type_ll.setOnClickListener(this);
        org_authenti_submit.setOnClickListener(this);
        authenti_img_id.setOnClickListener(this);
        org_name_ev.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.org_type_ll:
                alertShow();
                break;
            case R.id.org_authenti_submit:
                // All submit work runs only when BtnClikTimeUtil.isFastClick() returns true, which
                // guards against repeated taps.
                if (BtnClikTimeUtil.isFastClick()) {
                    String org_name = org_name_ev.getText().toString().trim();
                    String org_type = org_type_ev.getText().toString().trim();
                    String org_number = org_number_ev.getText().toString().trim();
                    String legal_person = legal_person_ev.getText().toString().trim();
                    String contact_name = contact_name_ev.getText().toString().trim();
                    String contact_card = contact_card_ev.getText().toString().trim();
                    String contact_phone = contact_phone_ev.getText().toString().trim();
                    String contact_addr = contact_addr_ev.getText().toString().trim();
                    // flag stays "" if IDCardValidate throws. checkInfo accepts only the exact
                    // result "合法", so an exception ends as the invalid-ID toast.
                    String flag = "";
                    try {
                        flag = IDCard.IDCardValidate(contact_card);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The request is built and sent only after every check passes, which also
                    // guarantees photoImg is non-empty for the Base64 step.
                    if(checkInfo(org_name,org_type,org_number,legal_person,contact_name,contact_card,contact_phone,contact_addr,flag)){
                        enterpriseUserInfoUpdate(org_name,org_type,org_number,legal_person,contact_name,contact_card,contact_phone,contact_addr);
                    }
                }
                break;
            case R.id.org_name_ev:
                ToastTool.showToast(this,"企业名称如需修改，请联系平台管理员");
                break;
            case R.id.authenti_img_id:
                ocrTakePhoto();
                break;
        }
    }

    private void enterpriseUserInfoUpdate(String org_name, String org_type, String org_number, String legal_person, String contact_name, String contact_card, String contact_phone, String contact_addr){
        String yqtToken = YqtSharedPreferencesTools.getToken(this);
        JSONObject json = new JSONObject();
        JSONObject header = new JSONObject();
        try {
            // The token is encrypted with AES.jiami, method names the server operation, and every
            // form value goes into the nested "req" object.
            json.put("token", AES.jiami(yqtToken));
            json.put("method","enterpriseUserInfoUpdate");
            json.put("userId", YqtSharedPreferencesTools.getUserId(this));
            header.put("certificatetype",type);
            header.put("certificatenumber",org_number);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Base64.DEFAULT inserts line breaks every 76 characters of the encoded photo.
            String certificatephoto = new String(Base64.encode(photoImg, Base64.DEFAULT));
            header.put("certificatephoto",certificatephoto);
            // Names and address are Base64-encoded through Xmlread, while the certificate number,
            // ID number and phone are sent as plain text.
            header.put("corporationName",Xmlread.getFromBASE64ByteEncode(legal_person));
            header.put("contactName",Xmlread.getFromBASE64ByteEncode(contact_name));
            header.put("contactIdnumber",contact_card);
            header.put("contactPhone",contact_phone);
            header.put("address",Xmlread.getFromBASE64ByteEncode(contact_addr));
            String loginSuccessInfoString = YqtSharedPreferencesTools.getsaveLogininfo(this);
            loginSuccessInfo = gsonUtil.getInstance().json2Bean(loginSuccessInfoString, LoginSuccessInfo.class);
            header.put("officeName",Xmlread.getFromBASE64ByteEncode(org_name));
            json.put("req",header);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The whole JSON string is encoded once more with Xmlread before posting, so the body is
        // the encoded form rather than raw JSON.
        HttpSender sender=new HttpSender("https://api.example/Mobile/callingInterface", "企业认证", Xmlread.getFromBASE64ByteEncode(json.toString()), this, new OnHttpResListener() {
            @Override
            public void onSuccess(String responseInfo) {
                BackDate back = gsonUtil.getInstance().json2Bean(responseInfo, BackDate.class);
                String msg = back.getMsg();
                String status = back.getStatus();
                String data = String.valueOf(back.getData());
                // Status "0000" hands over to getLogin with the pending-review message, and "9999"
                // to getrelogin; any other status shows the server's msg. The error, cancel and
                // finish callbacks are empty, so those outcomes change nothing on screen.
                if ("0000".equals(status)) {
                    getLogin(AuthentiOrgActivity.this,"保存成功，请等待审核");
                }else if ("9999".equals(status)) {
                    getrelogin(AuthentiOrgActivity.this);
                }else{
                    ToastTool.showToast(AuthentiOrgActivity.this, msg);
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

            }

            @Override
            public void onFinished(String result) {

            }
        });
        sender.send(HttpSender.HttpMode.Post);
    }

    /**
     * 企业证件类型选择
     */
    public void alertShow() {
        // Set before the sheet opens so the shared onItemClick treats the tap as a type choice.
        isOrgTypeDialog = true;
        new AlertView("企业证件类型", null, "取消", null,
                new String[]{"15位普通营业执照", "18位统一社会信用代码"},
                this, AlertView.Style.ActionSheet, this).show();
    }

    /**
     * 证件选择（拍照，相机）
     */
    public void alertShow1() {
        // Cleared so the shared onItemClick treats the tap as an image source choice.
        isOrgTypeDialog = false;
        new AlertView("上传图片", null, "取消", null,
                new String[]{"从相册选择", "拍照"},
                this, AlertView.Style.ActionSheet, this).show();
    }
    @Override
    public void onItemClick(Object o, int position) {
        // Position 0 is the 15-character licence or "from album", and position 1 is the
        // 18-character code or "take photo", depending on isOrgTypeDialog. Other positions do
        // nothing.
        switch (position){
            case 0:
                if(isOrgTypeDialog){
                    org_type_ev.setText("15位普通营业执照");
                    //      允许输入框获得输入焦点，默认true。
                    org_number_ev.setFocusableInTouchMode(true);
                    //      允许输入框成为焦点，默认true。
                    org_number_ev.setFocusable(true);
                    //      主动向输入框发送焦点。
                    org_number_ev.requestFocus();
                    // The filter caps typing at 15, and checkInfo rejects fewer, so exactly 15
                    // characters pass; switching type replaces the filter rather than adding to
                    // it.
                    org_number_ev.setFilters(new InputFilter[]{new InputFilter.LengthFilter(15)});
                    type = "1";
                }else{
                    // Starts the gallery pick with crop; the result returns under request code 0.
                    doHandlerPhoto(PIC_FROM＿LOCALPHOTO);
                }
                break;
            case 1:
                if(isOrgTypeDialog){
                    org_type_ev.setText("18位统一社会信用代码");
                    //      允许输入框获得输入焦点，默认true。
                    org_number_ev.setFocusableInTouchMode(true);
                    //      允许输入框成为焦点，默认true。
                    org_number_ev.setFocusable(true);
                    //      主动向输入框发送焦点。
                    org_number_ev.requestFocus();
                    // With type "2", for example, 17 characters fail checkInfo and a nineteenth
                    // cannot be typed.
                    org_number_ev.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});
                    type = "2";
                }
                // In the upload sheet, position 1 has no branch here, so the tap only closes the
                // sheet.
                break;
        }
    }

    /**
     * Checks run top to bottom, and the first failure shows its toast and returns false. All
     * emptiness checks come before the ID-number format, phone format and photo checks.
     */
    private Boolean checkInfo(String org_name,String org_type,String org_number,String legal_person,String contact_name,String contact_card,String contact_phone,String contact_addr,String flag){
        if(TextUtils.isEmpty(org_name)){
            ToastTool.showToast(this, "企业名称不能为空");
            return false;
        }else if(org_name.length() > 50){
            ToastTool.showToast(this, "企业名称过长");
            return false;
        }else if(TextUtils.isEmpty(org_type)){
            ToastTool.showToast(this, "企业类型不能为空");
            return false;
        }else if(TextUtils.isEmpty(org_number)){
            ToastTool.showToast(this, "企业证件号不能为空");
            return false;
        }else if(("1".equals(type) && org_number_ev.length()<15) || ("2".equals(type) && org_number_ev.length()<18)){
            ToastTool.showToast(this, "企业证件号长度不正确");
            return false;
        }else if(TextUtils.isEmpty(legal_person)){
            ToastTool.showToast(this, "法人姓名不能为空");
            return false;
        }else if (InfoCheckUtil.compileExChar(legal_person)) {
            ToastTool.showToast(this, "法人姓名有特殊字符");
            return false;
        }else if(TextUtils.isEmpty(contact_name)){
            ToastTool.showToast(this, "联系人姓名不能为空");
            return false;
        }else if (InfoCheckUtil.compileExChar(contact_name)) {
            ToastTool.showToast(this, "联系人有特殊字符");
            return false;
        }else if(TextUtils.isEmpty(contact_card)){
            ToastTool.showToast(this, "联系人身份证号码不能为空");
            return false;
        }else if(TextUtils.isEmpty(contact_phone)){
            ToastTool.showToast(this, "联系人电话号码不能为空");
            return false;
        }else if(TextUtils.isEmpty(contact_addr)){
            ToastTool.showToast(this, "联系人地址不能为空");
            return false;
        }else if(!flag.equals("合法")){
            ToastTool.showToast(this, "身份证号码不合规格");
            return false;
        }else if(!InfoCheckUtil.isMobileNO(contact_phone)){
            ToastTool.showToast(this, "手机号码不合规格");
            return false;
        }else if(photoImg == null || photoImg.length == 0){
            ToastTool.showToast(this, "证件照不能为空");
            return false;
        }
        return true;
    }

    private void ocrTakePhoto() {
        Intent intent = new Intent(this, CameraActivity.class);
        // The OCR camera writes its image to the path from FileUtil.getSaveFile, and
        // onActivityResult reads that same path back.
        intent.putExtra(CameraActivity.KEY_OUTPUT_FILE_PATH,
                FileUtil.getSaveFile(getApplication()).getAbsolutePath());
        intent.putExtra(CameraActivity.KEY_CONTENT_TYPE,
                CameraActivity.CONTENT_TYPE_GENERAL);
        startActivityForResult(intent, REQUEST_CODE_BUSINESS_LICENSE);
    }

    private void doHandlerPhoto(int type) {
        try {
            File path = null;
            // Uses an "upload" folder under external storage, creating it if missing. The name
            // "qiye" plus the current milliseconds gives each call a new file for photoUri.
            path = new File(Environment.getExternalStorageDirectory(), "/upload");
            if(!path.exists()) path.mkdirs();
            File photoFile = new File(path,"qiye"+ System.currentTimeMillis()+".jpeg");
            if(!photoFile.exists()) photoFile.createNewFile();
            photoUri = Uri.fromFile(photoFile);

            if (type == PIC_FROM＿LOCALPHOTO) {
                Intent intent = getCropImageIntent();
                startActivityForResult(intent, 0);
            } else if (type == PIC_FROM_CAMERA) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Extra keys understood by some camera apps; MediaStore.EXTRA_OUTPUT is what makes
                // the capture land in photoUri.
                intent.putExtra("camerasensortype", 2); // 调用前置摄像头
                intent.putExtra("autofocus", true); // 自动对焦
                intent.putExtra("fullScreen", false); // 全屏
                intent.putExtra("showActionIcons", false);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                startActivityForResult(intent, 1);
            }
        } catch (Exception e) {
            Log.i("HandlerPicError", "处理图片出现错误");
        }
    }

    // 调用系统裁剪功能
    public Intent getCropImageIntent() {
        // ACTION_PICK limited to images, with the crop extras from setIntentParams so the chosen
        // image is cropped into photoUri.
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setType("image/*");
        setIntentParams(intent);
        return intent;
    }


    /*
     * 裁剪照片
     */
    private void cropImageUriByTakePhoto() {
        // Crop the captured photo in place: photoUri is both the input data and, through
        // setIntentParams, the output.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(photoUri, "image/*");
        // These aspect values are replaced by setIntentParams just below, so every model ends up
        // sending 1 for aspectX and aspectY.
        if (Build.MODEL.contains("HUAWEI")) {
            intent.putExtra("aspectX", 9998);
            intent.putExtra("aspectY", 9999);
        } else {
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
        }
        setIntentParams(intent);
        startActivityForResult(intent, 0);
    }

    /**
     * 覆用性代码
     * @param intent
     */
    private void setIntentParams(Intent intent) {
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // Requests a 600 by 600 output with a 1:1 aspect, saved as JPEG.
        intent.putExtra("outputX", 600);
        intent.putExtra("outputY", 600);
        intent.putExtra("noFaceDetection", true); // no face detection
        intent.putExtra("scale", true);
        // With return-data false and EXTRA_OUTPUT set, the crop result arrives as the file at
        // photoUri rather than as a bitmap in the intent, which is why request code 0 decodes
        // photoUri.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_BUSINESS_LICENSE) {
            switch (requestCode) {
                case 0:
                    try {
                        // resultCode is not checked here. After a cancel, photoUri still points at
                        // the empty file from doHandlerPhoto, which decodes to null and leaves the
                        // views unchanged.
                        if (photoUri != null) {
                            // 处理截取后的照片
                            Bitmap bitmap = decodeUriAsBitmap(photoUri);
                            if(bitmap != null){
                                authenti_img_id.setImageBitmap(bitmap);
                                authenti_img_add.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    try {
                        // The capture result goes straight to crop, which reports back under code
                        // 0. This case then falls into default, which only breaks.
                        cropImageUriByTakePhoto();
                    } catch (Exception e) {
                    }
                default:
                    break;
            }
        }else if (resultCode == Activity.RESULT_OK && data != null) {
            // Reads the file whose path was given to the OCR camera as KEY_OUTPUT_FILE_PATH. This
            // is the only place photoImg is assigned, and the image replaces the add hint only
            // when bytes were read.
            byte[] readFileByte = FileUtil.readFileByte(FileUtil.getSaveFile(getApplicationContext()).getAbsolutePath());
            photoImg = readFileByte;
            if(photoImg != null){
                authenti_img_id.setImageBitmap(Bytes2Bimap(photoImg));
                authenti_img_add.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 将byte[]转换成Bitmap
     *
     * @param b
     * @return
     */
    public Bitmap Bytes2Bimap(byte[] b) {
        // An empty array gives null. Bytes that cannot be decoded also make BitmapFactory return
        // null, and a null array would throw, which is why the caller checks first.
        if (b.length != 0) {
            return BitmapFactory.decodeByteArray(b, 0, b.length);
        } else {
            return null;
        }
    }

    /**
     * Opens the URI through the content resolver and decodes the stream. A missing file gives
     * null, and the stream is closed in finally on every path.
     */
    private Bitmap decodeUriAsBitmap(Uri uri) {
        Bitmap bitmap = null;
        InputStream in = null;
        try {
            in = getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(in);
        } catch (FileNotFoundException e) {
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    /*
             * 隐藏键盘
             */
    private void disskeyboard(EditText editText){
        // Hides any keyboard now showing for the field, then stops it from reopening when the
        // field gains focus.
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        // On SDK 10 and below, clearing the input type is how focus is kept from raising the
        // keyboard.
        if (android.os.Build.VERSION.SDK_INT <= 10) {
            editText.setInputType(InputType.TYPE_NULL);
        } else {
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            try {
                // setShowSoftInputOnFocus is looked up by reflection. If the lookup or call fails,
                // the exception is printed and only the ALWAYS_HIDDEN window mode still applies.
                Class<EditText> cls = EditText.class;
                Method setShowSoftInputOnFocus;
                setShowSoftInputOnFocus = cls.getMethod(
                        "setShowSoftInputOnFocus", boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(editText, false);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
