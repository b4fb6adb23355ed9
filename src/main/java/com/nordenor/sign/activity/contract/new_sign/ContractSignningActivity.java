/*
 * Shows one contract's details and runs its view, sign, share and signature-verify actions through
 * JSON requests to the contract server. onCreate reads the saved login info and the contract id,
 * then initData fetches the detail info and, if showType is nonzero, asks the server whether the
 * current user may still sign. Pull-to-refresh, or the static refresh flag in ContractSignSomeData
 * seen in onResume, runs both again. Every request sends the same body of AES-encrypted token,
 * userId and contractId, Base64-encoded, and reads the code as "0" success, "9999" re-login,
 * anything else a toast. Signing needs ContractSignSomeData.signedOfSubscriber, which
 * checkHasSignedOfSubscriber stores and downloadContract reads for the sign keyword.
 */
package com.nordenor.sign.activity.contract.new_sign;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.nordenor.sign.R;
import com.nordenor.sign.activity.bean.CheckHasSignedOfSubscriber;
import com.nordenor.sign.activity.bean.ContractBaseInfoBean;
import com.nordenor.sign.activity.bean.ContractByParentBean;
import com.nordenor.sign.activity.bean.ContractDetailInfoBean;
import com.nordenor.sign.activity.bean.ContractListDetailsBean;
import com.nordenor.sign.activity.bean.ContractSubscriber;
import com.nordenor.sign.adapt.ContractSignFileAdapter;
import com.nordenor.sign.adapt.ContractSignSubscriberAdapter;
import com.nordenor.sign.base.BaseActivity;
import com.nordenor.sign.base.BaseDataURL;
import com.nordenor.sign.base.ContractSignSomeData;
import com.nordenor.sign.constant.Constants;
import com.nordenor.sign.data.ContractBackData;
import com.nordenor.sign.data.ContractBackDataJs;
import com.fenmevo.sdk.bean.LoginSuccessInfo;
import com.nordenor.sign.tool.AES;
import com.nordenor.sign.tool.AssetsCopyToSDcard;
import com.nordenor.sign.tool.BaseTool;
import com.nordenor.sign.tool.DateTool;
import com.nordenor.sign.tool.HttpSender;
import com.nordenor.sign.tool.OnHttpResListener;
import com.nordenor.sign.tool.PermissionControlUtils;
import com.nordenor.sign.tool.SdTool;
import azt.com.tools.ToastTool;
import com.nordenor.sign.tool.YqtSharedPreferencesTools;
import com.nordenor.sign.tool.gsonUtil;
import com.nordenor.sign.view.listview.ListViewForScrollView;
import com.nordenor.sign.view.listview.RefreshLayout;
import com.zhy.base.fileprovider.FileProvider7;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.ebookdroid.pdfdroid.analysis.Xmlread;
import org.ebookdroid.ui.viewer.BatchValidation;
import org.ebookdroid.ui.viewer.BatchValidationListViewAdapter;
import org.ebookdroid.ui.viewer.SignInfoActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * Implements SwipeRefreshLayout.OnRefreshListener so that a pull on signingRefresh calls
 * onRefresh, which reloads everything through initData.
 */
public class ContractSignningActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    @Bind(R.id.contract_sign_lin_back)
    LinearLayout contractSignLinBack;
    @Bind(R.id.contract_sign_tv_title)
    TextView contractSignTvTitle;
    @Bind(R.id.contract_sign_tv_starter)
    TextView contractSignTvStarter;
    @Bind(R.id.contract_sign_tv_name)
    TextView contractSignTvName;
    @Bind(R.id.contract_sign_tv_type)
    TextView contractSignTvType;
    @Bind(R.id.contract_sign_tv_number)
    TextView contractSignTvNumber;
    @Bind(R.id.contract_sign_tv_time)
    TextView contractSignTvTime;
    @Bind(R.id.signing_signer_lv)
    ListViewForScrollView signingSignerLv;
    @Bind(R.id.signing_file_lv)
    ListViewForScrollView signingFileLv;
    @Bind(R.id.signing_share_lin)
    LinearLayout signingShareLin;
    @Bind(R.id.signing_sign_lin)
    LinearLayout signingSignLin;
    @Bind(R.id.signing_face_lin)
    LinearLayout signingFaceLin;
    @Bind(R.id.signing_check_lin)
    LinearLayout signingCheckLin;
    @Bind(R.id.signing_batch_lin)
    LinearLayout signingBatchLin;
    @Bind(R.id.signing_refresh)
    RefreshLayout signingRefresh;
    @Bind(R.id.signing_file_lin)
    LinearLayout signingFileLin;
    /**
     * Sent as contractId in every request. onCreate overwrites it with the "contractId" intent
     * extra, which is null if that extra is absent, unless a ContractListDetailsBean extra
     * supplies the id.
     */
    private String contractId = "";
    ContractSignSubscriberAdapter subscriberAdapt;
    ContractSignFileAdapter fileAdapt;
    /**
     * Replaced wholesale by each showInfo call, so the adapters always see the list from the
     * latest detail response.
     */
    private List<ContractSubscriber> subscribers = new ArrayList<>();
    /**
     * Attached files of the contract. It can be null after showInfo, which is why showInfo checks
     * for null before it checks size.
     */
    private List<ContractByParentBean> byParentBeans = new ArrayList<>();
    /**
     * Base info from the last detail response. showInfo reads its state to decide whether to hide
     * the function bar.
     */
    ContractBaseInfoBean infoBean;
    private ContractListDetailsBean detailsBean;
    /**
     * 显示界面类型，0 时不显示签署按钮
     */
    private int showType;
    @Bind(R.id.signing_function_lin)
    LinearLayout signingFunctionLin;
    /**
     * Parsed from the saved login JSON once in onCreate. PermissionControlUtils.haveSignPermission
     * checks it both when the sign button is revealed and when it is clicked.
     */
    private LoginSuccessInfo loginSuccessInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contract_signing_main);
        ButterKnife.bind(this);
        loginSuccessInfo = gsonUtil.getInstance().json2Bean(YqtSharedPreferencesTools.getsaveLogininfo(this), LoginSuccessInfo.class);
        // The serialized bean takes priority: its id replaces the string extra read on the next
        // line, so callers can pass either one.
        detailsBean = (ContractListDetailsBean) getIntent().getSerializableExtra("ContractListDetailsBean");
        contractId = getIntent().getStringExtra("contractId");
        if (detailsBean != null) {
            contractId = detailsBean.getId();
        }
        // A missing extra defaults to 0, which hides the sign button and skips the sign-status
        // request.
        showType = getIntent().getIntExtra("showType", 0);

        signingRefresh.setOnRefreshListener(this);
        initData();
    }

    @Override
    protected void onResume() {
        // Static flag shared with other code. Clearing it after the reload means later resumes do
        // not reload again until the flag is set once more.
        if (ContractSignSomeData.contractSigningActivityToRefresh) {
            initData();
            ContractSignSomeData.contractSigningActivityToRefresh = false;
        }
        super.onResume();
    }

    private void initView() {
        // Mode 0 hides signing without asking the server. Otherwise visibility is decided
        // asynchronously when the sign-status response arrives.
        if (showType == 0) {
            signingSignLin.setVisibility(View.GONE);
        } else {
            checkHasSignedOfSubscriber();
        }

    }

    private void checkHasSignedOfSubscriber() {
        // The spinner is cleared in onFinished. getDetailInfo uses the same spinner, so it can
        // stop when the first of the two requests finishes.
        signingRefresh.setRefreshing(true);
        JSONObject object = new JSONObject();
        try {
            String token = YqtSharedPreferencesTools.getToken(this);
            String userId = YqtSharedPreferencesTools.getUserId(this);

            // Only the token is encrypted. If put throws a JSONException it is printed, and the
            // request still goes out with whatever fields were already added.
            object.put("token", AES.jiami(token));
            object.put("userId", userId);
            object.put("contractId", contractId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpSender sender = new HttpSender(BaseDataURL.getContractURL("checkHasSignedOfSubscriber"), "",
                Xmlread.getFromBASE64ByteEncode(object.toString()), ContractSignningActivity.this, new OnHttpResListener() {
            @Override
            public void onSuccess(String result) {
                // The outer code is checked first. The data part is then parsed again as a bean,
                // and its own CODE decides the sign button.
                ContractBackData backData = gsonUtil.getInstance().json2Bean(result, ContractBackData.class);
                if (backData.getCode().equals("0")) {
                    ContractBackDataJs backDataJs = gsonUtil.getInstance().json2Bean(result, ContractBackDataJs.class);
                    // Stored statically so that downloadContract can later read its sign keyword
                    // when opening the PDF for signing.
                    ContractSignSomeData.signedOfSubscriber = gsonUtil.getInstance().json2Bean(backDataJs.getData().toString(), CheckHasSignedOfSubscriber.class);
                    if (ContractSignSomeData.signedOfSubscriber.getCODE().equals("0")) {
                        // Inner CODE "0" shows the button only for users with sign permission.
                        // Users without it get a toast, and visibility stays as it was.
                        if (PermissionControlUtils.haveSignPermission(loginSuccessInfo)) {
                            signingSignLin.setVisibility(View.VISIBLE);
                        } else {
                            ToastTool.showToast(ContractSignningActivity.this, "用户暂无签章权限");
                        }
                    } else {
                        signingSignLin.setVisibility(View.GONE);
                    }
                } else if (backData.getCode().equals("9999")) {
                    getrelogin(ContractSignningActivity.this);
                } else {
                    signingSignLin.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFinished(String result) {
                // Runs after the success or failure callback, so the spinner stops even when
                // onError does nothing.
                signingRefresh.setRefreshing(false);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onError(Throwable throwable, boolean isHand) {

            }
        }, false);
        sender.send(HttpSender.HttpMode.Update);
    }

    /**
     * Sends both requests at once without waiting. They may answer in either order, but they
     * update different views.
     */
    private void initData() {
        getDetailInfo(contractId);
        initView();
    }


    @OnClick({R.id.contract_sign_lin_back, R.id.signing_batch_lin, R.id.signing_check_lin, R.id.signing_share_lin, R.id.signing_sign_lin, R.id.signing_face_lin})
    public void onViewClicked(View view) {
        // Batch calls the verify request. Check, sign and share download the PDF with openType 1,
        // 2 and 3. The face button does nothing here.
        switch (view.getId()) {
            case R.id.contract_sign_lin_back:
                finish();
                break;
            case R.id.signing_batch_lin:
                verifySign();
                break;
            case R.id.signing_check_lin:
                toDownloadContract(1);
                break;
            case R.id.signing_face_lin:
                break;
            case R.id.signing_share_lin:
                toDownloadContract(3);
                break;
            case R.id.signing_sign_lin:
                // The permission is checked again on click, so a button left visible still cannot
                // start signing for a user without sign permission.
                if (PermissionControlUtils.haveSignPermission(loginSuccessInfo)) {
                    toDownloadContract(2);
                }
                break;
        }
    }

    /**
     * Asks the server to verify the contract's signatures and shows them in a list dialog. The
     * response is parsed as raw JSON here, not as beans.
     */
    private void verifySign() {
        JSONObject object = new JSONObject();
        try {
            String token = YqtSharedPreferencesTools.getToken(this);
            String userId = YqtSharedPreferencesTools.getUserId(this);

            object.put("token", AES.jiami(token));
            object.put("userId", userId);
            object.put("contractId", contractId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpSender sender = new HttpSender(BaseDataURL.getContractURL("verifySign"), "",
                Xmlread.getFromBASE64ByteEncode(object.toString()), ContractSignningActivity.this, new OnHttpResListener() {
            @Override
            public void onSuccess(String result) {

                try {
                    JSONObject object = new JSONObject(result);
                    String message = object.getString("message");
                    String code = object.getString("code");
                    if ("0".equals(code)) {
                        // getString returns the JSON text of data, so an empty object compares
                        // equal to "{}" and only the message is shown.
                        if (object.getString("data").equals("{}")) {
                            ToastTool.showToast(ContractSignningActivity.this, message);
                        } else {
                            // Any other non-array data makes getJSONArray throw. The JSONException
                            // is printed and no dialog appears.
                            JSONArray array = object.getJSONArray("data");
                            ArrayList<BatchValidation> batchlist = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject resultObject = array.getJSONObject(i);
                                BatchValidation bv = new BatchValidation();
                                // Fields are repurposed: certId goes to subject, certificateBy to
                                // issuer, and signDate to signer_name. The dialog reads them back
                                // the same way.
                                bv.setCert_subject(resultObject.getString("certId"));
                                bv.setCert_issuer(resultObject.getString("certificateBy"));
                                bv.setSigner_name(resultObject.getString("signDate"));
                                bv.setResult(resultObject.getString("verifyStatus"));
                                batchlist.add(bv);
                            }
                            batchInfoDialogShow(batchlist);
                        }
                    } else if ("9999".equals(code)) {
                        getrelogin(ContractSignningActivity.this);
                    } else {
                        ToastTool.showToast(ContractSignningActivity.this, message);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isHand) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished(String result) {
            }
        });
        sender.send(HttpSender.HttpMode.Update);
    }

    /**
     * The parameter shadows the field. initData passes the field, so both hold the same id.
     */
    public void getDetailInfo(String contractId) {
        signingRefresh.setRefreshing(true);
        JSONObject object = new JSONObject();
        try {
            String token = YqtSharedPreferencesTools.getToken(this);
            String userId = YqtSharedPreferencesTools.getUserId(this);

            object.put("token", AES.jiami(token));
            object.put("userId", userId);
            object.put("contractId", contractId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpSender sender = new HttpSender(BaseDataURL.getContractURL("getContractDetailInfo"), "",
                Xmlread.getFromBASE64ByteEncode(object.toString()), ContractSignningActivity.this, new OnHttpResListener() {
            @Override
            public void onSuccess(String result) {
                // On code "0" the data part is turned back into a string and parsed as
                // ContractDetailInfoBean, which carries base info, subscribers and attachments.
                ContractBackData backData = gsonUtil.getInstance().json2Bean(result, ContractBackData.class);
                if (backData.getCode().equals("0")) {
                    ContractBackDataJs backDataJs = gsonUtil.getInstance().json2Bean(result, ContractBackDataJs.class);
                    ContractDetailInfoBean infoBean = gsonUtil.getInstance().json2Bean(backDataJs.getData().toString(), ContractDetailInfoBean.class);
                    showInfo(infoBean);
                } else if (backData.getCode().equals("9999")) {
                    getrelogin(ContractSignningActivity.this);
                } else {
                    ToastTool.showToast(ContractSignningActivity.this, backData.getMessage());
                }
            }

            @Override
            public void onFinished(String result) {
                signingRefresh.setRefreshing(false);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onError(Throwable throwable, boolean isHand) {

            }
        }, false);
        sender.send(HttpSender.HttpMode.Update);
    }

    /**
     * openType chooses what to do once the PDF is written. 1 opens it for viewing, 2 or 20 opens
     * it for signing with the sign keyword, and 3 shares it.
     */
    public void downloadContract(final String contractId, final int openType) {

        JSONObject object = new JSONObject();
        try {
            String token = YqtSharedPreferencesTools.getToken(this);
            String userId = YqtSharedPreferencesTools.getUserId(this);

            object.put("token", AES.jiami(token));
            object.put("userId", userId);
            object.put("contractId", contractId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpSender sender = new HttpSender(BaseDataURL.getContractURL("downloadContract"), "",
                Xmlread.getFromBASE64ByteEncode(object.toString()), ContractSignningActivity.this, new OnHttpResListener() {
            @Override
            public void onSuccess(String result) {
                ContractBackDataJs data = gsonUtil.getInstance().json2Bean(result, ContractBackDataJs.class);
                String message = data.getMessage();
                String code = data.getCode();
                String resultData = String.valueOf(data.getData());
                if (code.equals("0")) {
                    try {
//                        for download
                        if (openType == 3) {
                            // CACHE_PDF is a static global. Shares always write into one fixed
                            // folder, so a share file with the same name is overwritten. Other
                            // types get a subfolder named from DateTool.getSystemTimeNoWap().
                            Constants.CACHE_PDF = "yqt/share_pdf";
                        } else {
                            Constants.CACHE_PDF = "yqt/pdf/" + DateTool.getSystemTimeNoWap();
                        }
                        // The data object must hold fileName and a Base64 pdf string. If either
                        // key is missing, a JSONException is printed and nothing opens.
                        JSONObject pdfObjectData = new JSONObject(resultData);
                        String pdfDir = SdTool.getSDPath() + "/" + Constants.CACHE_PDF;
                        String filePath = pdfDir + "/" + pdfObjectData.getString("fileName");
                        byte[] pdf = BaseTool.getFromBASE64Byte(pdfObjectData.getString("pdf"));
                        // The file opens only if the resolved path stays inside pdfDir and
                        // writePDF reports success. For example, fileName "../a.pdf" resolves to
                        // the parent folder, fails isInsideFolder, and shows the download-failed
                        // toast.
                        if (isInsideFolder(new File(pdfDir), new File(filePath))
                                && AssetsCopyToSDcard.writePDF(filePath, pdf)) {
                            if (openType == 1) {
                                BaseTool.openAnySignPdfFile(ContractSignningActivity.this, filePath, null,
                                        null, contractId, openType, "");
                            } else if (openType == 2 || openType == 20) {
                                // Reads the static signedOfSubscriber, so signedOfSubscriber must
                                // already hold a response from checkHasSignedOfSubscriber.
                                BaseTool.openAnySignPdfFile(ContractSignningActivity.this, filePath, "", null,
                                        contractId, openType, ContractSignSomeData.signedOfSubscriber.getSignKeyWord());
                            } else if (openType == 3) {
                                // FileProvider7 turns the file into a Uri that receiving apps can
                                // read, and the chooser lets the user pick the target app.
                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("application/pdf");
                                shareIntent.putExtra(
                                        Intent.EXTRA_STREAM,
                                        FileProvider7.getUriForFile(ContractSignningActivity.this, new File(filePath)));
                                startActivity(Intent.createChooser(shareIntent, "分享"));
                            }
                        } else {
                            ToastTool.showToast(ContractSignningActivity.this, "pdf文档下载失败");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else if (code.equals("9999")) {
                    getrelogin(ContractSignningActivity.this);
                } else {
                    ToastTool.showToast(ContractSignningActivity.this, message);
                }
            }

            @Override
            public void onError(Throwable throwable, boolean isHand) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished(String result) {
            }
        });
        sender.send(HttpSender.HttpMode.Update);
    }

    /**
     * The separator is added so that a sibling folder sharing the prefix is rejected. Folder
     * /a/pdf gives base "/a/pdf/", so "/a/pdf2/x" fails and "/a/pdf/x" passes. An IOException
     * while resolving the path counts as outside.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Rebuilds both adapters on every load. The attachment section is hidden when the list is null
     * or empty. State "-1" hides the whole action bar.
     */
    private void showInfo(ContractDetailInfoBean infoBean) {
        this.infoBean = infoBean.getBaseContractInfo();
        this.subscribers = infoBean.getYqtSubscriberList();
        this.byParentBeans = infoBean.getYqtAttachContractList();
        showTopInfo(this.infoBean);

        subscriberAdapt = new ContractSignSubscriberAdapter(ContractSignningActivity.this, subscribers);
        signingSignerLv.setAdapter(subscriberAdapt);
        if (byParentBeans == null) {
            signingFileLin.setVisibility(View.GONE);
        }else if (byParentBeans.size() == 0) {
            signingFileLin.setVisibility(View.GONE);
        } else {
            signingFileLin.setVisibility(View.VISIBLE);
            fileAdapt = new ContractSignFileAdapter(ContractSignningActivity.this, byParentBeans);
            signingFileLv.setAdapter(fileAdapt);
        }
        if (this.infoBean.getState().equals("-1")) {
            signingFunctionLin.setVisibility(View.GONE);
        }
    }

    private void showTopInfo(ContractBaseInfoBean infoBean) {
        // The title and the name row both show getName.
        contractSignTvTitle.setText(infoBean.getName());
        contractSignTvStarter.setText(infoBean.getOriginator());
        contractSignTvName.setText(infoBean.getName());
        contractSignTvType.setText(infoBean.getTypeName());
        contractSignTvNumber.setText(infoBean.getCode());
        contractSignTvTime.setText(infoBean.getCreateDate());
    }

    /**
     * Replaced on each batchInfoDialogShow call. The item listener dismisses the dialog held in
     * this field.
     */
    AlertDialog batchDialog;
    ListView batchInfoLv;

    // 签名信息(pdf)列表展示
    private void batchInfoDialogShow(ArrayList<BatchValidation> list) {

        // The dialog is shown first, and its window content is then replaced with the batch list
        // layout.
        batchDialog = new AlertDialog.Builder(ContractSignningActivity.this).create();
        batchDialog.show();
        batchDialog.getWindow().setContentView(R.layout.batch_list_dialog);
        batchInfoLv = batchDialog.getWindow().findViewById(R.id.batchvali_lv);
        final BatchValidationListViewAdapter bvAdapter = new BatchValidationListViewAdapter(
                ContractSignningActivity.this, list);
        batchInfoLv.setAdapter(bvAdapter);

        batchInfoLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Reads back the fields verifySign filled. signer_name holds the sign date and is
                // passed on as "signDate".
                BatchValidation bv = (BatchValidation) bvAdapter.getItem(position);
                // 返回结果 0：校验通过
                boolean isverifSucceed = bv.getResult().equals("0");
                batchDialog.dismiss();
                Intent intent = new Intent();
                intent.setClass(ContractSignningActivity.this, SignInfoActivity.class);

                intent.putExtra("subjectName", bv.getCert_subject());
                intent.putExtra("issuerName", bv.getCert_issuer());
                intent.putExtra("signDate", bv.getSigner_name());
                intent.putExtra("isverifSucceed", isverifSucceed);
                startActivity(intent);
            }
        });
    }

    /**
     * Same reload as onResume: it fetches detail info and, when showType is nonzero, the sign
     * status.
     */
    @Override
    public void onRefresh() {
        initData();
    }

    /**
     * Requests both storage permissions. Only a full grant starts the download, so a partial grant
     * does nothing.
     */
    void toDownloadContract(final int type) {
        XXPermissions.with(ContractSignningActivity.this)
                .permission(Permission.WRITE_EXTERNAL_STORAGE, Permission.READ_EXTERNAL_STORAGE)
                .request(new OnPermissionCallback() {
                    @Override
                    public void onGranted(List<String> permissions, boolean all) {
                        if (all) {
                            downloadContract(contractId, type);
                        }
                    }

                    @Override
                    public void onDenied(List<String> permissions, boolean never) {
                        // If a permission is permanently denied, the request cannot be asked
                        // again, so the user is told to grant it by hand.
                        if (never) {
                            ToastTool.showToastLong(ContractSignningActivity.this, "被永久拒绝授权，请手动授予存储权限");
                            // 如果是被永久拒绝就跳转到应用权限系统设置页面
                            XXPermissions.startPermissionActivity(ContractSignningActivity.this, permissions);
                        } else {
                            ToastTool.showToastLong(ContractSignningActivity.this, "获取存储权限失败");
                        }
                    }
                });
    }
}
