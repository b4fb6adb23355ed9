/*
 * Shows one contract's details and signer list, and starts the actions on it: viewing, signing,
 * face signing, sharing and batch signature checking. Each server call builds a JSON envelope
 * holding the token, a method name, the user id and a nested req object. It encodes the envelope
 * with Xmlread.getFromBASE64ByteEncode, posts it through HttpSender and branches on the reply
 * status: "0000" continues, "9999" calls getrelogin (in every call except getSealInfo and
 * getCertInfo), and any other status shows the server message. onResume and pull-to-refresh fetch
 * the contract, which replaces the contractFile received in the Intent and sets keyWord and which
 * buttons are visible. Viewing, signing and sharing all end in downloadPdf, reached through the
 * permission dispatcher with an openType of 1, 2, 20 or 3 that decides what happens to the saved
 * PDF.
 */
package com.nordenor.sign.activity.contract;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nordenor.sign.R;
import com.nordenor.sign.adapt.SubscriberAdapter;
import com.nordenor.sign.base.BaseActivity;
import com.nordenor.sign.base.BaseData;
import com.nordenor.sign.constant.Constants;
import com.nordenor.sign.data.BackDate;
import com.nordenor.sign.data.ContractFile;
import com.fenmevo.sdk.bean.LoginSuccessInfo;
import com.nordenor.sign.tool.AES;
import com.nordenor.sign.tool.BaseTool;
import com.nordenor.sign.tool.DateTool;
import com.nordenor.sign.tool.FileUtil;
import com.nordenor.sign.tool.HttpSender;
import com.nordenor.sign.tool.OnHttpResListener;
import com.nordenor.sign.tool.SdTool;
import azt.com.tools.ToastTool;
import com.nordenor.sign.tool.YqtSharedPreferencesTools;
import com.nordenor.sign.tool.gsonUtil;
import com.nordenor.sign.view.listview.RefreshLayout;
import com.zhy.base.fileprovider.FileProvider7;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.ebookdroid.openApp.service.JarOpenPDFSignInface;
import org.ebookdroid.pdfdroid.analysis.Xmlread;
import org.ebookdroid.ui.viewer.BatchValidation;
import org.ebookdroid.ui.viewer.BatchValidationListViewAdapter;
import org.ebookdroid.ui.viewer.SignInfoActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

/**
 * 合同最后的一页信息展示界面
 */
@RuntimePermissions
public class ContractLastActivity extends BaseActivity implements View.OnClickListener, OnItemClickListener,SwipeRefreshLayout.OnRefreshListener {
    private RelativeLayout backBtn;
    private TextView titleTv, contract_name, contract_code, create_time, contract_type;
    private ListView contract_file_listview;
    /**
     * Action bars. Their clicks all arrive in onClick. The visibility of sign_lin and share_lin is
     * decided only after a successful contract fetch.
     */
    private LinearLayout share_lin, sign_lin, check_lin,sign_face;
    private SubscriberAdapter adapter;
    /***批量验证*/
    private LinearLayout batch_lin;
    /**合同信息*/
    private ContractFile contractFile;
    /**电子印章密码弹窗*/
    private AlertView sealPasswrordAlert;
    private EditText etPaseeword;
    /**
     * Assigned only in initData, which runs after the first successful fetch. closeKeyboard uses
     * it to hide the keyboard of the seal password field.
     */
    private InputMethodManager imm;
    /** 数字证书密码*/
    private String pfxPassword;
    /**印章图片*/
    private byte[] bitmap;
    /***面签*/
    private AlertView faceSignAlert;
    /***是否可以分享*/
    private Boolean isShare=false;
    /***批量验证结果，对话框的list*/
    ListView batchInfoLv;
    /**
     * Kept as a field so the list's item click listener can dismiss the dialog before it opens the
     * signature detail screen.
     */
    AlertDialog batchDialog;
    /**
     * Replaced on every successful fetch with the "subscribers" array of the reply, and handed to
     * a new SubscriberAdapter each time.
     */
    private List<ContractFile.Subscriber> subscribers;
    private RefreshLayout last_refresh;
    /**
     * Starts empty. Each successful fetch overwrites it from the reply, and choosing face signing
     * on this device overwrites it from BaseData.subscriber. downloadPdf passes it to the PDF
     * opener for openTypes 1, 2 and 20.
     */
    private String keyWord = "";
    /**登录用户信息*/
    private LoginSuccessInfo loginSuccessInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contractlast);
        Intent intent=getIntent();
        // The ContractFile from the Intent must already carry a contract file id, because the
        // first request in onResume reads it before the server copy replaces it.
        contractFile = (ContractFile) intent.getSerializableExtra("ContractFile");
        // The "contractState" extra defaults to false when absent. It is applied to the share bar
        // only in initData, so the share bar keeps its layout visibility until a fetch succeeds.
        isShare=intent.getBooleanExtra("contractState",false);
        initView();
        // Runs on every creation of the screen, before any download from this screen writes a new
        // PDF.
        FileUtil.deletepdfcacheFile();
    }


    /**
     * Binds the header text views and action bars. Every click goes to this activity's onClick
     * switch, and a pull on the refresh layout goes to onRefresh.
     */
    private void initView() {
        backBtn = findBaseViewById(R.id.contract_last_list_back);
        titleTv = findBaseViewById(R.id.contract_last_list_title);
        contract_name = findBaseViewById(R.id.contract_name);
        contract_code = findBaseViewById(R.id.contract_code);
        create_time = findBaseViewById(R.id.create_time);
        contract_type = findBaseViewById(R.id.contract_type);
        contract_file_listview = findBaseViewById(R.id.contract_file_listview);
        share_lin = findBaseViewById(R.id.contract_last_lin_share);
        check_lin = findBaseViewById(R.id.contract_last_lin_check);
        sign_lin = findBaseViewById(R.id.contract_last_lin_sign);
        sign_face = findBaseViewById(R.id.contract_last_lin_sign_face);
        batch_lin = findBaseViewById(R.id.contract_last_lin_batch);
        last_refresh = findBaseViewById(R.id.contract_last_swipe_layout);
        backBtn.setOnClickListener(this);
        sign_lin.setOnClickListener(this);
        sign_face.setOnClickListener(this);
        check_lin.setOnClickListener(this);
        share_lin.setOnClickListener(this);
        batch_lin.setOnClickListener(this);
        last_refresh.setOnRefreshListener(this);
    }

    /**
     * Runs inside each successful contract fetch, not at creation. It reloads the saved login
     * info, which writeData needs for its user type check, and fetches the input method manager.
     */
    private void initData() {
        String saveLogininfo = YqtSharedPreferencesTools.getsaveLogininfo(this);
        loginSuccessInfo = gsonUtil.getInstance().json2Bean(saveLogininfo, LoginSuccessInfo.class);
        imm = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Sign bar rule: isSign "0" hides it. "1" shows it unless the user type is 2. Any other
        // value leaves the visibility as it was.
        if (contractFile.getIsSign().equals("0")){
            sign_lin.setVisibility(View.GONE);
        }else if (contractFile.getIsSign().equals("1")){
            if (loginSuccessInfo.getUserType() == 2){
                sign_lin.setVisibility(View.GONE);
            }else{
                sign_lin.setVisibility(View.VISIBLE);
            }
        }
        // Share bar visibility depends only on the Intent flag, never on the server reply.
        if (isShare){
            share_lin.setVisibility(View.VISIBLE);
        }else {
            share_lin.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        // The refresh spinner is started here and stopped in the onFinished callback of the
        // request below, so every return to this screen shows a loading state.
        last_refresh.setRefreshing(true);
        getWaitingContractInfo(false);
        super.onResume();
    }

    /**
     * 获取合同信息
     */
    private void getWaitingContractInfo(Boolean isSnackbar) {
        // The outer object carries token, method and userId. The inner req object carries the
        // method's own parameters.
        JSONObject requestJson = new JSONObject();//最外的json
        JSONObject reqJson = new JSONObject();//data里的json数据
        try {
            String token = YqtSharedPreferencesTools.getToken(this);
            String userId = YqtSharedPreferencesTools.getUserId(this);
            // The token goes through AES.jiami before sending, while the user id is sent as
            // stored.
            requestJson.put("token", AES.jiami(token));
            requestJson.put("method", "querySubscriberInfo");
            requestJson.put("userId", userId);

            reqJson.put("contractFileId", contractFile.getContractFileId());
            // BaseData.mark is shared static state, read here and in getCertInfo.
            reqJson.put("mark", BaseData.mark);
            requestJson.put("req", reqJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // HttpSender takes the address, a tag string, the encoded body, the context, the listener
        // and the isSnackbar flag. Only this request passes that flag.
        new HttpSender(
                "https://backend.example/Mobile/callingInterface",
                "合同最后一页", Xmlread.getFromBASE64ByteEncode(requestJson.toString()), this, new OnHttpResListener() {
            @Override
            public void onSuccess(String responseResult) {
                try {
                    JSONObject responseJson = new JSONObject(responseResult);
                    // A missing status or msg key makes get throw a JSONException, which the catch
                    // below only logs.
                    String status = (String) responseJson.get("status");
                    String msg = (String) responseJson.get("msg");
                    // "data" is read only after a success status, so other replies need no data
                    // object.
                    if ("0000".equals(status)) {
                        JSONObject dataJson = responseJson.getJSONObject("data");
                        keyWord = dataJson.getString("keyWord");
                        Gson gson = new Gson();
                        String subscribersJson = dataJson.getJSONArray("subscribers").toString();
                        // Replaces the contract received in the Intent with the server's version.
                        // Later calls such as downloadPdf, getSealInfo and getCertInfo read its
                        // contract file id.
                        contractFile = gson.fromJson(dataJson.toString(), new TypeToken<ContractFile>() {
                        }.getType());
                        // Signers are parsed separately from the "subscribers" array into their
                        // own list, which backs the list view.
                        subscribers = gson.fromJson(subscribersJson, new TypeToken<List<ContractFile.Subscriber>>() {
                        }.getType());
                        adapter = new SubscriberAdapter(ContractLastActivity.this, subscribers);
                        contract_file_listview.setAdapter(adapter);
                        // initData must run before writeData, because writeData reads
                        // loginSuccessInfo, which initData has just loaded.
                        initData();
                        writeData(dataJson);
                    } else if (status.equals("9999")){
                        // Status "9999" goes to getrelogin and does not touch the screen state.
                        getrelogin(ContractLastActivity.this); //重新登录
                    } else {
                        ToastTool.showToast(ContractLastActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Transport errors show nothing here, and the error and cancel callbacks leave the
            // spinner as it is.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
            }

            @Override
            public void onFinished(String data) {
                // Stops the spinner started in onResume. onRefresh relies on it too.
                last_refresh.setRefreshing(false);
            }
        },isSnackbar).send(HttpSender.HttpMode.Post);

        }

        /**
         * Fills the header from the raw reply: the title and the contract name both use "name". A
         * missing key throws, so every field after it keeps its old text.
         */
        private void writeData(JSONObject dataJson) {
        try {
            titleTv.setText(dataJson.getString("name"));
            contract_name.setText(dataJson.getString("name"));
            contract_code.setText(dataJson.getString("code"));
            create_time.setText(dataJson.getString("createDate"));
            contract_type.setText(dataJson.getString("typeName"));
            // Applies the same isSign rule as initData, but to the raw reply value rather than the
            // parsed ContractFile.
            String issign = dataJson.getString("isSign");
            if (issign.equals("0")){
                sign_lin.setVisibility(View.GONE);
            }else if (issign.equals("1")){
                if (loginSuccessInfo.getUserType() == 2){
                    sign_lin.setVisibility(View.GONE);
                }else{
                    sign_lin.setVisibility(View.VISIBLE);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**批量验证*/
    private void batchFile() {
        // Asks the server to check the signatures on this contract file. The reply's data is
        // either the text "{}" or an array of signature entries.
        JSONObject requestJson = new JSONObject();//最外的json
        JSONObject reqJson = new JSONObject();//data里的json数据
        try {
            String token = YqtSharedPreferencesTools.getToken(this);
            String userId = YqtSharedPreferencesTools.getUserId(this);
            requestJson.put("token", AES.jiami(token));
            requestJson.put("method", "verifySign");
            requestJson.put("userId", userId);

            reqJson.put("contractFileId", contractFile.getContractFileId());
            requestJson.put("req", reqJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpSender(
                "https://backend.example/Mobile/callingInterface",
                "合同最后一页", Xmlread.getFromBASE64ByteEncode(requestJson.toString()), this, new OnHttpResListener() {
            @Override
            public void onSuccess(String responseResult) {
                try {
                    JSONObject responseJson = new JSONObject(responseResult);
                    /**提示信息*/
                    String msg = responseJson.getString("msg");
                    String status = responseJson.getString("status");
                    if ("0000".equals(status)) {
                        // The data is compared as text: "{}" shows the server message instead of a
                        // dialog.
                        if (responseJson.getString("data").equals("{}")) {  //未签名提示
                            ToastTool.showToast(ContractLastActivity.this, msg);
                        } else {
                            // Any other data must be an array. If it is not, getJSONArray throws
                            // and the catch only logs it.
                            JSONArray data = responseJson.getJSONArray("data");
                            ArrayList<BatchValidation> info = new ArrayList<>();
                            for (int i = 0; i < data.length(); i++) {
                                JSONObject jobj = data.getJSONObject(i);
                                BatchValidation batchValidation = new BatchValidation();
                                // Field mapping: belongTo becomes cert_subject, certificateBy
                                // becomes cert_issuer, and signDate is stored through
                                // setSigner_name, which the item click later reads back as the
                                // sign date.
                                batchValidation.setCert_subject(jobj.getString("belongTo"));
                                batchValidation.setCert_issuer(jobj.getString("certificateBy"));
                                batchValidation.setSigner_name(jobj.getString("signDate"));
                                // Every entry built here gets result "0", which the item click
                                // turns into isverifSucceed true.
                                batchValidation.setResult("0");
                                info.add(batchValidation);
                            }
                            // The dialog is shown only when at least the array was parsed. An
                            // empty array gives an empty list.
                            batchInfoDialogShow(info);
                        }
                    } else if ("9999".equals(status)) {
                        getrelogin(ContractLastActivity.this);
                    } else {  //其他
                        ToastTool.showToast(ContractLastActivity.this, msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The error, cancel and finish callbacks of this request do nothing, so a failed check
            // is silent.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished(String data) {

            }
        }).send(HttpSender.HttpMode.Post);
    }


    /***
     * 批量验证结果
     *
     * @param info
     */
    private void batchInfoDialogShow(ArrayList<BatchValidation> info) {
        // show is called before setContentView on the window, so the custom batch layout replaces
        // the content the dialog built when it was shown.
        batchDialog = new AlertDialog.Builder(this).create();
        batchDialog.show();
        batchDialog.getWindow().setContentView(R.layout.batch_list_dialog);
        batchInfoLv = batchDialog.getWindow().findViewById(
                R.id.batchvali_lv);
        // Final so the anonymous listener can read the clicked entry from the same adapter.
        final BatchValidationListViewAdapter bvAdapter = new BatchValidationListViewAdapter(
                this, info);
        batchInfoLv.setAdapter(bvAdapter);
        batchInfoLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                BatchValidation batchValidation = (BatchValidation) bvAdapter
                        .getItem(position);
                boolean isverifSucceed;
                // Result "0" means verified. Any other value, including one set elsewhere, opens
                // the detail screen as not verified.
                if (batchValidation.getResult().equals("0"))
                    isverifSucceed = true;
                else
                    isverifSucceed = false;

                // The dialog is closed before the detail screen starts, so going back returns to
                // the contract screen.
                batchDialog.dismiss();
                Intent intent = new Intent();
                intent.setClass(ContractLastActivity.this, SignInfoActivity.class);
                intent.putExtra("subjectName", batchValidation.getCert_subject());
                intent.putExtra("issuerName", batchValidation.getCert_issuer());
                intent.putExtra("signDate", batchValidation.getSigner_name());
                intent.putExtra("isverifSucceed", isverifSucceed);
                startActivity(intent);

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Dispatch by view id. View, sign and share all go through the permission dispatcher to
        // downloadPdf with openType 1, 2 and 3.
        switch (v.getId()) {
            /**返回*/
            case R.id.contract_last_list_back:
                finish();
                break;
            /**分享*/
            case R.id.contract_last_lin_share:
                toShare();
                break;
            /**查看*/
            case R.id.contract_last_lin_check:
                // openType 1 opens the downloaded PDF without the certificate password or seal
                // image.
                ContractLastActivityPermissionsDispatcher.downloadWithCheck(this, contractFile.getContractFileId(), 1);
                break;
            /**签章*/
            case R.id.contract_last_lin_sign:
                // openType 2 passes the current pfxPassword and bitmap fields. These are null
                // unless the seal password chain has already filled them.
                ContractLastActivityPermissionsDispatcher.downloadWithCheck(this, contractFile.getContractFileId(), 2);
                break;
            /**面签*/
            case R.id.contract_last_lin_sign_face:
                showFaceAlert();
                break;
            /**批量验证*/
            case R.id.contract_last_lin_batch:
                // Starts the server signature check. Its result appears in a dialog only if the
                // server returns entries.
                batchFile();
                break;
            default:
                break;
        }
    }

    /***面签方式选择*/
    private void showFaceAlert() {
        // The option index sets the mode: 0 signs on this device and 1 shows a QR code for the
        // other party. Cancel reports -1 and is ignored.
        faceSignAlert = new AlertView("请选择面签方式", null, "取消", null,
                new String[]{"使用我的设备面签", "对方扫码面签（芝麻认证、银行卡认证）"}, this, AlertView.Style.ActionSheet, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        if (position!=-1) {
                            if (position == 0) {
                                // The keyword of the signer chosen in BaseData.subscriber replaces
                                // the contract keyword before the download, so the PDF opener
                                // receives the signer's keyword.
                                keyWord= BaseData.subscriber.getKeyword();
                                // openType 20 is handled like 2 in downloadPdf: it records the PDF
                                // version and passes pfxPassword and bitmap.
                                ContractLastActivityPermissionsDispatcher.downloadWithCheck(ContractLastActivity.this, contractFile.getContractFileId(),20);
                            } else if (position == 1) {
                                //面签的二维码
                                getCode();
                            }
                        }
                    }
                });
        faceSignAlert.show();
    }

    //获取面签二维码
    private void getCode() {
        // Requests the face-signing QR code for the signer held in BaseData.subscriber, keyed by
        // that signer's id.
        JSONObject requestJson = new JSONObject();//最外的json
        JSONObject reqJson = new JSONObject();//data里的json数据
        try {
            String token = YqtSharedPreferencesTools.getToken(this);
            String userId = YqtSharedPreferencesTools.getUserId(this);
            requestJson.put("token", AES.jiami(token));
            requestJson.put("method", "getSubscriberBarCode");
            requestJson.put("userId", userId);

            reqJson.put("subscriberId",BaseData.subscriber.getId());
            requestJson.put("req", reqJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpSender(
                "https://backend.example/Mobile/callingInterface",
                "PDF界面本地印模获取", Xmlread.getFromBASE64ByteEncode(requestJson.toString()), this, new OnHttpResListener() {
            @Override
            public void onSuccess(String responseResult) {
                try {
                    // The reply is parsed with BackDate. Its data is turned back into text with
                    // String.valueOf and reparsed as a JSONObject, so data that is not a JSON
                    // object ends in the catch.
                    BackDate backDate= gsonUtil.getInstance().json2Bean(responseResult,BackDate.class);
                    String msg=backDate.getMsg();
                    String status=backDate.getStatus();
                    String data=String.valueOf(backDate.getData());
                    if (status.equals("0000")) {
                        JSONObject responseJson = new JSONObject(data);
                        // The "barcode" value is handed to showCode, which decodes it as image
                        // bytes.
                        String barCode =  responseJson.getString("barcode");
                        showCode(barCode);
                    } else if (status.equals("9999")) {
                        getrelogin(ContractLastActivity.this);
                    } else {  //其他
                        ToastTool.showToast(ContractLastActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // JSON failures show the exception text in a toast instead of failing
                    // silently.
                    ToastTool.showToast(ContractLastActivity.this,"onError-->"+e.toString());
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished(String data) {

            }
        }).send(HttpSender.HttpMode.Post);
    }

    /**
     * Shows the QR code to the other party, with the signer's username in the prompt.
     */
    private void showCode(String barCode) {
        AlertDialog dialog =new AlertDialog.Builder(this).create();
        dialog.show();
        // The dialog cannot be cancelled by back or outside touch, so only the OK button closes
        // it.
        dialog.setCancelable(false);
        dialog.getWindow().setContentView(R.layout.dialog_show_face);
        TextView textView = dialog.getWindow().findViewById(
                R.id.dialog_face_tv);
        textView.setText("请对签用户“"+ BaseData.subscriber.getUsername()+"”进行扫码面签");
        ImageView imageView = dialog.getWindow().findViewById(
                R.id.dialog_face_img);
        // The barcode text is decoded to bytes with Xmlread.getFromBASE64Byte before the image is
        // built.
        byte[] barCodes = Xmlread.getFromBASE64Byte(barCode);
        // The barcode is Base64 image bytes. If they cannot be decoded, decodeByteArray returns
        // null and scaleToDouble cannot scale it.
        Bitmap barCodeBitmap = BitmapFactory.decodeByteArray(barCodes, 0, barCodes.length);
        // The image is shown at twice its decoded size. A 150 by 150 code is displayed as 300 by
        // 300.
        imageView.setImageBitmap(scaleToDouble(barCodeBitmap));
        dialog.getWindow().findViewById(R.id.dialog_face_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Requests the contract again first and then closes the dialog, so the screen
                // shows the state the server returns after the scan.
                getWaitingContractInfo(false);
                dialog.dismiss();
            }
        });
    }

    /**
     * 方法：实现放大图片功能并返回放大后的图片
     * @return bitmap 位图
     */
    private static Bitmap scaleToDouble(Bitmap bitmap) {

        // Both axes are scaled by 2. createBitmap applies the matrix to the full source rectangle,
        // with filtering switched on by the last argument.
        Matrix matrix = new Matrix();
        matrix.postScale(2,2); //长和宽放大缩小的比例为2倍
        return Bitmap.createBitmap(bitmap,0,0,bitmap.getWidth(),bitmap.getHeight(),matrix,true);
    }

    /***
     * 分享文件
     */
    private void toShare() {
        // openType 3 writes the PDF to the fixed share folder and then opens the system share
        // chooser.
        ContractLastActivityPermissionsDispatcher.downloadWithCheck(this, contractFile.getContractFileId(), 3);
    }

    /**
     * Handles the buttons of sealPasswrordAlert. The keyboard is hidden first for every button,
     * including cancel.
     */
    @Override
    public void onItemClick(Object o, int position) {
        closeKeyboard();
        // Position -1 is cancel: the dialog's own handling applies and no password check starts.
        if (position != -1) {
            String wordStr = etPaseeword.getText().toString().trim();
            // The password is trimmed, so an input of only spaces counts as empty. It shows a
            // toast and leaves the dialog open.
            if (wordStr.isEmpty()) {
                Toast.makeText(ContractLastActivity.this, "请填写签章密码", Toast.LENGTH_SHORT).show();
            } else {
                sealPasswrordAlert.dismiss();
                // The dialog closes before the server check, which starts the chain
                // checkSealPassword, getSealInfo, getCertInfo and the signing download.
                checkSealPassword(wordStr);
            }
        }
    }

    private void closeKeyboard() {
        imm.hideSoftInputFromWindow(etPaseeword.getWindowToken(), 0);
        // Resets the alert's bottom margin, so it returns to its normal position once the keyboard
        // is gone.
        sealPasswrordAlert.setMarginBottom(0);
    }


    /**
     * 根据id下载PDF
     *
     * @param contractFileId
     */
    private void downloadPdf(final String contractFileId, final int openType) {
        // Downloads the contract PDF and acts on it by openType: 1 view, 2 and 20 sign, 3 share.
        // Other values save the file and do nothing else.
        JSONObject requestJson = new JSONObject();//最外的json
        JSONObject reqJson = new JSONObject();//data里的json数据
        try {
            String token = YqtSharedPreferencesTools.getToken(this);
            String userId = YqtSharedPreferencesTools.getUserId(this);
            requestJson.put("token", AES.jiami(token));
            requestJson.put("method", "downloadContractFile");
            requestJson.put("userId", userId);
            reqJson.put("contractFileId", contractFileId);
            requestJson.put("req", reqJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpSender(
                "https://backend.example/Mobile/callingInterface",
                "合同最后一页", Xmlread.getFromBASE64ByteEncode(requestJson.toString()), this, new OnHttpResListener() {
            @Override
            public void onSuccess(String responseResult) {
                try {

                    BackDate backDate = gsonUtil.getInstance().json2Bean(responseResult, BackDate.class);
                    String msg = backDate.getMsg();
                    String status = backDate.getStatus();
                    // As in getCode, data is made into text and reparsed. A non-object value ends
                    // in the JSON catch, which shows a toast.
                    String data = String.valueOf(backDate.getData());
                    if (status.equals("0000")) {
                        // Constants.CACHE_PDF is shared static state. Sharing always writes into
                        // one fixed folder, while the other types get a new folder named by
                        // DateTool.getSystemTime.
                        if (openType == 3) {
                            Constants.CACHE_PDF = "yqt/share_pdf";
                        } else {
                            Constants.CACHE_PDF = "yqt/pdf/" + DateTool.getSystemTime();
                        }
                        JSONObject responseJson = new JSONObject(data);
                        //获取地址
                        String pdfDir = SdTool.getSDPath() + "/" + Constants.CACHE_PDF;
                        String path = pdfDir
                                + "/" + responseJson.getString("contractFileName") + ".pdf";
                        // The file is written only if the resolved path stays inside the folder.
                        // Because of &&, writeFile is never called for a path outside it.
                        boolean isWrite = isInsideFolder(pdfDir, path)
                                && FileUtil.writeFile(path, BaseTool.getFromBASE64Byte(responseJson
                                .getString("contractFile")));
                        if (isWrite) {
                            if (openType == 1) {
                                BaseTool.openAnySignPdfFile(ContractLastActivity.this, path, null, null, contractFileId, openType, keyWord);
                            } else if (openType == 2 || openType == 20) {
                                // The server's "version" is stored in BaseData.pdf_version for
                                // signing only. If it is missing, getInt throws and the PDF is not
                                // opened.
                                BaseData.pdf_version = responseJson.getInt("version");
                                //打开PDF进行签章
                                BaseTool.openAnySignPdfFile(ContractLastActivity.this, path, pfxPassword, bitmap, contractFileId, openType, keyWord);
                            } else if (openType == 3) {
                                Intent shareIntent = new Intent();
                                shareIntent.setAction(Intent.ACTION_SEND);
                                shareIntent.setType("application/pdf");
                                // The file is shared through FileProvider7.getUriForFile rather
                                // than as a raw file path.
                                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider7.getUriForFile(ContractLastActivity.this, new File(path)));
                                startActivity(Intent.createChooser(shareIntent, "分享"));
                            }
                        } else {
                            // Reached when the path leaves the folder or writeFile returns false.
                            ToastTool.showToast(ContractLastActivity.this, "pdf文档下载失败");
                        }
                    } else if (status.equals("9999")) {
                        getrelogin(ContractLastActivity.this); //重新登录
                    } else {  //其他
                        ToastTool.showToast(ContractLastActivity.this, msg);
                    }
                } catch (JSONException e) {
                    ToastTool.showToast(ContractLastActivity.this, e.toString());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Only this request shows transport errors, as the exception text in a toast.
                Toast.makeText(ContractLastActivity.this,ex.toString(),Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished(String data) {

            }
        }).send(HttpSender.HttpMode.Post);
    }

    /**
     * Compares canonical paths. With folder /sdcard/yqt/share_pdf, the name "a" gives
     * /sdcard/yqt/share_pdf/a.pdf and passes, while "../b" resolves to /sdcard/yqt/b.pdf and
     * fails.
     */
    private static boolean isInsideFolder(String folder, String path) {
        try {
            String base = new File(folder).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The separator is added so that a sibling such as /sdcard/yqt/share_pdf2/x.pdf does
            // not match the prefix /sdcard/yqt/share_pdf.
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            // If either path cannot be resolved, the answer is outside, so nothing is written.
            return false;
        }
    }

    /**
     * 校验签章密码
     */
    public void checkSealPassword(String password) {
        // First link of the seal chain: the server checks the password, and only a "0000" reply
        // moves on to getSealInfo.
        JSONObject requestJson = new JSONObject();//最外的json
        JSONObject reqJson = new JSONObject();//data里的json数据
        try {
            String token = YqtSharedPreferencesTools.getToken(this);
            String userId = YqtSharedPreferencesTools.getUserId(this);
            requestJson.put("token", AES.jiami(token));
            requestJson.put("method", "checkSignPwd");
            requestJson.put("userId", userId);
            // The entered password goes through AES.jiami, as the token does.
            reqJson.put("signPwd", AES.jiami(password));
            requestJson.put("req", reqJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpSender(
                "https://backend.example/Mobile/callingInterface",
                "合同最后一页", Xmlread.getFromBASE64ByteEncode(requestJson.toString()), this, new OnHttpResListener() {
            @Override
            public void onSuccess(String responseResult) {
                try {
                    BackDate backDate = gsonUtil.getInstance().json2Bean(responseResult, BackDate.class);
                    String msg = backDate.getMsg();
                    String status = backDate.getStatus();
                    String data = String.valueOf(backDate.getData());
                    if (status.equals("0000")) {
                        // data must parse as a JSON object before getSealInfo runs. If it does
                        // not, the chain stops in the catch with a toast.
                        JSONObject responseJson = new JSONObject(data);
                        getSealInfo();
                    } else if (status.equals("9999")) {
                        getrelogin(ContractLastActivity.this);
                    } else {  //其他
                        ToastTool.showToast(ContractLastActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(ContractLastActivity.this, "onError-->" + e.toString(), Toast.LENGTH_SHORT).show();
                }
            }


            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished(String data) {

            }
        }).send(HttpSender.HttpMode.Post);
    }


    /**
     * 印模获取
     */
    public void getSealInfo() {
        // Fetches the seal image for this contract into the bitmap field, then moves on to
        // getCertInfo.
        JSONObject requestJson = new JSONObject();//最外的json
        JSONObject reqJson = new JSONObject();//data里的json数据
        try {
            String token = YqtSharedPreferencesTools.getToken(this);
            String userId = YqtSharedPreferencesTools.getUserId(this);

            requestJson.put("token", AES.jiami(token));
            requestJson.put("method", "getAppSeal");
            requestJson.put("userId", userId);
            reqJson.put("contractFileId", contractFile.getContractFileId());
            // This request sends the fixed mark "0" rather than BaseData.mark.
            reqJson.put("mark", "0");
            requestJson.put("req", reqJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpSender(
                "https://backend.example/Mobile/callingInterface",
                "合同最后一页", Xmlread.getFromBASE64ByteEncode(requestJson.toString()), this, new OnHttpResListener() {
            @Override
            public void onSuccess(String responseResult) {
                try {

                    BackDate backDate = gsonUtil.getInstance().json2Bean(responseResult, BackDate.class);
                    String msg = backDate.getMsg();
                    String status = backDate.getStatus();
                    String data = String.valueOf(backDate.getData());
                    if (status.equals("0000")) {
                        JSONObject responseJson = new JSONObject(data);
                        // The sealData text is decoded with Xmlread.getFromBASE64Byte. The result
                        // stays in the bitmap field for the later signing download.
                        bitmap = Xmlread.getFromBASE64Byte(responseJson
                                .getString("sealData"));
                        // A null or zero-length image stops the chain with a toast, so no
                        // certificate request is sent.
                        if (bitmap != null && bitmap.length != 0) {
                            //使用了服务端存储的印模
                            getCertInfo();
                        } else {
                            ToastTool.showToast(ContractLastActivity.this, "印模获取有误");
                        }
                    } else {
                        // Every status other than "0000", including "9999", only shows the
                        // message. This request has no re-login branch.
                        ToastTool.showToast(ContractLastActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(ContractLastActivity.this, "onError-->" + e.toString(), Toast.LENGTH_SHORT).show();
                }
            }


            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Transport errors are shown as a toast with the exception text.
                Toast.makeText(ContractLastActivity.this, "onError-->" + ex.toString(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished(String data) {

            }
        }).send(HttpSender.HttpMode.Post);
    }
    
    /**
     * Last link of the seal chain: it fetches the certificate and its password, then starts the
     * signing download with openType 2.
     */
    public void getCertInfo() {
        JSONObject requestJson = new JSONObject();//最外的json
        JSONObject reqJson = new JSONObject();//data里的json数据
        try {
            String token = YqtSharedPreferencesTools.getToken(this);
            String userId = YqtSharedPreferencesTools.getUserId(this);
            requestJson.put("token", AES.jiami(token));
            requestJson.put("method", "getAppCert");
            requestJson.put("userId", userId);
            reqJson.put("contractFileId", contractFile.getContractFileId());
            reqJson.put("mark", BaseData.mark);
            requestJson.put("req", reqJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new HttpSender(
                "https://backend.example/Mobile/callingInterface",
                "合同最后一页", Xmlread.getFromBASE64ByteEncode(requestJson.toString()), this, new OnHttpResListener() {
            @Override
            public void onSuccess(String responseResult) {
                try {

                    BackDate backDate = gsonUtil.getInstance().json2Bean(responseResult, BackDate.class);
                    String msg = backDate.getMsg();
                    String status = backDate.getStatus();
                    String data = String.valueOf(backDate.getData());
                    if (status.equals("0000")) {
                        JSONObject responseJson = new JSONObject(data);

                        String certt_Data = responseJson.getString("certtData");
                        // The password is passed through AES.jiemi into pfxPassword, which
                        // downloadPdf passes to the signing viewer.
                        pfxPassword=AES.jiemi(responseJson.getString("password"));
                        // A null or empty password shows a toast and returns before the
                        // certificate is set or the download starts.
                        if (pfxPassword==null||pfxPassword.equals("")){
                            ToastTool.showToast(ContractLastActivity.this, "证书获取异常");
                            return;
                        }
                        if (certt_Data != null) {
                            JarOpenPDFSignInface mSdkInterface = new JarOpenPDFSignInface(ContractLastActivity.this);
                            // The certificate text is handed to JarOpenPDFSignInface before the
                            // PDF is downloaded and opened for signing.
                            mSdkInterface.setCertificate(certt_Data);
                            // By this point bitmap and pfxPassword are both filled, unlike a
                            // direct press of the sign bar.
                            ContractLastActivityPermissionsDispatcher.downloadWithCheck(ContractLastActivity.this, contractFile.getContractFileId(), 2);
                        } else {
                            ToastTool.showToast(ContractLastActivity.this, "证书获取异常");
                        }
                    } else {
                        ToastTool.showToast(ContractLastActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(ContractLastActivity.this, "onError-->" + e.toString(), Toast.LENGTH_SHORT).show();
                }
            }


            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished(String data) {

            }
        }).send(HttpSender.HttpMode.Post);
    }

    @Override
    public void onRefresh() {
        // A pull refreshes the same way onResume does. The spinner is stopped in the request's
        // onFinished.
        getWaitingContractInfo(false);
    }

    /**
     * PermissionsDispatcher calls this through downloadWithCheck only once both storage
     * permissions are granted.
     */
    @NeedsPermission({Manifest.permission.READ_EXTERNAL_STORAGE ,Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void download(String contractFileId,int inteType) {
        downloadPdf(contractFileId, inteType);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the permission result to the dispatcher, which then runs the pending download if
        // the permissions were granted.
        ContractLastActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
