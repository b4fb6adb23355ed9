/*
 * Shows a contract's details for audit and lets the user approve or reject it, view its variables
 * or open its PDF. On create it reads the saved login info and the contract id, hides the advice
 * and commit rows when showType is 0, then fetches the details from the server. All three requests
 * are built the same way: a JSON object holding the AES-encrypted token, the user id and the
 * contract id is Base64-encoded by Xmlread and sent through HttpSender. A reply code of "0" means
 * success, "9999" starts a re-login, and any other code shows the server message. Storage
 * permission is requested through the generated dispatcher before the PDF is downloaded.
 */
package com.nordenor.sign.activity.contract.new_sign;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.nordenor.sign.R;
import com.nordenor.sign.activity.bean.ContractBaseInfoBean;
import com.nordenor.sign.activity.bean.ContractDetailInfoBean;
import com.nordenor.sign.activity.bean.ContractListDetailsBean;
import com.nordenor.sign.activity.bean.ContractSubscriber;
import com.nordenor.sign.adapt.ContractSignSubscriberAdapter;
import com.nordenor.sign.base.BaseActivity;
import com.nordenor.sign.base.BaseDataURL;
import com.nordenor.sign.constant.Constants;
import com.nordenor.sign.data.ContractBackData;
import com.nordenor.sign.data.ContractBackDataJs;
import com.fenmevo.sdk.bean.LoginSuccessInfo;
import com.nordenor.sign.tool.AES;
import com.nordenor.sign.tool.BaseTool;
import com.nordenor.sign.tool.DateTool;
import com.nordenor.sign.tool.FileUtil;
import com.nordenor.sign.tool.HttpSender;
import com.nordenor.sign.tool.HttpSender.HttpMode;
import com.nordenor.sign.tool.OnHttpResListener;
import com.nordenor.sign.tool.PermissionControlUtils;
import com.nordenor.sign.tool.SdTool;
import azt.com.tools.ToastTool;
import com.nordenor.sign.tool.YqtSharedPreferencesTools;
import com.nordenor.sign.tool.gsonUtil;
import com.nordenor.sign.view.listview.ListViewForScrollView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.ebookdroid.pdfdroid.analysis.Xmlread;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback.CancelledException;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.RuntimePermissions;

/**
 * PermissionsDispatcher generates ContractAuditActivityPermissionsDispatcher from this annotation,
 * which wraps downFile in downFileWithCheck and handles the permission results.
 */
@RuntimePermissions
public class ContractAuditActivity extends BaseActivity {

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
    @Bind(R.id.audit_Variable_tv)
    TextView auditVariableTv;
    @Bind(R.id.audit_file_tv)
    TextView auditFileTv;
    @Bind(R.id.audit_signer_lv)
    ListViewForScrollView auditSignerLv;
    @Bind(R.id.audit_advice_edit)
    EditText auditAdviceEdit;
    @Bind(R.id.audit_agree_btn)
    Button auditAgreeBtn;
    @Bind(R.id.audit_refuse_btn)
    Button auditRefuseBtn;
    @Bind(R.id.audit_advice_lin)
    LinearLayout auditAdviceLin;
    @Bind(R.id.audit_commit_lin)
    LinearLayout auditCommitLin;

    /**
     * Contract id sent with every request; it starts empty and is set once in initData.
     */
    private String contractId = "";
    private LoginSuccessInfo loginSuccessInfo;
    private List<ContractSubscriber> subscribers = new ArrayList<>();
    /**
     * Created only after the detail reply arrives, from the list returned by the server.
     */
    ContractSignSubscriberAdapter subscriberAdapt;
    /**
     * Stays null until showInfo runs, and is passed as-is to ContractVariableActivity when the
     * variables row is tapped.
     */
    ContractBaseInfoBean infoBean;
    /**
     * A value of 0, which is also the default when the extra is absent, hides the advice and
     * approve or reject rows, so the screen is view-only.
     */
    private int showType;
    private ContractListDetailsBean detailsBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contract_audit);
        ButterKnife.bind(this);

        initData();
    }

    private void initData() {
        loginSuccessInfo = gsonUtil.getInstance().json2Bean(
                YqtSharedPreferencesTools.getsaveLogininfo(this),
                LoginSuccessInfo.class);
        // When the serialized details bean is present, its id overrides the plain contractId
        // extra.
        detailsBean = (ContractListDetailsBean) getIntent().getSerializableExtra("ContractListDetailsBean");
        contractId = getIntent().getStringExtra("contractId");
        if (detailsBean != null)
            contractId = detailsBean.getId();

        showType = getIntent().getIntExtra("showType", 0);
        if (showType == 0){
            auditAdviceLin.setVisibility(View.GONE);
            auditCommitLin.setVisibility(View.GONE);
        }
        getDetailInfo(contractId);
    }

    /**
     * 获取详细信息
     */
    public void getDetailInfo(final String contractId) {
        // Loads the detail record for contractId and hands it to showInfo on success.
        String url = BaseDataURL.getContractURL("getContractDetailInfo");
        String parm = "";
        JSONObject object = new JSONObject();
        try {
            String token = YqtSharedPreferencesTools.getToken(this);
            String userId = YqtSharedPreferencesTools.getUserId(this);
            // Only the token is encrypted; the user id and the contract id are sent in plain text
            // inside the JSON.
            object.put("token", AES.jiami(token));
            object.put("userId", userId);
            object.put("contractId", contractId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        parm = object.toString();
        // The whole JSON string is Base64-encoded, and that string is the only payload HttpSender
        // posts.
        String paramValue = Xmlread.getFromBASE64ByteEncode(parm);

        HttpSender sender = new HttpSender(url, "", paramValue, this,
                new OnHttpResListener() {
                    @Override
                    public void onSuccess(String result) {
                        // The reply is parsed twice: first as ContractBackData to read the code
                        // and message, then as ContractBackDataJs, whose data object is turned
                        // back into a string and parsed as ContractDetailInfoBean.
                        ContractBackData data = gsonUtil.getInstance().json2Bean(result, ContractBackData.class);
                        if (data.getCode().equals("0")){
                            ContractBackDataJs dataJs = gsonUtil.getInstance().json2Bean(result, ContractBackDataJs.class);
                            ContractDetailInfoBean infoBean = gsonUtil.getInstance().json2Bean(dataJs.getData().toString(), ContractDetailInfoBean.class);
                            showInfo(infoBean);
                        }else if (data.getCode().equals("9999")) {
                            getrelogin(ContractAuditActivity.this);
                        }else {
                            ToastTool.showToast(ContractAuditActivity.this,data.getMessage());
                        }
                    }

                    @Override
                    public void onFinished(String result) {
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
                    }
                }, false);
        sender.send(HttpMode.Update);
    }

    private void showInfo(ContractDetailInfoBean infoBean) {
        // Replaces the initial empty subscriber list with the list from the server.
        this.infoBean = infoBean.getBaseContractInfo();
        this.subscribers = infoBean.getYqtSubscriberList();

        showTopInfo(this.infoBean);
        subscriberAdapt = new ContractSignSubscriberAdapter(this,subscribers);
        auditSignerLv.setAdapter(subscriberAdapt);

    }

    /**
     * The title and the name rows both show getName.
     */
    private void showTopInfo(ContractBaseInfoBean infoBean) {
        contractSignTvTitle.setText(infoBean.getName());
        contractSignTvStarter.setText(infoBean.getOriginator());
        contractSignTvName.setText(infoBean.getName());
        contractSignTvType.setText(infoBean.getTypeName());
        contractSignTvNumber.setText(infoBean.getCode());
        contractSignTvTime.setText(infoBean.getCreateDate());

    }

    @OnClick({R.id.contract_sign_lin_back, R.id.audit_Variable_tv, R.id.audit_file_tv, R.id.audit_agree_btn, R.id.audit_refuse_btn})
    public void onViewClicked(View view) {
        // The advice text is read on every click, but only the agree and refuse branches use it.
        String advice = auditAdviceEdit.getText().toString().trim();
        Intent intent = new Intent();
        switch (view.getId()) {
            case R.id.contract_sign_lin_back:
                finish();
                break;
            case R.id.audit_Variable_tv:
                intent.setClass(this,ContractVariableActivity.class);
                intent.putExtra("contractId",contractId);
                intent.putExtra("ContractBaseInfoBean",infoBean);
                startActivity(intent);
                break;
            case R.id.audit_file_tv:
                // The view permission comes from the saved login info; downFileWithCheck then asks
                // for storage permission and runs downFile once it is granted.
                if (PermissionControlUtils.haveWatchPermission(loginSuccessInfo))
                    ContractAuditActivityPermissionsDispatcher.downFileWithCheck(this);
                else
                    ToastTool.showToast(this,"当前用户无查看权限");
                break;
            case R.id.audit_agree_btn:
                // Agree and refuse differ only in the audit result they send: "1" for agree, "2"
                // for refuse.
                if (PermissionControlUtils.haveApprovePermission(loginSuccessInfo))
                    toAudit(advice,"1");
                else
                    ToastTool.showToast(this,"当前用户无审核权限");
                break;
            case R.id.audit_refuse_btn:
                if (PermissionControlUtils.haveApprovePermission(loginSuccessInfo))
                    toAudit(advice,"2");
                else
                    ToastTool.showToast(this,"当前用户无审核权限");
                break;
            default:
                break;
        }
    }

    /**
     * 申请审核接口
     * @param reason 审核意见
     * @param result 审核结果，"1" 同意，"2" 拒绝
     */
    private void toAudit(String reason,String result) {
        // Posts the audit decision and the advice for contractId; the advice may be an empty
        // string.
        String url = BaseDataURL.getContractURL("auditContract");
        String parm = "";
        JSONObject object = new JSONObject();
        try {
            String token = YqtSharedPreferencesTools.getToken(this);
            String userId = YqtSharedPreferencesTools.getUserId(this);
            object.put("token", AES.jiami(token));
            object.put("userId", userId);
            object.put("contractId", contractId);
            object.put("auditResult", result);
            object.put("auditReason", reason);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        parm = object.toString();
        String paramValue = Xmlread.getFromBASE64ByteEncode(parm);

        HttpSender sender = new HttpSender(url, "", paramValue, this,
                new OnHttpResListener() {
                    @Override
                    public void onSuccess(String result) {
                        ContractBackData data = gsonUtil.getInstance().json2Bean(result, ContractBackData.class);
                        if (data.getCode().equals("0")){
                            ToastTool.showToast(ContractAuditActivity.this,"审核成功");
                            // On success the screen closes, returning to the caller.
                            finish();
                        }else if (data.getCode().equals("9999")) {
                            getrelogin(ContractAuditActivity.this);
                        }else {
                            ToastTool.showToast(ContractAuditActivity.this,data.getMessage());
                        }
                    }

                    @Override
                    public void onFinished(String result) {
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
                    }
                });
        sender.send(HttpMode.Update);

    }

    /**
     * Both storage permissions must be granted before the dispatcher calls this method.
     */
    @NeedsPermission({Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void downFile(){
        downloadContract(contractId);
    }

    public void downloadContract(final String contractId) {
        // Holds only the endpoint name; BaseDataURL.getContractURL turns it into the full URL
        // below.
        String url = "previewContractFile";
        String parm = "";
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
        parm = object.toString();
        String paramValue = Xmlread.getFromBASE64ByteEncode(parm);

        HttpSender sender = new HttpSender(BaseDataURL.getContractURL(url), "", paramValue, this,
                new OnHttpResListener() {
                    @Override
                    public void onSuccess(String result) {
                        ContractBackDataJs contractBackDataJs = gsonUtil.getInstance().json2Bean(result, ContractBackDataJs.class);

                        String message = contractBackDataJs.getMessage();
                        String code = contractBackDataJs.getCode();
                        // The data object is converted back to a string so that it can be parsed
                        // as a JSONObject with the fileName and pdf fields.
                        String data = String.valueOf(contractBackDataJs.getData());
                        if (code.equals("0")) {
                            try {
                                String fileName;

                                // Each download gets a new timestamped folder under yqt/pdf.
                                // Because this is a shared static, any later reader sees the
                                // folder of the most recent download.
                                Constants.CACHE_PDF = "yqt/pdf/"+ DateTool.getSystemTime();
                                JSONObject dataJson = new JSONObject(data);
                                String pdfDir = SdTool.getSDPath() + "/"+ Constants.CACHE_PDF;
                                // For example, if the server sends fileName "a", the file becomes
                                // <sd>/yqt/pdf/<time>/a.pdf.
                                fileName = pdfDir+"/"+ dataJson.getString("fileName") + ".pdf";
                                String pdf = dataJson.getString("pdf");
                                // The && short-circuits, so the Base64-decoded PDF is written only
                                // when the path resolves inside pdfDir. For example, a fileName of
                                // "../x" resolves to <sd>/yqt/pdf/x.pdf, the check returns false,
                                // and the failure toast is shown.
                                boolean yes = isInsideFolder(pdfDir, fileName) && FileUtil.writeFile(fileName, BaseTool.getFromBASE64Byte(pdf));
                                if (yes){
                                    // Opens the written file in the signing PDF viewer, passing
                                    // the contract id and mode 1.
                                    BaseTool.openAnySignPdfFile(ContractAuditActivity.this, fileName, null, null,contractId, 1,"");

                                }else {
                                    ToastTool.showToast(ContractAuditActivity.this,"pdf文档下载失败");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                ToastTool.showToast(ContractAuditActivity.this,"pdf文档下载失败");
                            }
                        } else if (code.equals("9999")) {
                            getrelogin(ContractAuditActivity.this);
                        } else {
                            ToastTool.showToast(ContractAuditActivity.this, message);
                        }
                    }

                    @Override
                    public void onFinished(String result) {
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                    }

                    @Override
                    public void onCancelled(CancelledException cex) {
                    }
                });
        sender.send(HttpMode.Update);
    }

    /**
     * Compares canonical paths, so ".." segments and symlinks are resolved first. The separator is
     * appended so that a sibling folder such as <dir>2 does not pass as <dir>. The folder itself
     * also fails, and any IOException yields false.
     */
    private static boolean isInsideFolder(String folder, String path) {
        try {
            String base = new File(folder).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Forwards the result to the dispatcher; without this, downFile would never run after the user
     * grants permission.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ContractAuditActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
