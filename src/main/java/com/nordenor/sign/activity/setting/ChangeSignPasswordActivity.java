/*
 * Sets, changes or resets the signing password. initData uses the saved login info and the
 * findSignPs extra to choose a mode, stored in savetype and findSignPs. The extra set to true
 * means reset, haveSignPwd "0" means set, and haveSignPwd "1" means change; the mode also decides
 * whether the old-password row shows and which titles appear. onClick validates through checkInfo,
 * then sends a resetSignPwd, setSignPwd or modifySignPwd POST. A "1001" reply to a set or reset
 * calls getAuthInfo, which refreshes the saved login info and reruns initData.
 */
package com.nordenor.sign.activity.setting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nordenor.sign.R;
import com.nordenor.sign.activity.register.UnionPaycardActivity;
import com.nordenor.sign.base.BaseActivity;
import com.nordenor.sign.data.BackDate;
import com.fenmevo.sdk.bean.LoginSuccessInfo;
import com.nordenor.sign.tool.AES;
import com.nordenor.sign.tool.BtnClikTimeUtil;
import com.nordenor.sign.tool.HttpSender;
import com.nordenor.sign.tool.OnHttpResListener;
import azt.com.tools.ToastTool;
import com.nordenor.sign.tool.YqtSharedPreferencesTools;
import com.nordenor.sign.tool.gsonUtil;
import com.nordenor.sign.view.ClearEditText;

import org.ebookdroid.pdfdroid.analysis.Xmlread;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设置或修改签章密码
 *
 */
public class ChangeSignPasswordActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Row that holds the old-password input; it is hidden in set and reset modes, so the old field
	 * is only filled in change mode.
	 */
	private LinearLayout oldRelat;
	private ClearEditText oldeEdit;
	private ClearEditText newEdit, newTrueEdit;
	private Button saveBtn;
	private TextView forgetTv, newTv;
	/**
	 * Parsed from the login info JSON in preferences; its haveSignPwd value chooses between set
	 * and change mode.
	 */
	private LoginSuccessInfo loginSuccessInfo;
	/**
	 * true means set or reset, where no old password is needed, and false means change. It is
	 * assigned only inside initData's branches.
	 */
	private Boolean savetype;
	// 是否是找回签章密码
	private boolean findSignPs = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_sign_password_activity);
		// initView has to run first because initData changes oldRelat and newTv.
		initView();
		initData();
	}

	private void initData() {
		String userInfo = YqtSharedPreferencesTools
				.getsaveLogininfo(ChangeSignPasswordActivity.this);
		loginSuccessInfo = gsonUtil.getInstance().json2Bean(userInfo,
				LoginSuccessInfo.class);
		// 判断是不是找回签章密码
		findSignPs = getIntent().getBooleanExtra("findSignPs", false);
		// The extra takes precedence over haveSignPwd: with findSignPs true and haveSignPwd "1",
		// the set layout still shows and the save path is reset.
		if (findSignPs) {
			savetype = true;
			oldRelat.setVisibility(View.GONE);
			initTitleIcon("设置签章密码", R.drawable.yqt_back_arrow, 0);
			initTitleText("", "");
			newTv.setText("设置密码");
		} else {
			// 是否设置过签章密码(0:没有预留1:已预留)
			if (loginSuccessInfo.getHaveSignPwd().equals("0")) {
				savetype = true;
				oldRelat.setVisibility(View.GONE);
				initTitleIcon("设置签章密码", R.drawable.yqt_back_arrow, 0);
				initTitleText("", "");
				newTv.setText("设置密码");
			} else if (loginSuccessInfo.getHaveSignPwd().equals("1")) {
				savetype = false;
				oldRelat.setVisibility(View.VISIBLE);
				initTitleIcon("修改签章密码", R.drawable.yqt_back_arrow, 0);
				initTitleText("", "");
				newTv.setText("新密码");
			}
		}

	}

	private void initView() {
		oldRelat = findBaseViewById(R.id.change_sign_Relat_ps_old);
		oldeEdit = findBaseViewById(R.id.change_sign_ps_old);
		newEdit = findBaseViewById(R.id.change_sign_ps_new);
		newTrueEdit = findBaseViewById(R.id.change_sign_ps_new_true);
		saveBtn = findBaseViewById(R.id.change_password_sign_button_save);
		newTv = findBaseViewById(R.id.change_sign_tv_ps_new);
		forgetTv = findBaseViewById(R.id.change_password_sign_forget_tv);
		saveBtn.setOnClickListener(this);
		forgetTv.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.change_password_sign_button_save:
			// 防止重复点击
			if (BtnClikTimeUtil.isFastClick()) {
				// checkInfo reads the fields itself; the mode passed in only decides whether an
				// empty old password is an error.
				Boolean check = checkInfo(savetype);
				if (check) {
					// Both set paths send the trimmed confirmation field, which checkInfo has just
					// shown to equal the new field.
					if (savetype) {
						// 设置密码(找回签章密码时重置密码)
						if (findSignPs) {
							commitResetPw(newTrueEdit.getText().toString()
									.trim());
						} else {
							commitSetInfo(newTrueEdit.getText().toString()
									.trim());
						}
					} else {
						// 修改密码
						commitChangeInfo(oldeEdit.getText().toString().trim(),
								newTrueEdit.getText().toString().trim());
					}

				}
			}

			break;
		case R.id.change_password_sign_forget_tv:
			// 忘记签章密码：与 ChangeSignPasswordJudgeActivity 相同，经银联卡（或人脸）认证后重设
			Intent intent = new Intent();
			intent.setClass(ChangeSignPasswordActivity.this, UnionPaycardActivity.class);
			intent.putExtra("findSignPs", true);
			startActivity(intent);
			// Finishing here takes this screen off the stack before the card flow starts.
			finish();
			break;
		}
	}

	/**
	 * 修改密码(设置框)
	 * 
	 * @param oldPsSi
	 * @param newPsSi
	 */
	private void commitChangeInfo(final String oldPsSi, final String newPsSi) {

		JSONObject json = new JSONObject();
		JSONObject req = new JSONObject();

		try {
			String token = YqtSharedPreferencesTools
					.getToken(ChangeSignPasswordActivity.this);
			String userId = YqtSharedPreferencesTools
					.getUserId(ChangeSignPasswordActivity.this);
			json.put("token", AES.jiami(token));
			json.put("method", "modifySignPwd");
			json.put("userId", userId);

			// Both old and new signing passwords go through AES.jiami, and unlike the
			// login-password request, no loginName is put in req.
			req.put("signPwd", AES.jiami(oldPsSi));
			req.put("newSignPwd", AES.jiami(newPsSi));

			json.put("req", req);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpSender httpSender = new HttpSender("https://sign-service.example/Mobile/callingInterface", "修改签章密码",
				Xmlread.getFromBASE64ByteEncode(json.toString()),
				ChangeSignPasswordActivity.this, new OnHttpResListener() {

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						Toast.makeText(ChangeSignPasswordActivity.this,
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
						date.getData().toString();

						// On success this screen just closes; unlike set and reset, no getLogin
						// call follows.
						if ("0000".equals(statues)) {
							Toast.makeText(ChangeSignPasswordActivity.this,
									"签章密码修改成功", Toast.LENGTH_SHORT).show();
							finish();
						} else if ("9999".equals(statues)) {
							getrelogin(ChangeSignPasswordActivity.this);
						} else {
							Toast.makeText(ChangeSignPasswordActivity.this,
									msg.toString(), Toast.LENGTH_SHORT).show();
						}
					}
				});
		httpSender.send(HttpSender.HttpMode.Post);

	}

	/**
	 * 修改密码(设置框)(设置签章密码)
	 * 
	 * @param Pwd
	 */
	private void commitSetInfo(final String Pwd) {
		JSONObject json = new JSONObject();
		JSONObject req = new JSONObject();

		try {
			String token = YqtSharedPreferencesTools
					.getToken(ChangeSignPasswordActivity.this);
			String userId = YqtSharedPreferencesTools
					.getUserId(ChangeSignPasswordActivity.this);
			json.put("token", AES.jiami(token));
			json.put("method", "setSignPwd");
			json.put("userId", userId);

			// A set sends only signPwd, with no old password.
			req.put("signPwd", AES.jiami(Pwd));

			json.put("req", req);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpSender httpSender = new HttpSender("https://sign-service.example/Mobile/callingInterface", "修改签章密码",
				Xmlread.getFromBASE64ByteEncode(json.toString()),
				ChangeSignPasswordActivity.this, new OnHttpResListener() {

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						Toast.makeText(ChangeSignPasswordActivity.this,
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
						date.getData().toString();

						if ("0000".equals(statues)) {
							Toast.makeText(ChangeSignPasswordActivity.this,
									"签章密码设置成功", Toast.LENGTH_SHORT).show();
							// After a successful set, getLogin is called with null as its second
							// argument.
							getLogin(ChangeSignPasswordActivity.this,null);
						} else if ("1001".equals(statues)) {
							Toast.makeText(ChangeSignPasswordActivity.this, msg,
									Toast.LENGTH_SHORT).show();
							getAuthInfo();
						} else if ("9999".equals(statues)) {
							getrelogin(ChangeSignPasswordActivity.this);
						} else {
							Toast.makeText(ChangeSignPasswordActivity.this,
									msg, Toast.LENGTH_SHORT).show();
						}
					}

				});
		httpSender.send(HttpSender.HttpMode.Post);

	}

	/**
	 * 重置密码(找回签章密码)
	 * 
	 * @param Pwd
	 */
	private void commitResetPw(final String Pwd) {
		JSONObject json = new JSONObject();
		JSONObject req = new JSONObject();

		try {
			String token = YqtSharedPreferencesTools
					.getToken(ChangeSignPasswordActivity.this);
			String userId = YqtSharedPreferencesTools
					.getUserId(ChangeSignPasswordActivity.this);
			json.put("token", AES.jiami(token));
			json.put("method", "resetSignPwd");
			json.put("userId", userId);

			// A reset puts the password under newSignPwd rather than signPwd and sends no old
			// password.
			req.put("newSignPwd", AES.jiami(Pwd));

			json.put("req", req);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpSender httpSender = new HttpSender("https://sign-service.example/Mobile/callingInterface", "重置签章密码",
				Xmlread.getFromBASE64ByteEncode(json.toString()),
				ChangeSignPasswordActivity.this, new OnHttpResListener() {

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
						Toast.makeText(ChangeSignPasswordActivity.this,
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
						date.getData().toString();

						if ("0000".equals(statues)) {
							Toast.makeText(ChangeSignPasswordActivity.this,
									"签章密码重置成功", Toast.LENGTH_SHORT).show();
							getLogin(ChangeSignPasswordActivity.this,null);
						} else if ("1001".equals(statues)) {
							Toast.makeText(ChangeSignPasswordActivity.this, msg,
									Toast.LENGTH_SHORT).show();
							getAuthInfo();
						} else if ("9999".equals(statues)) {
							getrelogin(ChangeSignPasswordActivity.this);
						} else {
							Toast.makeText(ChangeSignPasswordActivity.this,
									msg, Toast.LENGTH_SHORT).show();
						}
					}

				});
		httpSender.send(HttpSender.HttpMode.Post);

	}

	/**
	 * 检测输入的签章密码
	 * 
	 * @return
	 */
	private Boolean checkInfo(Boolean saveType) {
		// Starts as true, and each failing check sets it to false with one toast. The old-password
		// test is separate, so in set or reset mode (saveType true) an empty old field passes.
		Boolean ok = true;

		String oldPsS = oldeEdit.getText().toString().trim();
		String newPsS = newEdit.getText().toString().trim();
		String newPsTrueS = newTrueEdit.getText().toString().trim();

		// 保存类型 true 设置，false 修改
		if (oldPsS.isEmpty() && !saveType) {
			ok = false;
			ToastTool.showToast(ChangeSignPasswordActivity.this, "原始密码不能为空");
		}
		if (ok) {
			if (newPsS.isEmpty()) {
				ok = false;
				ToastTool
						.showToast(ChangeSignPasswordActivity.this, "修改密码不能为空");
			} else if (newPsTrueS.isEmpty()) {
				ok = false;
				ToastTool
						.showToast(ChangeSignPasswordActivity.this, "确认密码不能为空");
			} else if (!newPsS.equals(newPsTrueS)) {
				ok = false;
				ToastTool.showToast(ChangeSignPasswordActivity.this,
						"设置密码与确认密码需一致");
			} else if (newPsS.length() != 6) {
				ok = false;
				ToastTool
						.showToast(ChangeSignPasswordActivity.this,
								"请设置6位纯数字签章密码");
			} else if (newPsS.equals(oldPsS)) {
				ok = false;
				ToastTool
						.showToast(ChangeSignPasswordActivity.this,
								"修改密码与原始密码一致");
			}

		}
		return ok;
	}
	/**
	 * Sends getUserAuditState with no req object. Errors and cancellations are ignored without any
	 * message.
	 */
	private void getAuthInfo() {
		JSONObject json = new JSONObject();
		try {
			String token = YqtSharedPreferencesTools
					.getToken(ChangeSignPasswordActivity.this);
			String userId = YqtSharedPreferencesTools
					.getUserId(ChangeSignPasswordActivity.this);
			json.put("token", AES.jiami(token));
			json.put("method", "getUserAuditState");
			json.put("userId", userId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpSender httpSender = new HttpSender("https://sign-service.example/Mobile/callingInterface", "我的界面",
				Xmlread.getFromBASE64ByteEncode(json.toString()),
				ChangeSignPasswordActivity.this, new OnHttpResListener() {

					@Override
					public void onError(Throwable ex, boolean isOnCallback) {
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
						String data = date.getData().toString();

						// The save must come before initData, because initData reads the login
						// info again from preferences rather than using the loginSuccessInfo set
						// just below; without the save the mode would not follow the new state.
						if (statues.equals("0000")) {
							YqtSharedPreferencesTools.saveLogininfo(
									ChangeSignPasswordActivity.this, data);
							loginSuccessInfo = gsonUtil.getInstance()
									.json2Bean(data, LoginSuccessInfo.class);
							initData();
						} else if (statues.equals("9999")) {
							getrelogin(ChangeSignPasswordActivity.this);
						} else {
							ToastTool.showToast(
									ChangeSignPasswordActivity.this, msg);
						}
					}
				});
		httpSender.send(HttpSender.HttpMode.Post);
	}
}
