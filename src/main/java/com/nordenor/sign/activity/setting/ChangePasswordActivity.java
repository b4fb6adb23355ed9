/*
 * Lets a signed-in user change the login password. onClick reads the three fields, hides the
 * keyboard and runs infoCheck, and changePWF posts a modifyPwd request only when infoCheck returns
 * true. On a "0000" reply the new password value is saved to preferences, the BaseData login
 * fields are reset, AppManager finishes all activities and the login screen opens. On "9999"
 * getrelogin is called, and any other status shows the server's message.
 */
package com.nordenor.sign.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Toast;

import com.nordenor.sign.R;
import com.nordenor.sign.activity.LoginYqtActivity;
import com.nordenor.sign.base.AppManager;
import com.nordenor.sign.base.BaseActivity;
import com.nordenor.sign.base.BaseData;
import com.nordenor.sign.data.BackDate;
import com.nordenor.sign.tool.AES;
import com.nordenor.sign.tool.BtnClikTimeUtil;
import com.nordenor.sign.tool.HttpSender;
import com.nordenor.sign.tool.OnHttpResListener;
import com.nordenor.sign.tool.StringUtil;
import azt.com.tools.ToastTool;
import com.nordenor.sign.tool.YqtSharedPreferencesTools;
import com.nordenor.sign.tool.gsonUtil;
import com.nordenor.sign.view.AlertDialogChangePassword;
import com.nordenor.sign.view.ClearEditText;

import org.ebookdroid.pdfdroid.analysis.Xmlread;
import org.json.JSONException;
import org.json.JSONObject;

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {

	private Button saveBtn;
	/**
	 * The current password, the new one and its confirmation, which infoCheck compares in that
	 * order.
	 */
	private ClearEditText oldPwEdit, newPwEdit, newPwTrueEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_password_activity);

		initTitleIcon("修改登录密码", R.drawable.yqt_back_arrow, 0);
		initTitleText("", "");
		initView();

	}

	private void initView() {
		saveBtn = findBaseViewById(R.id.change_password_button_save);
		oldPwEdit = findBaseViewById(R.id.change_password_edit_old);
		newPwEdit = findBaseViewById(R.id.change_password_edit_new);
		newPwTrueEdit = findBaseViewById(R.id.change_password_edit_new_true);
		saveBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.change_password_button_save:
			// The save runs only when BtnClikTimeUtil.isFastClick returns true; a tap it rejects
			// does nothing and shows no toast.
			if (BtnClikTimeUtil.isFastClick()) {

				// Values are trimmed before they are checked and sent, so leading or trailing
				// spaces never become part of a password.
				String oldPwd = oldPwEdit.getText().toString().trim();
				String newPwd = newPwEdit.getText().toString().trim();
				String confirmPwd = newPwTrueEdit.getText().toString().trim();

				// The keyboard is closed before validation, so any toast or dialog that follows
				// appears with the keyboard already hidden.
				InputMethodManager manager = ((InputMethodManager) getSystemService(
								INPUT_METHOD_SERVICE));
				manager.hideSoftInputFromWindow(v
						.getWindowToken(), 0);
				if (infoCheck(oldPwd, newPwd, confirmPwd)) {
					changePWF(oldPwd, newPwd);
				}

			}
			break;
		}

	}

	/**
	 * 修改登录密码的接口
	 * 
	 * @param oldPW
	 * @param newPWD
	 */
	private void changePWF(final String oldPW, final String newPWD) {
		// json is the outer envelope with token, method and userId, and req is the nested payload.
		// The token and both passwords go through AES.jiami, while userId is sent as is and is
		// also used as loginName.
		JSONObject json = new JSONObject();
		JSONObject req = new JSONObject();
		try {
			String token = YqtSharedPreferencesTools
					.getToken(ChangePasswordActivity.this);
			String userId = YqtSharedPreferencesTools
					.getUserId(ChangePasswordActivity.this);
			json.put("token", AES.jiami(token));
			json.put("method", "modifyPwd");
			json.put("userId", userId);

			req.put("loginName", userId);
			req.put("password", AES.jiami(oldPW));
			req.put("newPassword", AES.jiami(newPWD));

			json.put("req", req);

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The whole JSON text goes through Xmlread.getFromBASE64ByteEncode and becomes the POST
		// body; the second argument is the label handed to HttpSender.
		HttpSender httpSender = new HttpSender("https://sign-service.example/Mobile/callingInterface", "修改密码",
				Xmlread.getFromBASE64ByteEncode(json.toString()),
				ChangePasswordActivity.this, new OnHttpResListener() {

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						// Network failures show the raw exception text in a short toast, and the
						// user stays on this screen.
						Toast.makeText(ChangePasswordActivity.this,
								"onError-->" + ex.toString(),
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onFinished(String name) {
					}

					@Override
					public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
					}

					@Override
					public void onSuccess(String result) {
						BackDate date = gsonUtil.getInstance().json2Bean(result, BackDate.class);
						String msg = date.getMsg();
						String statues = date.getStatus();

						if ("0000".equals(statues)) {
							// The new password is stored in the same AES.jiami form that was sent
							// to the server.
							YqtSharedPreferencesTools.saveLoginpwdinfo(
									ChangePasswordActivity.this, AES
											.jiami(newPWD));
							Toast.makeText(ChangePasswordActivity.this, "密码修改成功",
									Toast.LENGTH_SHORT).show();
							Intent i = new Intent(ChangePasswordActivity.this,
									LoginYqtActivity.class);
							// Login state is reset first, then the login screen starts, then
							// AppManager.finishAllActivity is called and this screen finishes
							// itself as well.
							i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							BaseData.isLogin = false;
							BaseData.thirtpartyfilepath = null;
							startActivity(i);
							AppManager.getAppManager().finishAllActivity();
							finish();
						} else if ("9999".equals(statues)) {
							getrelogin(ChangePasswordActivity.this);
						} else {
							Toast.makeText(ChangePasswordActivity.this,
									msg.toString(), Toast.LENGTH_SHORT).show();
						}
					}

				});
		httpSender.send(HttpSender.HttpMode.Post);
	}

	/**
	 * 对话框上的对输入的信息进行检测
	 * 
	 * @param old
	 * @param newPs
	 * @param trueNew
	 * @return
	 */
	private Boolean infoCheck(String old, String newPs, String trueNew) {
		// Checks run in a fixed order and only the first failure is reported. The length test
		// looks at the confirmation, so new "abcdefgh1" with confirmation "abc" gets the 8-20
		// length toast, not the mismatch dialog.
		Boolean isRegsiterSuccess = false;

		if (TextUtils.isEmpty(old)) {

			ToastTool.showToast(ChangePasswordActivity.this, "旧密码不能为空");

		} else if (TextUtils.isEmpty(newPs)) {

			ToastTool.showToast(ChangePasswordActivity.this, "新密码不能为空");

		} else if (TextUtils.isEmpty(trueNew)) {

			ToastTool.showToast(ChangePasswordActivity.this, "确认不能为空");

		} else if ((trueNew.length()) < 8
				|| (trueNew.length()) > 20) {
			ToastTool.showToast(ChangePasswordActivity.this,
					"密码长度为8-20位");

		} else if (!newPs.equals(trueNew)) {

			// A mismatch is the one failure shown as a dialog instead of a toast.
			AlertDialogChangePassword.showPwDiffDialog(this);// 弹出信息提示确认框
		} else if (old.equals(trueNew)) {
			ToastTool.showToast(ChangePasswordActivity.this,
					"修改密码与原始密码一致");
		} else if (!StringUtil.psSetOk(trueNew) ) {
			ToastTool.showToastLong(ChangePasswordActivity.this,"您输入的密码格式不正确，请输入8-20位密码，由大小写字母，数字，特殊字符以上4种类型中任意的三个组合");
		}else {
			isRegsiterSuccess = true;// 监测完成
		}
		return isRegsiterSuccess;
	}
}
