/*
 * Full-screen camera screen that previews on a SurfaceView, takes one JPEG, saves it under the SD
 * card's yqt/photo folder and returns its path to the caller. Surface callbacks registered in
 * onResume open the front camera, or the back one if there is none, set rotation and start the
 * preview, and release the camera when the surface goes away. Tapping take photo starts a capture
 * whose callback writes the file through saveBitmap and sets the shared photoPath. Choose returns
 * that path with RESULT_OK, retake restarts the preview, and delete or Back release the camera and
 * finish with P_CAMERA.
 */
package com.nordenor.sign.camera;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.nordenor.sign.R;
import com.nordenor.sign.tool.SdTool;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CameraActivity extends Activity implements View.OnClickListener,
		SurfaceHolder.Callback {

	/**
	 * Result code sent by back() when the user leaves without choosing a photo, so the caller can
	 * tell it apart from RESULT_OK, which carries a path.
	 */
	public static final int P_CAMERA = 100 ;

	// surfaceView用于图片的实时预览
	private SurfaceView mSurfaceView;

	private ImageView deleteBtn;

	// 保存拍照数据
	private byte[] buffer;

	// 预览用的SurfaceHolder
	private SurfaceHolder holder;

	// 需要photoURl
	String photoPath;

	/**
	 * Opened in surfaceCreated; each release also sets it to null, so later checks such as the one
	 * in the take-photo handler can tell the camera is gone.
	 */
	private Camera camera; // 声明相机

	Camera.Parameters params; // 获得相机参数

	/**
	 * 拍照
	 */
	private Button takePhotoBtn;

	/**
	 * 点击拍照之后的布局
	 */
	private LinearLayout photoLin;
	/**
	 * 选择照片
	 */
	private Button chooseBtn;
	/**
	 * 重新拍照
	 */
	private Button againBtn;

	// 拍照之后返回照片
	private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {

			buffer = new byte[data.length];
			// The saved bytes are a copy of the camera's array; saveBitmap sets photoPath only
			// once the write succeeds, so a null photoPath here means saving failed.
			buffer = data.clone();
			saveBitmap(SdTool.getSDPath() + "/yqt/photo/", buffer);
			if (photoPath == null) {
				Toast.makeText(CameraActivity.this, "照片保存失败", Toast.LENGTH_LONG).show();
			}
			// Choose is enabled only when a file exists to return; the take-photo handler disabled
			// it and cleared photoPath before the capture.
			chooseBtn.setEnabled(photoPath != null);
			camera.stopPreview();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.camera_activity);
		initView();
	}

	

	// 初始化View
	private void initView() {
		
		deleteBtn = findViewById(R.id.delete_btn);
		mSurfaceView = findViewById(R.id.surfaceView_photo);
		takePhotoBtn = findViewById(R.id.take_photo_button);
		takePhotoBtn.setVisibility(View.VISIBLE);
		photoLin = findViewById(R.id.photo_lin);
		photoLin.setVisibility(View.GONE);
		
		// 选择图片
		chooseBtn = findViewById(R.id.choose_photo_button);
		// 重新拍照
		againBtn = findViewById(R.id.again_take_photo_btn);
		chooseBtn.setOnClickListener(this);
		againBtn.setOnClickListener(this);
		
		deleteBtn.setOnClickListener(this);
		takePhotoBtn.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The callbacks registered here drive the camera's lifecycle: creating the surface opens
		// the camera, a change configures it, and destroying it releases the camera.
		holder = mSurfaceView.getHolder();
		holder.addCallback(this); // 实现回调
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// 获得照相机
		try {
			// Prefers the front camera; -1 means none was found, so the back camera is used
			// instead.
			int camIdx = CameraUtil.findFrontCamera();
			if (camIdx == -1) {
				camIdx = CameraUtil.findBackCamera();
			}
			camera = Camera.open(camIdx);
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		// 设置参数并开始预览
		try {
			Camera.Parameters parameters = camera.getParameters(); // 获取各项参数
			// Rotation 270 applies to the saved JPEG, while display orientation 90 turns only the
			// on-screen preview for portrait use.
			parameters.setRotation(270); // 设置保存的图片的旋转角度
			camera.setParameters(parameters); // 设置相机参数
			camera.setDisplayOrientation(90);// 横竖转换
			camera.startPreview(); // 开始预览
		} catch (Exception e) {
			// On any configuration failure the camera is released and nulled, so the take-photo
			// button shows an error instead of using it.
			if (camera != null) {
				camera.release();
				camera = null;
			}
			e.printStackTrace();
			Toast.makeText(this,"相机异常",Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (camera != null) {
			camera.release();
			camera = null;
		}
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.delete_btn:
			back();
			break;
		// Retake restarts the preview that the picture callback stopped and puts the layout back
		// into its capture state.
		case R.id.again_take_photo_btn:
			// 重新拍照
			camera.startPreview();
			deleteBtn.setVisibility(View.VISIBLE);
			photoLin.setVisibility(View.GONE);
			takePhotoBtn.setVisibility(View.VISIBLE);
			break;
		case R.id.choose_photo_button:
			// 使用照片
			Intent intent = new Intent();
			// Returns the saved file under "path"; this button is enabled only while photoPath is
			// non-null.
			intent.putExtra("path", photoPath);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.take_photo_button:
			if (camera == null) {
				Toast.makeText(this, "相机异常", Toast.LENGTH_LONG).show();
				break;
			}
			// photoPath is cleared first so the result can't point to an earlier photo while the
			// new capture is pending; the layout switches at once, while saving happens later in
			// pictureCallback.
			photoPath = null;
			chooseBtn.setEnabled(false);
			camera.takePicture(null, null, pictureCallback);
			deleteBtn.setVisibility(View.GONE);
			photoLin.setVisibility(View.VISIBLE);
			takePhotoBtn.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 关闭相机等操作
			back();
		}
		// Returning true consumes every key, not only Back.
		return true;
	}

	private void back() {
		if (camera != null){
			camera.release();
			camera = null;
		}
		// The camera is released before finishing; this result carries a RESULT message instead of
		// a path.
		Intent data = new Intent();
		// 相机插件需要的返回值
		data.putExtra("RESULT", "用户点击返回");
		setResult(P_CAMERA, data);
		finish();
	}

	/*
	 * 保存照片
	 */
	public void saveBitmap(String path, byte[] buffer) {
		File file = new File(path);
		if (!file.exists())
			file.mkdirs();

		Date date = new Date();
		// Names the file by time of day, e.g. 14:05:09 gives 14_05_09.jpg, so a photo taken in the
		// same second, or at the same time on another day, writes over that file.
		SimpleDateFormat format = new SimpleDateFormat("HH_mm_ss");
		File jpegFile = new File(file, format.format(date) + ".jpg");

		try {
			FileOutputStream fileOutputStream = new FileOutputStream(jpegFile);
			try {
				fileOutputStream.write(buffer);
			} finally {
				fileOutputStream.close();
			}
			photoPath = jpegFile.getPath();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
