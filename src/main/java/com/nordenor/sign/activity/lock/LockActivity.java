/*
 * Checks a drawn gesture against the pattern stored in preferences and acts on the result
 * according to the lockState extra. If no pattern is stored, onCreate closes the screen at once;
 * otherwise it parses the stored string into lockPattern. On a match, onPatternDetected branches
 * on lockState: "1" returns result 1, "2" clears the stored pattern and returns 111, "4" opens
 * LockSetupActivity, "3" just closes, and "5" copies and opens the file named in
 * BaseData.thirtpartyfilepath. The fifth wrong attempt clears the stored pattern and opens login,
 * except in state "2", where the screen only closes.
 */
package com.nordenor.sign.activity.lock;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nordenor.sign.R;
import com.nordenor.sign.activity.LoginYqtActivity;
import com.nordenor.sign.base.BaseActivity;
import com.nordenor.sign.base.BaseData;
import com.nordenor.sign.tool.BaseTool;
import com.nordenor.sign.tool.PDFFileTool;
import com.nordenor.sign.tool.SdTool;
import com.nordenor.sign.tool.YqtSharedPreferencesTools;
import com.nordenor.sign.view.signatureLock.LockPatternView;

import java.io.File;
import java.util.List;

public class LockActivity extends BaseActivity implements LockPatternView.OnPatternListener, View.OnClickListener{


	private final static String TAG = "LockActivity";

	private TextView forgetTv;
	private TextView lockHintText;
	private List<LockPatternView.Cell> lockPattern;
	private LockPatternView lockPatternView;

	private String lockState;
	private int lockNumber = 0;

	private RelativeLayout lock_back_relat;
	private RelativeLayout title_relat;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// This string is the one LockSetupActivity writes with patternToString. An empty value
		// means no gesture is set, so the screen closes before any layout is inflated.
		String md5 = YqtSharedPreferencesTools.getGesturesMd5(LockActivity.this);


		if(TextUtils.isEmpty(md5)){
			finish();
			return ;
		}else{
			lockPattern = LockPatternView.stringToPattern(md5);
		}
		setContentView(R.layout.lock_signature_activity);

		
			lockPatternView = findViewById(R.id.lock_pattern);
			lockPatternView.setOnPatternListener(this);

			lockHintText = findViewById(R.id.lock_password_hint);
			forgetTv = findBaseViewById(R.id.lock_forget_pw);
			forgetTv.setOnClickListener(this);

		initData();


	}

	private void initData(){
		Bundle bundle=getIntent().getExtras();
		// lockState is kept here for the back key; onPatternDetected reads it again from the
		// Intent.
		lockState=bundle.getString("lockState");
		lock_back_relat = findBaseViewById(R.id.lock_back);
		title_relat= findBaseViewById(R.id.lock_relat_title);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// States "4" and "2" close on back. Every other state, including a missing one, moves the
		// whole task to the background and leaves this screen in place.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(!TextUtils.isEmpty(lockState)&&lockState.equals("4")){
				finish();
			}else if(!TextUtils.isEmpty(lockState)&&lockState.equals("2")){
				finish();
			}else{
				moveTaskToBack(true);
			}

			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPatternStart() {
		Log.d(TAG, "onPatternStart");
	}

	@Override
	public void onPatternCleared() {
		Log.d(TAG, "onPatternCleared");
	}

	@Override
	public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
		Log.d(TAG, "onPatternCellAdded");
	}

	@Override
	public void onPatternDetected(List<LockPatternView.Cell> pattern) {
		Log.d(TAG, "onPatternDetected");
		Intent data = getIntent();
		Bundle bundle=data.getExtras();
		String indeximg = bundle.getString("lockState");
		// List.equals compares cells in order, so the same cells drawn in a different order do not
		// match.
		if (pattern.equals(lockPattern)) {
			if (data != null && data.hasExtra("lockState") ) {
				if(!TextUtils.isEmpty(indeximg)&&indeximg.equals("1")){
					setResult(1, new Intent());
					finish();
				}else if(!TextUtils.isEmpty(indeximg)&&indeximg.equals("2")){
					//清除手势密码
					YqtSharedPreferencesTools.saveGesturesMd5(LockActivity.this,"");
					setResult(111);
					finish();
				}else if(!TextUtils.isEmpty(indeximg)&&indeximg.equals("4")){//跳转进入重设为手势密码界面
					Intent intent = new Intent();
					intent.setClass(LockActivity.this, LockSetupActivity.class);
					startActivity(intent);
					finish();
				}else if (!TextUtils.isEmpty(indeximg)&&indeximg.equals("3")){
					//返回
					finish();

				}else if (!TextUtils.isEmpty(indeximg)&&indeximg.equals("5")){
					//第三方调起
					if (BaseData.thirtpartyfilepath==null){
						finish();
					}else {
						File file=new File(BaseData.thirtpartyfilepath);

						// For file /x/a.pdf and user id " 42", the copy goes to <SD
						// path>/yqt/localPDF/42/a.pdf.
						String localPath=SdTool.getSDPath() + "/yqt/localPDF/"+ YqtSharedPreferencesTools.getUserId(LockActivity.this).trim()+"/"+file.getName();
						boolean copied=PDFFileTool.writeFile(LockActivity.this,BaseData.thirtpartyfilepath,localPath);
						// Only after a successful copy does the screen close, clear the static
						// path so it is not reopened, and open the copy with mode 4. If the copy
						// fails, the screen stays open.
						if (copied){
							finish();
							BaseData.thirtpartyfilepath=null;
							BaseTool.openAnySignPdfFile(LockActivity.this,localPath,null,null,null,4,null);
						}

					}


				}
			}
		} else {
			// Failures are counted per activity instance. The fifth failure makes lockNumber 5,
			// which is greater than 4. After the first failure the hint shows 5 - 1 = 4 tries
			// left.
			lockNumber++;
			if (lockNumber > 4) {
				if(!TextUtils.isEmpty(indeximg)&&indeximg.equals("2")){
					finish();
				}else {
					YqtSharedPreferencesTools.saveGesturesMd5(LockActivity.this,"");
					//转到登录页面
					Intent in = new Intent();
					in.setClass(LockActivity.this, LoginYqtActivity.class);
					// With FLAG_ACTIVITY_CLEAR_TOP, an existing login activity in the task is
					// brought forward and the activities above it are removed.
					in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(in);
				}


			} else {
				lockHintText.setText("密码错误，还可以再试" + (5 - lockNumber) + "次");
			}
			lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
			// The red wrong state shows for 500 ms before clearStateRunnable wipes the grid for
			// the next try.
			new Handler().postDelayed(new clearStateRunnable(), 500L);
		}
	}


	final class clearStateRunnable implements Runnable {

		public void run() {
			lockPatternView.clearPattern();
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.lock_back:
				finish();
				break;

			case R.id.lock_forget_pw:
				//清空手势密码
				YqtSharedPreferencesTools.saveGesturesMd5(LockActivity.this,"");

				 Intent out = new Intent();
				 out.setClass(LockActivity.this, LoginYqtActivity.class);
				 out.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				 startActivity(out);


				break;
		}
	}

}
