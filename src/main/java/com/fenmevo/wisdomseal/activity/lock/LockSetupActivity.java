/*
 * Records a new gesture password by asking for the same pattern twice and returns it, encrypted,
 * to the calling activity. onPatternDetected rejects patterns shorter than four cells, keeps the
 * first valid one, and compares the second with it. The step field chooses what advanceStep does:
 * 1 resets, 3 shows the first path and asks for confirmation, 4 returns the result or starts over.
 * On a match the pattern goes through the same text, Base64 and encrypt chain as the unlock screen
 * and is returned with RESULT_OK.
 */
package com.fenmevo.wisdomseal.activity.lock;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenmevo.wisdomseal.R;
import com.fenmevo.wisdomseal.activity.BaseActivity;
import com.fenmevo.wisdomseal.utils.AppLog;
import com.fenmevo.wisdomseal.utils.Base64Utils;
import com.fenmevo.wisdomseal.view.lock.LockIndicator;
import com.fenmevo.wisdomseal.view.lock.LockPatternView;
import com.ixreno.utils.ToastUtil;

import app.util.CryptoUtils;

import java.util.ArrayList;
import java.util.List;

public class LockSetupActivity extends BaseActivity implements LockPatternView.PatternListener, View.OnClickListener {
    private LockPatternView patternView;
    private LockIndicator indicator;
    /**
     * Set before every advanceStep call: 1 in onCreate and after a mismatch, 3 after the first
     * pattern, 4 after the second.
     */
    private int step;
    /**
     * Null while the first pattern is still to be drawn; onPatternDetected uses this to tell the
     * first drawing from the confirmation.
     */
    private List<LockPatternView.Cell> firstPattern;
    /**
     * Maps a cell's row and column to a digit label used only for the indicator path.
     */
    private String digits[][] = new String[3][3];
    private boolean confirmed = false;
    private RelativeLayout backButton;
    private TextView hintText;

    private void initDigitGrid() {
        digits = new String[3][3];
        digits[0][0] = "1";
        digits[0][1] = "2";
        digits[0][2] = "3";
        digits[1][0] = "4";
        digits[1][1] = "5";
        digits[1][2] = "6";
        digits[2][0] = "7";
        digits[2][1] = "8";
        digits[2][2] = "9";
    }

    private void bindViews() {
        patternView = findViewById(R.id.pattern_view);
        indicator = findViewById(R.id.indicator);
        backButton = findViewById(R.id.back_button);
        hintText = findViewById(R.id.hint_setup);
        backButton.setOnClickListener(LockSetupActivity.this);
        patternView.setOnPatternListener(LockSetupActivity.this);
    }

    private void showPathIndicator() {
        if (patternView == null) {
            return;
        }
        // Each digit is put in front of the string, so the path comes out reversed: cells (0,0),
        // (0,1), (1,1) give "521".
        String path = "";
        for (LockPatternView.Cell c : firstPattern) {
            path = digits[c.getRow()][c.getColumn()] + path;
        }
        AppLog.logDebug("str---> path updated");
        indicator.setPath(path);
    }

    private void advanceStep() {
        switch (step) {
            case 1:
                // Clears any earlier attempt and enables drawing; used once from onCreate.
                firstPattern = null;
                confirmed = false;
                patternView.clearPattern();
                patternView.enablePattern();
                break;
            case 2:
                patternView.disablePattern();
                break;
            case 3:
                showPathIndicator();
                hintText.setText("确认手势解锁密码");
                // The first pattern is cleared from the grid after 500 ms, while drawing is
                // enabled at once so the confirmation can be drawn.
                new Handler().postDelayed(new ResetPatternTask(), 500);
                patternView.enablePattern();
                break;
            case 4:
                if (confirmed) {
                    patternView.disablePattern();
                    // 将加密后的手势密码返回给调用方
                    //明文
                    String text = LockPatternView.cellsToString(firstPattern);
                    //base64
                    text = Base64Utils.encodeBase64Logged(text);
                    //加密
                    text = CryptoUtils.encryptString(text);
                    AppLog.logDebug("lockPs: generated");
                    Intent intent = new Intent();
                    // The caller reads "Flag" and the encrypted pattern under "data" from the
                    // result intent.
                    intent.putExtra("Flag", true);
                    intent.putExtra("data", text);
                    setResult(Activity.RESULT_OK, intent);
                    finish();

                } else {
                    // A mismatch shows the Wrong state, clears the indicator and sets step back to
                    // 1, so the next pattern is taken as a new first pattern.
                    patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                    patternView.disablePattern();
                    ToastUtil.show(this, getString(R.string.lock_not_equal));
                    indicator.setPath("");
                    // firstPattern is only cleared when ResetSetupTask runs 1300 ms later. The
                    // pattern view stays disabled until then.
                    step = 1;
                    hintText.setText("重新设置手势解锁密码");
                    new Handler().postDelayed(new ResetSetupTask(), 1300);
                }
                break;
        }
    }


    @Override
    public void onPatternCleared() {
        AppLog.logDebug("onPatternCleared");
    }

    @Override
    public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
        AppLog.logDebug("onPatternCellAdded");
    }

    @Override
    public void onPatternStart() {
        AppLog.logDebug("onPatternStart");

    }

    @Override
    public void onPatternDetected(List<LockPatternView.Cell> pattern) {
        AppLog.logDebug("onPatternDetected");
        // A pattern under four cells is shown as Wrong and cleared after 1000 ms; firstPattern is
        // not touched, so a short confirmation attempt keeps the first pattern.
        if (pattern.size() < 4) {//绘制的图形至少连接4个成员数
            Toast.makeText(this, R.string.connect_4_dots, Toast.LENGTH_LONG).show();
            patternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            new Handler().postDelayed(new ResetPatternTask(), 1000);
        } else {
            if (firstPattern == null) {
                // A copy is stored so the first pattern does not depend on the list object the
                // view passes in.
                firstPattern = new ArrayList<>(pattern);
                step = 3;
                advanceStep();
            } else {
                // List.equals compares element by element in order, so the same cells drawn in
                // another order do not match.
                confirmed = firstPattern.equals(pattern);
                step = 4;
                advanceStep();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_button:
                finish();
                break;
        }
    }

    /**
     * Clears only the drawing; firstPattern and the enabled state stay as they are.
     */
    final class ResetPatternTask implements Runnable {

        @Override
        public void run() {
            patternView.clearPattern();
        }
    }

    /**
     * Runs 1300 ms after a mismatch to discard the first pattern and enable the grid again.
     */
    final class ResetSetupTask implements Runnable {

        @Override
        public void run() {
            firstPattern = null;
            confirmed = false;
            patternView.clearPattern();
            patternView.enablePattern();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_setup);
        initDigitGrid();
        // Step must be 1 before advanceStep so the first call resets the state and enables
        // drawing.
        step = 1;
        bindViews();
        advanceStep();
    }


}
