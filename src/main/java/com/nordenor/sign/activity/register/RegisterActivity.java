/*
 * Runs a two-mode sign-up screen: a personal tab that registers by phone number plus SMS code, and
 * a company tab that registers by organisation name, e-mail and password. The field type selects
 * the mode; switchRegisterType sets it and swaps the visible form, and the commit button reads it
 * to pick a flow. Every server call builds a JSON object {"method": ..., "req": {...}}, passes its
 * string through Xmlread.getFromBASE64ByteEncode and posts it with HttpSender. Each later step
 * starts inside the previous call's onSuccess, so the steps form a fixed chain. Personal:
 * accountCheck, getVerifi, then on commit verifiCheck opens RegisterNextActivity. Company:
 * checkFind, checkorgname, accountCheck, goRegist.
 */
package com.nordenor.sign.activity.register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordenor.sign.R;
import com.nordenor.sign.base.BaseActivity;
import com.nordenor.sign.tool.AES;
import com.nordenor.sign.tool.HttpSender;
import com.nordenor.sign.tool.InfoCheckUtil;
import com.nordenor.sign.tool.OnHttpResListener;
import com.nordenor.sign.tool.StringUtil;
import azt.com.tools.ToastTool;
import com.nordenor.sign.tool.UpdateCountTime;
import com.nordenor.sign.view.AlertDialogChangePassword;
import com.nordenor.sign.view.ClearEditText;
import com.nordenor.sign.yqtinterface.OnMultiClickListener;

import org.ebookdroid.pdfdroid.analysis.Xmlread;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * Handles the back button, the two tabs, the get-code button and both agreement links in onClick;
 * the commit button has its own listener, set in initView.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout backBtn;
    /**
     * 标记选中:1为个人、2为企业
     */
    private int type = 1;
    /**
     * 个人按钮
     */
    private TextView humanselectBtn;
    /**
     * 企业按钮
     */
    private TextView orgselectBtn;

    /**
     * Tapping it starts the personal account check; after a successful SMS send it is handed to
     * UpdateCountTime.
     */
    private TextView getcodeBtn;

    private TextView agreementTv;
    private TextView privacyTv;

    private ImageView humanSelectLine;
    private ImageView orgSelectLine;

    private Button commitRegister;

    private LinearLayout humanInfoLin;

    private LinearLayout orgInfoLin;

    /**
     * The personal flow in this class reads only the name, phone and code fields; the org_ fields
     * are read by the company checks and by goRegist.
     */
    private ClearEditText register_name_edittext;
    private ClearEditText register_phone_edittext;
    private ClearEditText register_password_ture_edittext;
    private ClearEditText register_password_edittext;
    private ClearEditText register_code_edittext;
    private ClearEditText register_org_name_edittext;
    private ClearEditText register_org_email_edittext;
    private ClearEditText register_org_password_edittext;
    private ClearEditText register_org_password_true_edittext;
    /**
     * Set true when the company-name or company e-mail check answers "0003", and false when either
     * answers anything else or reports an error; accountCheck returns it, and nothing else reads
     * it.
     */
    boolean org_name_bool = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run before initData, because switchRegisterType uses the views that
        // initView looks up.
        setContentView(R.layout.yqt_register_activity);
        initView();
        initData();
    }

    private void initView() {
        backBtn = findBaseViewById(R.id.register_back);
        humanselectBtn = findBaseViewById(R.id.register_human_select);
        orgselectBtn = findBaseViewById(R.id.register_org_select);
        getcodeBtn = findBaseViewById(R.id.register_code_text_btn);
        agreementTv = findBaseViewById(R.id.register_agreement_tv);
        privacyTv = findBaseViewById(R.id.register_privacy_tv);
        humanSelectLine = findBaseViewById(R.id.register_human_select_line);
        orgSelectLine = findBaseViewById(R.id.register_org_select_line);
        humanInfoLin = findBaseViewById(R.id.register_human_info_lin);
        orgInfoLin = findBaseViewById(R.id.register_org_info_lin);
        commitRegister = findBaseViewById(R.id.register_btn);
        register_name_edittext = findBaseViewById(R.id.register_name_edittext);
        register_phone_edittext = findBaseViewById(R.id.register_phone_edittext);
        register_password_ture_edittext = findBaseViewById(R.id.register_password_ture_edittext);
        register_password_edittext = findBaseViewById(R.id.register_password_edittext);
        register_code_edittext = findBaseViewById(R.id.register_code_edittext);
        register_org_name_edittext = findBaseViewById(R.id.register_org_name_edittext);
        register_org_email_edittext = findBaseViewById(R.id.register_org_email_edittext);
        register_org_password_edittext = findBaseViewById(R.id.register_org_password_edittext);
        register_org_password_true_edittext = findBaseViewById(R.id.register_org_password_true_edittext);
        // These five views route to onClick below; the commit button instead gets an
        // OnMultiClickListener whose onMultiClick holds the submit logic.
        getcodeBtn.setOnClickListener(this);
        agreementTv.setOnClickListener(this);
        privacyTv.setOnClickListener(this);
        humanselectBtn.setOnClickListener(this);
        orgselectBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        commitRegister.setOnClickListener(new OnMultiClickListener() {
            @Override
            public void onMultiClick(View view) {
                // Hides the soft keyboard using the tapped button's window token before any
                // validation toast or dialog is shown.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                // type is 1 after switchRegisterType(1) and 2 after switchRegisterType(2); any
                // value other than 1 takes the company branch.
                if (type == 1) {
                    // 注册个人逻辑

                    String name = register_name_edittext.getText().toString().trim();
                    String phone = register_phone_edittext.getText().toString().trim();
                    String code = register_code_edittext.getText().toString().trim();

                    // infoPersonCheck only validates locally; verifiCheck then asks the server to
                    // confirm the SMS code before moving on to the next screen.
                    Boolean bl = infoPersonCheck(name, phone, code);
                    if (bl) {
                        verifiCheck(phone, code, name);
                    }
                } else {
                    // 注册企业逻辑
                    Boolean bl = checkFind();
                    // checkFind shows its own message and focuses the bad field, so a false result
                    // needs nothing more here; checkorgname starts the server-side chain for the
                    // company.
                    if (bl) {
                        checkorgname();
                    }

                }
            }
        });

    }

    private void initData() {
        // Starts on the personal tab, so the visible form matches the default type of 1.
        switchRegisterType(1);

    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {
            case R.id.register_back:
                finish();
                break;
            case R.id.register_human_select:
                switchRegisterType(1);
                break;
            case R.id.register_org_select:
                switchRegisterType(2);
                break;
            case R.id.register_code_text_btn:
                // 获取验证码
                String phone = register_phone_edittext.getText().toString().trim();
                // The number must be non-empty and pass InfoCheckUtil.isMobileNO before the
                // account check runs; the code is requested only after the server answers that
                // check.
                if (phone.isEmpty() || phone.equals("")) {
                    ToastTool.showToast(this, "手机号码不能为空");
                } else {
                    if (InfoCheckUtil.isMobileNO(phone)) {
                        // accountCheck captures the current type; with type 1, a "0003" reply
                        // leads on to getVerifi.
                        accountCheck(phone);
                    } else {
                        ToastTool.showToast(this, "手机号码有误");
                    }
                }

                break;
            //用户协议
            case R.id.register_agreement_tv:
                intent = new Intent();
                // The agreement link opens RegiserAgreement and the privacy link opens
                // AgreementActivity; neither call finishes this screen.
                intent.setClass(this, RegiserAgreement.class);
                startActivity(intent);
                break;
            //隐私协议
            case R.id.register_privacy_tv:
                intent = new Intent();
                intent.setClass(this, AgreementActivity.class);
                startActivity(intent);
                break;
        }
    }


    private String infoOrgCheck(String name, String phone, String code) {
        return null;

    }

	/**
	 * 校验验证码
	 *
	 * @param phone
	 * @param code
	 * @param name
	 */
    private void verifiCheck(final String phone, final String code, final String name) {
        // Sends {"method":"checkValideCode","req":{loginName, valideCode, codeType "1"}}. Only
        // loginName goes through Xmlread.getFromBASE64ByteEncode; the code and codeType are sent
        // as typed. For example, a code of 123456 gives a req holding the encoded phone, "123456"
        // and "1".
        JSONObject root = new JSONObject();
        JSONObject req = new JSONObject();
        try {
            root.put("method", "checkValideCode");
            req.put("loginName", Xmlread.getFromBASE64ByteEncode(phone));
            req.put("valideCode", code);
            req.put("codeType", "1");
            root.put("req", req);
            // The whole root string goes through Xmlread.getFromBASE64ByteEncode, so the server
            // receives that form rather than the raw JSON; "注册" is the label that every request in
            // this class passes to HttpSender.
            HttpSender sender = new HttpSender("https://uums.example/Mobile/callingInterface", "注册", Xmlread.getFromBASE64ByteEncode(root.toString()),
                    RegisterActivity.this, new OnHttpResListener() {

                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // Only status "0000" advances. RegisterNextActivity gets type "1" plus the
                        // unencoded name and phone, and this screen finishes so Back does not
                        // return to it. Any other status shows the server's msg.
                        if (jsonObject.get("status").equals("0000")) {
                            Intent intent = new Intent();
                            intent.setClass(RegisterActivity.this, RegisterNextActivity.class);
                            intent.putExtra("type", "1");
                            intent.putExtra("name", name);
                            intent.putExtra("phone", phone);
                            startActivity(intent);
                            finish();
                        } else {
                            ToastTool.showToast(RegisterActivity.this, jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        // A reply that is not JSON, or that lacks status or msg, lands here and
                        // shows the generic access-error toast.
                        e.printStackTrace();
                        ToastTool.showToast(RegisterActivity.this, "访问异常");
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
            });
            sender.send(HttpSender.HttpMode.Post);
        } catch (JSONException e) {
            e.printStackTrace();
            ToastTool.showToast(RegisterActivity.this, "访问异常");
        }
    }

	/**
	 * 获取验证码
	 *
	 * @param phone
	 */
    private void getVerifi(String phone) {
        // Requests the SMS with method "sendSMS" and codeType "1", the same codeType that
        // verifiCheck later sends with the code.
        JSONObject root = new JSONObject();
        JSONObject req = new JSONObject();
        try {
            root.put("method", "sendSMS");
            req.put("loginName", Xmlread.getFromBASE64ByteEncode(phone));
            req.put("codeType", "1");
            root.put("req", req);

            HttpSender sender = new HttpSender("https://uums.example/Mobile/callingInterface", "注册", Xmlread.getFromBASE64ByteEncode(root.toString()),
                    RegisterActivity.this, new OnHttpResListener() {

                @Override
                public void onSuccess(String result) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        // On "0000" it confirms the send and starts an UpdateCountTime bound to
                        // getcodeBtn; any other status shows the server's msg.
                        if (jsonObject.get("status").equals("0000")) {
                            ToastTool.showToast(RegisterActivity.this, "已发送验证码");
                            new UpdateCountTime(RegisterActivity.this,
                                    (TextView) getcodeBtn).startTime();
                        } else {
                            ToastTool.showToast(RegisterActivity.this, jsonObject.getString("msg"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ToastTool.showToast(RegisterActivity.this, "访问异常");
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
            });
            sender.send(HttpSender.HttpMode.Post);
        } catch (JSONException e) {
            ToastTool.showToast(RegisterActivity.this, "访问异常");
            e.printStackTrace();
        }
    }

    /**
     * Checks in a fixed order and reports only the first problem: empty name, empty phone, empty
     * code, then phone format. For example, an empty name together with a bad phone shows only the
     * empty-name toast. Only when all four checks pass does it return true.
     */
    private Boolean infoPersonCheck(String name, String phone, String code) {
        Boolean bl = false;
        if (TextUtils.isEmpty(name)) {
            ToastTool.showToast(this, "用户姓名不能为空");
        } else if (TextUtils.isEmpty(phone)) {
            ToastTool.showToast(this, "手机号码不能为空");
        } else if (TextUtils.isEmpty(code)) {
            ToastTool.showToast(this, "验证码不能为空");
        } else if (!InfoCheckUtil.isMobileNO(phone)) {
            ToastTool.showToast(this, "手机号码输入有误");
        } else {
            bl = true;
        }
        return bl;

    }

    // 判断输入的账号是否已存在：个人获取验证码，企业继续注册
    public boolean accountCheck(String account) {
        // Sends method "checkLoginName" with the encoded account. The account is the phone number
        // in the personal flow and the company e-mail, passed in by checkorgname, in the company
        // flow.
        JSONObject root = new JSONObject();
        JSONObject req = new JSONObject();
        final int checkType = type;
        final String checkedAccount = account;
        try {
            root.put("method", "checkLoginName");
            req.put("loginName", Xmlread.getFromBASE64ByteEncode(account));
            root.put("req", req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpSender sender = new HttpSender("https://uums.example/Mobile/callingInterface", "注册", Xmlread.getFromBASE64ByteEncode(root.toString()), RegisterActivity.this, new OnHttpResListener() {

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    // The branch is chosen by the value of type when the request was sent. The
                    // personal flow and the company flow share
                    // this method. For a person, status "0003" leads to the SMS request and "0002"
                    // shows that the phone is taken; any other status shows nothing.
                    if (checkType == 1) {
                        if (status.equals("0003")) {

                            // The SMS goes to the account that was checked.
                            getVerifi(checkedAccount);

                        } else if (status.equals("0002")) {
                            ToastTool.showToast(RegisterActivity.this, "手机号码已存在");

                        }

                    } else {
                        // For the company, "0003" lets registration go on to goRegist. Any other
                        // status sets the flag false, focuses the e-mail field and clears it, so
                        // the user has to retype the address.
                        if (status.equals("0003")) {
                            org_name_bool = true;
                            goRegist();

                        } else {
                            org_name_bool = false;
                            ToastTool.showToast(RegisterActivity.this, "企业邮箱已存在或不合要求");
                            register_org_email_edittext.requestFocus();
                            register_org_email_edittext.setText("");

                        }

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                org_name_bool = false;

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished(String result) {

            }
        });
        sender.send(HttpSender.HttpMode.Post);

        return org_name_bool;

    }

    /**
     * 切换注册的类型
     *
     * @param type
     */
    private void switchRegisterType(int type) {
        // Stores the mode before touching the views, so the commit listener sees the new type. The
        // selected tab gets register_line_color and a visible underline; the other tab gets
        // signature_paint_color_6 with its underline hidden. The commit text becomes "下一步" (next)
        // for personal or "注册" (register) for company.
        this.type = type;
        if (type == 1) {
            humanselectBtn.setTextColor(getResources().getColor(R.color.register_line_color));
            humanSelectLine.setVisibility(View.VISIBLE);
            orgselectBtn.setTextColor(getResources().getColor(R.color.signature_paint_color_6));
            orgSelectLine.setVisibility(View.GONE);
            humanInfoLin.setVisibility(View.VISIBLE);
            orgInfoLin.setVisibility(View.GONE);
            commitRegister.setText("下一步");
        } else {
            humanselectBtn.setTextColor(getResources().getColor(R.color.signature_paint_color_6));
            humanSelectLine.setVisibility(View.GONE);
            orgselectBtn.setTextColor(getResources().getColor(R.color.register_line_color));
            orgSelectLine.setVisibility(View.VISIBLE);
            humanInfoLin.setVisibility(View.GONE);
            orgInfoLin.setVisibility(View.VISIBLE);
            commitRegister.setText("注册");
        }
    }

    // 检查输入的企业名称
    private boolean checkorgname() {
        // First server step for the company: sends method "checkOfficeName" with the encoded,
        // untrimmed name field. On "0003" it goes on to accountCheck with the untrimmed e-mail
        // field; otherwise it shows that the name exists or is not acceptable.
        JSONObject root = new JSONObject();
        JSONObject req = new JSONObject();
        try {
            root.put("method", "checkOfficeName");
            req.put("officeName", Xmlread.getFromBASE64ByteEncode(register_org_name_edittext.getText().toString()));
            root.put("req", req);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpSender sender = new HttpSender("https://uums.example/Mobile/callingInterface", "注册", Xmlread.getFromBASE64ByteEncode(root.toString()), RegisterActivity.this, new OnHttpResListener() {

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getString throws when status is missing; the catch below only logs it, so
                    // org_name_bool keeps its previous value.
                    String status = jsonObject.getString("status");
                    if (status.equals("0003")) {
                        org_name_bool = true;
                        String org_emial = register_org_email_edittext.getText().toString();
                        accountCheck(org_emial);

                    } else {
                        org_name_bool = false;
                        ToastTool.showToast(RegisterActivity.this, "企业名称已存在或不合要求");

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                org_name_bool = false;

            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {

            }

            @Override
            public void onFinished(String result) {

            }
        });
        sender.send(HttpSender.HttpMode.Post);
        return false;

    }

    // 检查用户输入的企业信息是否合规
    private boolean checkFind() {
        // 检查企业名称
        if (TextUtils.isEmpty(register_org_name_edittext.getText().toString().trim())) {
            // Rules are tried in order, and only the first failure is reported, each focusing its
            // field: name, e-mail and password non-empty, password length, confirmation non-empty,
            // both trimmed passwords equal, then e-mail format.
            ToastTool.showToast(this, "企业名称不能为空");
            register_org_name_edittext.requestFocus();
        } else if (TextUtils.isEmpty(register_org_email_edittext.getText().toString().trim())) {
            ToastTool.showToast(this, "企业邮箱不能为空");
            register_org_email_edittext.requestFocus();
        } else if (TextUtils.isEmpty(register_org_password_edittext.getText().toString().trim())) {
            ToastTool.showToast(this, "密码设置不能为空");
            register_org_password_edittext.requestFocus();
        } else if (register_org_password_edittext.getText().toString().trim().length() < 6 || register_org_password_edittext.getText().toString().trim().length() > 20) {
            ToastTool.showToast(this, "密码长度为6-20位");
            register_org_password_edittext.requestFocus();
        } else if (TextUtils.isEmpty(register_org_password_true_edittext.getText().toString().trim())) {
            ToastTool.showToast(this, "请再次确认密码");
            register_org_password_true_edittext.requestFocus();
        } else if (!register_org_password_edittext.getText().toString().trim().equals(register_org_password_true_edittext.getText().toString().trim())) {
            // A mismatch shows a dialog from AlertDialogChangePassword instead of a toast.
            register_org_password_edittext.requestFocus();
            AlertDialogChangePassword.showPwDiffDialog(RegisterActivity.this);
        } else if (!InfoCheckUtil.emailValidation(register_org_email_edittext.getText().toString().trim())) {
            ToastTool.showToast(this, "企业邮箱格式不正确");
            register_org_email_edittext.requestFocus();
            register_org_email_edittext.setText("");
        } else if (!StringUtil.isNum(register_org_password_true_edittext.getText().toString()) && !StringUtil.isChar(register_org_password_true_edittext.getText().toString())) {
            return true;
        } else {
            ToastTool.showToastLong(RegisterActivity.this, "您输入的密码格式不正确，请输入8-20位密码，由大小写字母，数字，特殊字符以上4种类型中任意的三个组合");
        }

        return false;
    }

	/**
	 * 企业注册
	 */
    private void goRegist() {
        // Sends method "register" with the encoded e-mail as loginName, the password passed
        // through AES.jiami, userType "2" and the encoded, trimmed company name. The fields are
        // read again here, so whatever they hold when this step runs is what gets registered.
        JSONObject root = new JSONObject();
        JSONObject req = new JSONObject();
        try {
            root.put("method", "register");
            req.put("loginName", Xmlread.getFromBASE64ByteEncode(register_org_email_edittext.getText().toString()));
            req.put("password", AES.jiami(register_org_password_edittext.getText().toString()));
            req.put("userType", "2");
            req.put("name", Xmlread.getFromBASE64ByteEncode(register_org_name_edittext.getText().toString().trim()));
            root.put("req", req);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        HttpSender sender = new HttpSender("https://uums.example/Mobile/callingInterface", "注册", Xmlread.getFromBASE64ByteEncode(root.toString()), RegisterActivity.this, new OnHttpResListener() {

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String status = jsonObject.getString("status");
                    // msg is read before status is tested, so a reply without msg goes to the
                    // catch even when status is "0000".
                    String msg = jsonObject.getString("msg");

                    if (status.equals("0000")) {
                        // On "0000" a success dialog tells the user to activate the account from
                        // their mailbox; any other status shows the server's msg as a toast.
                        AlertDialogChangePassword.showSuccessDialog(RegisterActivity.this, "注册成功,请登录邮箱激活账号");
                    } else {
                        ToastTool.showToast(RegisterActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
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
        });
        sender.send(HttpSender.HttpMode.Post);

    }

    @Override
    protected void onStop() {
        super.onStop();
        // After the base onStop, calls the inherited stopTime(true).
        stopTime(true);
    }

}
