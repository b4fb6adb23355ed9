/*
 * Shows the photo named by the "photoUrl" extra and reports the user's choice back to the caller.
 * Every exit sets result code 2 and tells the cases apart by the RESULTFLAG extra: 1 means use the
 * photo and adds it under "path", 2 means take it again, 3 means the Back key.
 */
package com.nordenor.sign.camera;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.nordenor.sign.R;

/**
 * 拍照之后选择照片或者重新拍照
 */
public class ChoosePhotoActivity extends Activity implements View.OnClickListener {
	/**
	 * 选择照片
	 */
	private Button chooseBtn;

	/**
	 * 重新拍照
	 */
	private Button againBtn;

	/**
	 * 照片显示
	 */
	private ImageView photo;

	/**
	 * 照片路径
	 */
	private String photoUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_choose_photo);
		chooseBtn = findViewById(R.id.choose_photo_button);
		againBtn = findViewById(R.id.again_take_photo_btn);
		photo = findViewById(R.id.photo);
		chooseBtn.setOnClickListener(this);
		againBtn.setOnClickListener(this);
		photoUrl = getIntent().getStringExtra("photoUrl");
		// 将图片显示出来
		photo.setImageURI(Uri.parse(photoUrl));
	}

	@Override
	public void onClick(View v) {
		// One result intent is built per click; in the default branch it goes unused and the
		// screen stays open.
		Intent data = new Intent();
		switch (v.getId()) {
		case R.id.again_take_photo_btn:
			data.putExtra("RESULTFLAG", 2);
			setResult(2, data);
			finish();
			break;
		case R.id.choose_photo_button:
			data.putExtra("path", photoUrl);
			data.putExtra("RESULTFLAG", 1);
			setResult(2, data);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent data = new Intent();
			data.putExtra("RESULTFLAG", 3);
			setResult(2, data);
			finish();
		}
		// Returning true consumes every key; only Back closes the screen, with RESULTFLAG 3.
		return true;
	}

}
