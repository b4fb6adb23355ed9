/*
 * Records a new gesture by asking for it twice and saves it only when both drawings match. The
 * first drawing of at least four cells is copied into choosePattern and moves step to STEP_3,
 * which shows it on the LockIndicator and clears the grid for re-entry. The second drawing sets
 * confirm and moves to STEP_4. That step either saves the pattern string and finishes with result
 * 0, or marks the mismatch and lets the user draw again against the same first pattern. updateView
 * is the only place that acts on step.
 */
package com.nordenor.sign.activity.lock;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.nordenor.sign.R;
import com.nordenor.sign.base.BaseActivity;
import azt.com.tools.ToastTool;
import com.nordenor.sign.tool.YqtSharedPreferencesTools;
import com.nordenor.sign.view.signatureLock.LockIndicator;
import com.nordenor.sign.view.signatureLock.LockPatternView;

import java.util.ArrayList;
import java.util.List;

public class LockSetupActivity extends BaseActivity implements LockPatternView.OnPatternListener{

	private final static String TAG = "LockSetupActivity";

	private static final int STEP_1 = 1; 
	private static final int STEP_2 = 2; 
	private static final int STEP_3 = 3; 
	private static final int STEP_4 = 4; 

	private LockPatternView lockPatternView;
	/**
	 * Maps grid row and column to the digits "1" to "9" in row order. initPreviewViews fills it
	 * before any pattern arrives.
	 */
	private String[][] mPreviewViews = new String[3][3];
	private LockIndicator mLockIndicator;
	private int step;
	private boolean confirm = false;
	private List<LockPatternView.Cell> choosePattern;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lock_signature_set_activity);
		initPreviewViews();
		step = 1;
		initView();
		updateView();
	}

	private void initView() {
		lockPatternView = findViewById(R.id.lock_pattern);
		mLockIndicator = findViewById(R.id.lock_indicator);
		lockPatternView.setOnPatternListener(this);
	}

	private void updateView() {
		switch (step) {
		case STEP_1:
			// STEP_1 resets everything. It is the step set in onCreate.
			choosePattern = null;
			confirm = false;
			lockPatternView.clearPattern();
			lockPatternView.enableInput();
			break;
		case STEP_2:
			lockPatternView.disableInput();
			break;
		case STEP_3:
			updatePreviewViews();
			new Handler().postDelayed(new clearStateRunnable(), 500);
			lockPatternView.enableInput();
			break;
		case STEP_4:
			if (confirm) {
				lockPatternView.disableInput();
				YqtSharedPreferencesTools.saveGesturesMd5(LockSetupActivity.this,LockPatternView.patternToString(choosePattern));
				ToastTool.showToast(LockSetupActivity.this,"设置手势成功");
				setResult(0); 
				finish();
			} else {
				// choosePattern is kept on a mismatch, so the next drawing is compared with the
				// first one again.
				lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
				lockPatternView.enableInput();
				ToastTool.showToast(LockSetupActivity.this, R.string.lockpattern_two_error);
				new Handler().postDelayed(new clearStateRunnable(), 1300);
			}
			break;
		default:
			break;
		}
	}

	private void updatePreviewViews() {
		if (lockPatternView == null)
			return;

		String str = "";
		for (LockPatternView.Cell cell : choosePattern) {
			// Each digit is prepended, so the string is in reverse drawing order. For example,
			// top-left, centre, bottom-right gives "951".
			str = mPreviewViews[cell.getRow()][cell.getColumn()] + str;
		}

		Log.i(TAG, "updatePreviewViews");
		mLockIndicator.setPath(str);
	}

	private void initPreviewViews() {
		mPreviewViews = new String[3][3];
		mPreviewViews[0][0] = "1";
		mPreviewViews[0][1] = "2";
		mPreviewViews[0][2] = "3";

		mPreviewViews[1][0] = "4";
		mPreviewViews[1][1] = "5";
		mPreviewViews[1][2] = "6";

		mPreviewViews[2][0] = "7";
		mPreviewViews[2][1] = "8";
		mPreviewViews[2][2] = "9";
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
		// Patterns under four cells are rejected without changing step or choosePattern, so this
		// works the same on the first and second drawing.
		if (pattern.size() < 4) {
			Toast.makeText(LockSetupActivity.this, R.string.lockpattern_recording_incorrect_too_short, Toast.LENGTH_LONG)
					.show();
			lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
			new Handler().postDelayed(new clearStateRunnable(), 1000);
			return;
		}

		if (choosePattern == null) {
			// A new list holding the first drawing; it becomes the reference the second drawing is
			// compared with.
			choosePattern = new ArrayList<LockPatternView.Cell>(pattern);
			step = STEP_3;
			updateView();
			return;
		}

		// List.equals needs the same cells in the same order.
		if (choosePattern.equals(pattern)) {
			confirm = true;
		} else {
			confirm = false;
		}
		step = STEP_4;
		updateView();

	}

	final class clearStateRunnable implements Runnable {

		public void run() {
			lockPatternView.clearPattern();
		}
	}

	
	
}
