/*
 * Hosts a pen-drawing signature screen. The user draws on a NewDrawPenView, picks one of six pen
 * colours and a pen size, and on completion the drawing is trimmed, PNG-encoded on a worker thread
 * and returned to the caller as a byte array. Pen size and colour index persist in the
 * "preferenceTest" shared preferences, so onCreate must obtain mPre before initView reads them.
 * initView wires listeners and restores settings, and initData builds the waiting dialog and the
 * two slide animations. myHandler carries the encoded bytes back to the main thread, where the
 * activity sets result code 5 and finishes.
 */
package com.fenmevo.signature;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenmevo.signature.views.pen.NewDrawPenView;
import com.nordenor.autolayout.config.AutoLayoutConifg;
import com.nordenor.sign.R;
import com.nordenor.sign.base.BaseActivity;
import azt.com.tools.ToastTool;
import com.nordenor.sign.view.WaitingDialog;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;

public class WritePenSignature extends BaseActivity implements View.OnClickListener {

	private ImageView backImgBtn;
	private ImageView completeImgBtn;
	private ImageView cleanImgBtn;
	private NewDrawPenView mSignaturePad;
	private RelativeLayout functionRelative;
	private RelativeLayout showLin;
	private Button functionShowBtn;

	private TranslateAnimation mShowAction, mHiddenAction;
	/**
	 * True while the function bar is shown; both toggle targets in onClick flip it together with
	 * the bar's visibility.
	 */
	private Boolean showBool = true;

	private Dialog loadDialog;

	private TextView textSize;
	private SeekBar textSizeSeekbar;
	/**
	 * Pen size from 1 upward; the seek bar holds it one lower, so progress 0 means size 1.
	 */
	private int paintSize;
	/**
	 * Index 1 to 6 of the selected swatch, as passed to changeColorSmall.
	 */
	private int painColorFlag;

	/**
	 * Each colorN is a small swatch and colorN_big its bordered selected form; for the chosen
	 * index the big form replaces the small one, and every other pair shows only the small one.
	 */
	private View color1;
	private View color1_big;
	private View color2;
	private View color2_big;
	private View color3;
	private View color3_big;
	private View color4;
	private View color4_big;
	private View color5;
	private View color5_big;
	private View color6;
	private View color6_big;

	private static String DATASTORAGE_Preference_FILE_NAME = "preferenceTest"; //pref文件名字
	SharedPreferences mPre = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Configures the layout helper with a 1920 by 1080 design size before setContentView
		// inflates the layout.
		AutoLayoutConifg.getInstance().useDynamicDesignSize(1920, 1080).init(this);
		setContentView(R.layout.azt_writesignature_pen_activity);
		mPre = getSharedPreferences(DATASTORAGE_Preference_FILE_NAME,MODE_PRIVATE);
		initView();
		initData();

	}

	private void initView() {
		mSignaturePad = findBaseViewById(R.id.signature_pad);
		backImgBtn = findBaseViewById(R.id.signature_back);
		cleanImgBtn = findBaseViewById(R.id.signature_clear_button);
		completeImgBtn = findBaseViewById(R.id.signature_completeButton);
		functionShowBtn = findBaseViewById(R.id.signature_function_show_btn);
		showLin = findBaseViewById(R.id.signature_function_show_relat);
		functionRelative = findBaseViewById(R.id.signature_function_bar);

		textSize = findBaseViewById(R.id.signature_paint_size);
		textSizeSeekbar = findBaseViewById(R.id.signature_paint_size_seekbar);

		// 笔颜色
		color1 = findBaseViewById(R.id.signature_color_1);
		color2 = findBaseViewById(R.id.signature_color_2);
		color3 = findBaseViewById(R.id.signature_color_3);
		color4 = findBaseViewById(R.id.signature_color_4);
		color5 = findBaseViewById(R.id.signature_color_5);
		color6 = findBaseViewById(R.id.signature_color_6);

		// 选择后边框
		color1_big = findBaseViewById(R.id.signature_color_1_big);
		color2_big = findBaseViewById(R.id.signature_color_2_big);
		color3_big = findBaseViewById(R.id.signature_color_3_big);
		color4_big = findBaseViewById(R.id.signature_color_4_big);
		color5_big = findBaseViewById(R.id.signature_color_5_big);
		color6_big = findBaseViewById(R.id.signature_color_6_big);

		color1.setOnClickListener(this);
		color2.setOnClickListener(this);
		color3.setOnClickListener(this);
		color4.setOnClickListener(this);
		color5.setOnClickListener(this);
		color6.setOnClickListener(this);

		backImgBtn.setOnClickListener(this);
		cleanImgBtn.setOnClickListener(this);
		completeImgBtn.setOnClickListener(this);
		functionShowBtn.setOnClickListener(this);
		showLin.setOnClickListener(this);

		// Size defaults to 5 when nothing is saved, and progress is set to size minus one, so a
		// stored 5 gives progress 4. The listener is attached only afterwards, so this setProgress
		// does not push the size to the pad; initData does that.
		paintSize = mPre.getInt("WriteSignature_maxSize",5);
		textSize.setText(""+paintSize);
		textSizeSeekbar.setProgress(paintSize-1);
		textSizeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
										  boolean fromUser) {
				// Maps progress back to size (dragging to progress 9 gives size 10) and commits it
				// synchronously to preferences on every change.
				paintSize = progress+1;
				textSize.setText(""+paintSize);
				mPre.edit().putInt("WriteSignature_maxSize", paintSize).commit();//保存粗细设置
				mSignaturePad.setPenSize(paintSize);

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});
		// Restores the saved swatch, default 1. This also sets the pad colour and writes the index
		// back to preferences.
		painColorFlag = mPre.getInt("WriteSignature_painColorFlag", 1);
		changeColorSmall(painColorFlag);
	}

	private void initData() {
		loadDialog = new Dialog(this, R.style.loading_dialog);
		WaitingDialog.createCustomDialog(this, loadDialog);
		
		// Show slides the bar down from one own height above its place into its place over 500 ms;
		// hide does the reverse.
		mShowAction = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
		mShowAction.setDuration(500);
		mHiddenAction = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
				0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
				TranslateAnimation.RELATIVE_TO_SELF, -1.0f);
		mHiddenAction.setDuration(500);
		
		// Applies the restored size, since the seek bar listener was not yet attached when
		// initView set the progress.
		mSignaturePad.setPenSize(paintSize);
	}

	/**
	 * Created during construction on the main thread, so it is bound to the main looper and
	 * handleMessage can touch views and finish the activity.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only what 1 is handled; the worker thread in onClick sends that code with the PNG
			// bytes under "signatureBitmap".
			if(msg.what==1){
				byte[] chartImgByte = msg.getData().getByteArray("signatureBitmap");
				// Null bytes mean convertBitmap2Bytes got no bitmap; the dialog closes, the user
				// is prompted to sign, and the screen stays open.
				if (null == chartImgByte) {
					loadDialogcancel();
					ToastTool.showToast(WritePenSignature.this, "没有签名，请签名");
				}else{
					loadDialogcancel();
					Intent mIntent = new Intent();
					mIntent.putExtra("handWrittenData", chartImgByte);
					// The caller receives result code 5 with the PNG bytes under
					// "handWrittenData".
					setResult(5, mIntent);
					finish();
				}
			}
		}
	};

	/**
	 * Resets all six pairs first so an earlier selection never stays highlighted, then highlights
	 * the pair for num. A num outside 1 to 6 leaves no pair highlighted and the colour at the
	 * "#000000" default, yet num is still saved.
	 */
	private void changeColorSmall(int num){
		color1.setVisibility(View.VISIBLE);
		color2.setVisibility(View.VISIBLE);
		color3.setVisibility(View.VISIBLE);
		color4.setVisibility(View.VISIBLE);
		color5.setVisibility(View.VISIBLE);
		color6.setVisibility(View.VISIBLE);

		color1_big.setVisibility(View.GONE);
		color2_big.setVisibility(View.GONE);
		color3_big.setVisibility(View.GONE);
		color4_big.setVisibility(View.GONE);
		color5_big.setVisibility(View.GONE);
		color6_big.setVisibility(View.GONE);


		String mColor = "#000000";
		if(num == 1){
			color1.setVisibility(View.GONE);
			color1_big.setVisibility(View.VISIBLE);
			mColor = "#000000";
		}else if(num == 2){
			color2.setVisibility(View.GONE);
			color2_big.setVisibility(View.VISIBLE);
			mColor = "#fe0000";
		}else if(num == 3){
			color3.setVisibility(View.GONE);
			color3_big.setVisibility(View.VISIBLE);
			mColor = "#ff9900";
		}else if(num == 4){
			color4.setVisibility(View.GONE);
			color4_big.setVisibility(View.VISIBLE);
			mColor = "#66cc66";
		}else if(num == 5){
			color5.setVisibility(View.GONE);
			color5_big.setVisibility(View.VISIBLE);
			mColor = "#3366ff";
		}else if(num == 6){
			color6.setVisibility(View.GONE);
			color6_big.setVisibility(View.VISIBLE);
			mColor = "#999999";
		}

		// Saving here covers both user clicks and the restore call in initView.
		mPre.edit().putInt("WriteSignature_painColorFlag", num).commit();
		mSignaturePad.setPenColor(Color.parseColor(mColor));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.signature_back:
				finish();
				break;
			case R.id.signature_clear_button:
				mSignaturePad.setCanvasCode(0);
				break;
			case R.id.signature_color_1:
				changeColorSmall(1);
				break;
			case R.id.signature_color_2:
				changeColorSmall(2);
				break;
			case R.id.signature_color_3:
				changeColorSmall(3);
				break;
			case R.id.signature_color_4:
				changeColorSmall(4);
				break;
			case R.id.signature_color_5:
				changeColorSmall(5);
				break;
			case R.id.signature_color_6:
				changeColorSmall(6);
				break;
			case R.id.signature_completeButton:
				// getHasDraw guards the export, so an untouched pad only gets a prompt, with no
				// dialog or thread.
				if(!mSignaturePad.getHasDraw()){
					ToastTool.showToast(WritePenSignature.this, "没有签名，请签名");
				}else{
					ToastTool.showToast(WritePenSignature.this, "手写签名制作中，请稍后...");
					loadDialog.show();
					// Trimming and encoding run off the main thread so the dialog can show; the
					// result goes back through myHandler because views may only be changed on the
					// main thread.
					new Thread() {
						@Override
						public void run() {
							// The bitmap from clearBlank(0) is what gets encoded; a null result
							// reaches the handler as null bytes.
							Bitmap chartBitmap = mSignaturePad.clearBlank(0);
							Message msg = myHandler.obtainMessage();
							Bundle data = new Bundle();
							msg.what = 1;
							data.putByteArray("signatureBitmap",convertBitmap2Bytes(chartBitmap));
							msg.setData(data);
							myHandler.sendMessage(msg);
						}
					}.start();

				}

				break;
			case R.id.signature_function_show_btn:
				// The button and its surrounding layout toggle the bar with the same steps.
				// INVISIBLE keeps the bar's layout space, so neighbouring views do not shift.
				if(showBool==true){
					functionShowBtn.setBackgroundResource(R.drawable.signature_down_btn);
					functionRelative.startAnimation(mHiddenAction);
					functionRelative.setVisibility(View.INVISIBLE);
					showBool=false;
				}else{
					functionShowBtn.setBackgroundResource(R.drawable.signature_upward_btn);
					functionRelative.startAnimation(mShowAction);
					functionRelative.setVisibility(View.VISIBLE);
					showBool=true;
				}

				break;
			case R.id.signature_function_show_relat:
				if(showBool==true){
					functionShowBtn.setBackgroundResource(R.drawable.signature_down_btn);
					functionRelative.startAnimation(mHiddenAction);
					functionRelative.setVisibility(View.INVISIBLE);
					showBool=false;
				}else{
					functionShowBtn.setBackgroundResource(R.drawable.signature_upward_btn);
					functionRelative.startAnimation(mShowAction);
					functionRelative.setVisibility(View.VISIBLE);
					showBool=true;
				}
				break;
		}
	}
	/**
	 * 将签名图片转换为PNG字节数组
	 *
	 * @param mSignBitmap
	 * @return 图片为空时返回null
	 */
	public static byte[] convertBitmap2Bytes(Bitmap mSignBitmap) {
		// Null in gives null out, which myHandler turns into the sign prompt.
		if (mSignBitmap == null) {
			return null;
		} else {
			int mSize = mSignBitmap.getWidth() * mSignBitmap.getHeight();
			ByteArrayOutputStream mByteArrayOutputStream = new ByteArrayOutputStream();
			// PNG is lossless, so the quality value 100 is ignored; the returned array holds the
			// whole encoded image.
			mSignBitmap.compress(Bitmap.CompressFormat.PNG, 100,
					mByteArrayOutputStream);
			BufferedOutputStream mBufferedOutputStream = new BufferedOutputStream(
					mByteArrayOutputStream, mSize);
			return mByteArrayOutputStream.toByteArray();
		}
	}

	/**
	 * Cancels only when the dialog exists and is showing, so both handler branches can call it
	 * without checking first.
	 */
	public void loadDialogcancel() {
		if (loadDialog != null) {
			if (loadDialog.isShowing()) {
				loadDialog.cancel();
			}
		}
	}
}
