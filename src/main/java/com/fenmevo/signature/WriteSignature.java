/*
 * Hosts a signature screen built on SignaturePad. The user draws, picks one of six colours and a
 * stroke width, and on completion the pad's bitmap is PNG-encoded on a worker thread and returned
 * to the caller as a byte array with result code 5. The width is kept in the "preferenceTest"
 * preferences under "maxSize", a different key from the pen screen's, and the colour is not saved.
 * onCreate obtains mPre before initView reads the width. initData builds the dialog, the slide
 * animations and the pad widths, and myHandler brings the encoded bytes back to the main thread.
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

import com.fenmevo.signature.views.SignaturePad;
import com.nordenor.autolayout.config.AutoLayoutConifg;
import com.nordenor.sign.R;
import com.nordenor.sign.base.BaseActivity;
import azt.com.tools.ToastTool;
import com.nordenor.sign.view.WaitingDialog;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;

public class WriteSignature extends BaseActivity implements View.OnClickListener {

	private ImageView backImgBtn;
	private ImageView completeImgBtn;
	private ImageView cleanImgBtn;
	private SignaturePad mSignaturePad;
	private RelativeLayout functionRelative;
	private RelativeLayout functionShowBtnRelat;
	private Button functionShowBtn;

	private TranslateAnimation mShowAction, mHiddenAction;
	/**
	 * True while the function bar is visible; flipped in onClick on each toggle.
	 */
	private Boolean showBool = true;

	private Dialog loadDialog;

	private TextView textSize;
	private SeekBar textSizeSeekbar;
	/**
	 * Stroke width equal to the seek bar progress; it is used as the pad's maximum width, with a
	 * third of it as the minimum.
	 */
	private int paintSize;

	/**
	 * Small swatches and their bordered selected forms, paired by number; changeColorSmall picks
	 * which form of each pair shows.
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
		AutoLayoutConifg.getInstance().useDynamicDesignSize(1920, 1080).init(this);
		setContentView(R.layout.yqt_signature_activity);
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
		functionShowBtnRelat = findBaseViewById(R.id.signature_function_show_relat);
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
		functionShowBtnRelat.setOnClickListener(this);


		// Defaults to 5; unlike the pen screen, progress here equals the width with no offset. The
		// listener is attached after setProgress, so initData applies the widths to the pad.
		paintSize = mPre.getInt("maxSize",5);
		textSize.setText(""+paintSize);
		textSizeSeekbar.setProgress(paintSize);
		textSizeSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
										  boolean fromUser) {
				// Integer division sets the minimum: progress 7 gives min 2 and max 7, and
				// progress 2 gives min 0 and max 2. Each change is committed to preferences
				// synchronously.
				textSize.setText(""+progress);
				paintSize = progress;

				mPre.edit().putInt("maxSize", paintSize).commit();//保存粗细设置
				mSignaturePad.setMinWidth(paintSize / 3);
				mSignaturePad.setMaxWidth(paintSize);


			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});
	}

	private void initData() {
		loadDialog = new Dialog(this, R.style.loading_dialog);
		WaitingDialog.createCustomDialog(this, loadDialog);

		// Fetches the same preference file again; mPre already points to it from onCreate.
		mPre = getSharedPreferences(DATASTORAGE_Preference_FILE_NAME,MODE_PRIVATE);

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

		// Applies the restored width, since the seek bar listener was not attached when initView
		// set the progress; the default 5 gives min 1 and max 5.
		mSignaturePad.setMinWidth(paintSize / 3);
		mSignaturePad.setMaxWidth(paintSize);
		// Ties the clear button to the pad's state: onSigned enables it and onClear disables it.
		mSignaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
			@Override
			public void onStartSigning() {
				//Event triggered when the pad is touched
			}

			@Override
			public void onSigned() {
				//Event triggered when the pad is signed
				cleanImgBtn.setEnabled(true);
			}

			@Override
			public void onClear() {
				//Event triggered when the pad is cleared
				cleanImgBtn.setEnabled(false);
			}
		});
	}

	/**
	 * Created on the main thread during construction, so it runs on the main looper and may update
	 * views and finish the activity.
	 */
	Handler myHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what==1){
				byte[] chartImgByte = msg.getData().getByteArray("signatureBitmap");
				// Null bytes come from convertBitmap2Bytes receiving no bitmap; the dialog closes
				// and the user is prompted to sign.
				if (null == chartImgByte) {
					loadDialogcancel();
					ToastTool.showToast(WriteSignature.this, "没有签名，请签名");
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
	 * Unlike the pen screen, the caller supplies the hex colour string and nothing is saved. All
	 * six pairs are reset, then the pair for num is highlighted; a num outside 1 to 6 highlights
	 * none but still applies mColor.
	 */
	private void changeColorSmall(int num ,String mColor){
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


		if(num == 1){
			color1.setVisibility(View.GONE);
			color1_big.setVisibility(View.VISIBLE);
		}else if(num == 2){
			color2.setVisibility(View.GONE);
			color2_big.setVisibility(View.VISIBLE);
		}else if(num == 3){
			color3.setVisibility(View.GONE);
			color3_big.setVisibility(View.VISIBLE);
		}else if(num == 4){
			color4.setVisibility(View.GONE);
			color4_big.setVisibility(View.VISIBLE);
		}else if(num == 5){
			color5.setVisibility(View.GONE);
			color5_big.setVisibility(View.VISIBLE);
		}else if(num == 6){
			color6.setVisibility(View.GONE);
			color6_big.setVisibility(View.VISIBLE);
		}

		// Color.parseColor throws IllegalArgumentException for a string it cannot parse; every
		// caller in onClick passes a fixed six-digit hex string.
		mSignaturePad.setPenColor(Color.parseColor(mColor));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.signature_back:
				finish();
				break;
			case R.id.signature_clear_button:
				mSignaturePad.clear();
				break;
			case R.id.signature_color_1:
				changeColorSmall(1,"#000000");
				break;
			case R.id.signature_color_2:
				changeColorSmall(2,"#fe0000");
				break;
			case R.id.signature_color_3:
				changeColorSmall(3,"#ff9900");
				break;
			case R.id.signature_color_4:
				changeColorSmall(4,"#66cc66");
				break;
			case R.id.signature_color_5:
				changeColorSmall(5,"#3366ff");
				break;
			case R.id.signature_color_6:
				changeColorSmall(6,"#999999");
				break;
			// No drawn check is made here, so an empty pad still goes through the worker thread;
			// only null bytes from it produce the sign prompt.
			case R.id.signature_completeButton:
				ToastTool.showToast(WriteSignature.this, "印模制作中，请稍等");
				loadDialog.show();

				// Encoding runs off the main thread so the dialog can appear; the bytes return
				// through myHandler because views and finish must be handled on the main thread.
				new Thread() {
					@Override
					public void run() {
						Bitmap chartBitmap = mSignaturePad.getSignatureBitmap();
						Message msg = myHandler.obtainMessage();
						Bundle data = new Bundle();
						msg.what = 1;
						data.putByteArray("signatureBitmap",convertBitmap2Bytes(chartBitmap));
						msg.setData(data);
						myHandler.sendMessage(msg);
					}
				}.start();

				break;
			// Only this surrounding layout is registered for clicks; the inner button just changes
			// its background to show the bar's state. INVISIBLE keeps the bar's layout space.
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
	 * Cancels only when the dialog exists and is showing, so the handler can call it in either
	 * branch without a check.
	 */
	public void loadDialogcancel() {
		if (loadDialog != null) {
			if (loadDialog.isShowing()) {
				loadDialog.cancel();
			}
		}
	}
}
