/*
 * Collects a new password twice and sends it to the accounts service, either to create a personal
 * account or to reset an existing one. The "type" extra decides the mode: "1" means registration
 * and also reads "name", "2" means reset, and both read "phone". A click hides the keyboard, runs
 * infoCheck, then calls goRegist or goRerieve. Each of those builds a {"method", "req"} JSON
 * request and POSTs it through HttpSender; a "0000" status shows a success dialog, and any other
 * status shows the server's msg.
 */
package com.nordenor.sign.activity.register;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.nordenor.sign.R;
import com.nordenor.sign.base.BaseActivity;
import com.nordenor.sign.tool.AES;
import com.nordenor.sign.tool.HttpSender;
import com.nordenor.sign.tool.OnHttpResListener;
import com.nordenor.sign.tool.StringUtil;
import azt.com.tools.ToastTool;
import com.nordenor.sign.view.AlertDialogChangePassword;
import com.nordenor.sign.view.ClearEditText;
import com.nordenor.sign.yqtinterface.OnMultiClickListener;

import org.ebookdroid.pdfdroid.analysis.Xmlread;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 个人注册（密码设置）
 */

public class RegisterNextActivity extends BaseActivity {
	//密码
	private ClearEditText register_text_password;
	//确认密码
	private ClearEditText register_next_true_password;
	//注册
	private Button registerBtn;
	//类型
	private  String type;
	//手机号码
	private String personPhone;
	//真实姓名
	private String personName;




	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.yqt_register_next_activity);
		initview();
	}

	/**
	 * The extras are read before the title is set because the mode string picks the title and
	 * button text. With a type other than "1" or "2" the layout's defaults stay, and a click does
	 * nothing after validation.
	 */
	private void initview() {
		registerBtn = findBaseViewById(R.id.register_next_btn);
		//接收数据
		Intent intent = getIntent();
		type = intent.getStringExtra("type");
		personPhone = intent.getStringExtra("phone");
		// personName is only read in registration mode and stays null in reset mode, which holds
		// up because goRegist is reached only when type is "1".
		if("1".equals(type)){
			initTitleIcon("密码设置",R.drawable.yqt_back_arrow,0);
			initTitleText("","");
			//真实姓名
			personName = intent.getStringExtra("name");
			registerBtn.setText("注册");
		}else if("2".equals(type)){
			initTitleIcon("重置密码",R.drawable.yqt_back_arrow,0);
			initTitleText("","");
			registerBtn.setText("提交");
		}



		register_next_true_password = findBaseViewById(R.id.register_next_true_password);
		register_text_password = findBaseViewById(R.id.register_text_password);
		registerBtn.setOnClickListener(new OnMultiClickListener() {
			@Override
			public void onMultiClick(View v) {
				//隐藏键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

				if (infoCheck()) {
					if ("1".equals(type)){//注册
						// Only the first field is sent, trimmed; infoCheck has already required
						// both fields to be identical.
						goRegist(register_text_password.getText().toString().trim());
					}else if ("2".equals(type)){//找回密码
						goRerieve(register_text_password.getText().toString().trim());
					}
				}
			}
		});

	}

	/**
	 * [提交信息检查]
	 * @return
	 */
	public Boolean infoCheck() {
		// Checks run in a fixed order and only the first failure is reported, usually with focus
		// moved to the field at fault. Length is measured on the confirm field only, and equality
		// is tested right after. For example, "abc" in both fields stops at the length toast,
		// while "abcdefgh" against "abcdefgi" passes the length check and gets the mismatch
		// dialog. The character-mix rule is left to StringUtil.psSetOk.
		Boolean isCheck = false;
		if (TextUtils.isEmpty(register_text_password.getText().toString())) {
			ToastTool.showToast(RegisterNextActivity.this,
					"密码不能为空");
			register_text_password.requestFocus();
		} else if (TextUtils.isEmpty(register_next_true_password.getText().toString())){
			ToastTool.showToast(RegisterNextActivity.this,
					"请填写确认密码");
			register_next_true_password.requestFocus();
		} else if (register_next_true_password.getText().length() < 8 ||register_next_true_password.getText().length()>20){
			//密码的长度
			ToastTool.showToast(RegisterNextActivity.this,
					"密码长度为8位-20位");
			register_next_true_password.requestFocus();
		}else if(!register_text_password.getText().toString()
				.equals(register_next_true_password.getText().toString())){
			// A mismatch shows a dialog rather than a toast and does not move focus.
			AlertDialogChangePassword.showPwDiffDialog(RegisterNextActivity.this);
		}
		else if (!StringUtil
				.psSetOk(register_next_true_password.getText().toString())) {
			ToastTool
					.showToastLong(
							RegisterNextActivity.this,
							"您输入的密码格式不正确，请输入8-20位密码，由大小写字母，数字，特殊字符以上4种类型中任意的三个组合");

		} else {
			isCheck = true;
		}
		return isCheck;
	}
	/**
	 * [注册]
	 */
	private void goRegist(String pw)
	{
		//最外层json
		JSONObject outerJson = new JSONObject();
		//内层json
		JSONObject innerJson = new JSONObject();
		String url = "https://accounts.service.example/Mobile/callingInterface";
		try{
			// loginName and name each go through Xmlread.getFromBASE64ByteEncode, the password
			// goes through AES.jiami instead, and userType is fixed at "3".
			outerJson.put("method","register");

			innerJson.put("loginName", Xmlread.getFromBASE64ByteEncode(personPhone));
			innerJson.put("password", AES.jiami(pw));
			innerJson.put("userType","3");
			innerJson.put("name",Xmlread.getFromBASE64ByteEncode(personName));


			outerJson.put("req",innerJson);
		} catch (JSONException e) {
			// If building the JSON fails, the trace is printed and the request is still sent with
			// whatever was put so far.
			e.printStackTrace();
		}
		// The whole outer JSON string is passed through the same Xmlread helper again, and the
		// result becomes the POST body.
		HttpSender httpSender = new HttpSender(url,
				"注册下一步", Xmlread.getFromBASE64ByteEncode(outerJson.toString()),this,new OnHttpResListener() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject jsonRes = new JSONObject(result);
					String webStatus = jsonRes.getString("status");
					// Only "0000" counts as success; any other status shows the server's msg text.
					if(webStatus.equals("0000")){
						AlertDialogChangePassword.showSuccessDialog(RegisterNextActivity.this,"恭喜您注册成功");
					}else {
						ToastTool.showToast(RegisterNextActivity.this,jsonRes.getString("msg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ToastTool.showToast(RegisterNextActivity.this,"服务器返回数据异常，请稍后重试");

				}

			}

			// Network errors, cancellation and completion are given no handling here, so the user
			// sees no message for them.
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
		httpSender.send(HttpSender.HttpMode.Post);
	}

	/**
	 * [重置密码]
	 */
	private void goRerieve(String pw)
	{
		//最外层json
		JSONObject outerJson = new JSONObject();
		//内层json
		JSONObject innerJson = new JSONObject();
		String url = "https://accounts.service.example/Mobile/callingInterface";
		try{
			// Reset differs from registration: the method is retrievePwd, there is no name or
			// userType, and a reply that cannot be parsed is only logged, without the toast
			// goRegist shows.
			outerJson.put("method","retrievePwd");
			innerJson.put("loginName",Xmlread.getFromBASE64ByteEncode(personPhone));
			innerJson.put("password", AES.jiami(pw));
			outerJson.put("req",innerJson);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		HttpSender httpSender = new HttpSender(url,
				"注册", Xmlread.getFromBASE64ByteEncode(outerJson.toString()),this,new OnHttpResListener() {
			@Override
			public void onSuccess(String result) {
				try {
					JSONObject jsonRes = new JSONObject(result);
					String webStatus = jsonRes.getString("status");
					if(webStatus.equals("0000")){
						AlertDialogChangePassword.showSuccessDialog(RegisterNextActivity.this,"恭喜您密码修改成功");
					}else {
						ToastTool.showToast(RegisterNextActivity.this,jsonRes.getString("msg"));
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
		httpSender.send(HttpSender.HttpMode.Post);
	}
	@Override
	protected void onStop() {
		super.onStop();
		stopTime(true);
	}
}
