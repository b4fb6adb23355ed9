/*
 * A landscape camera page for taking extra ("补拍") photos, up to a limit read from
 * AppConfig.currentBean. onResume opens camera 0 and attaches a preview, and onPause removes and
 * releases them. A shutter click takes a picture only while usedTimes is below the limit, then
 * swaps to the result layout. Upload runs compressAndUpload, which saves, rotates, compresses and
 * base64-encodes the photo, builds JSON and passes it to uploadPhoto. Each accepted upload stores
 * AppConfig.stampResult, sends an ACTION_ZGJ broadcast and raises usedTimes, and every failure
 * shows a retry alert that posts the same JSON again.
 */
package com.fenmevo.wisdomseal.activity.sign;

import config.AppConfig;
import config.AppPaths;
import dialog.DialogHelper;
import listener.AlertActionListener;
import listener.FileResultCallback;
import bitmap.BitmapUtil;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fenmevo.wisdomseal.R;
import com.fenmevo.wisdomseal.activity.BaseActivity;
import com.fenmevo.wisdomseal.bean.AndroidToJsListBean;
import com.fenmevo.wisdomseal.bean.JsToBean;
import com.fenmevo.wisdomseal.camera.CameraVideoPreviewlands;
import com.fenmevo.wisdomseal.utils.AppLog;
import com.fenmevo.wisdomseal.utils.AsyncTaskHelper;
import com.fenmevo.wisdomseal.utils.ClickFilter;
import com.fenmevo.wisdomseal.utils.FileUtil;
import com.fenmevo.wisdomseal.utils.HttpHelper2;
import com.fenmevo.wisdomseal.utils.JsBridgeUtil;
import com.fenmevo.wisdomseal.view.alert.AlertViewLand;
import com.ixreno.utils.ToastUtil;
import com.tbruyelle.rxpermissions.RxPermissions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import rx.functions.Action1;
import top.zibin.luban.CompressionPredicate;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 自动平台用拍照页面(拍照补拍)
 */
public class CameraAutoPlatformAddActivity extends BaseActivity implements View.OnClickListener {

	private Button closeButton; // 关闭按钮
	private TextView countText; // 可拍总数量
	private TextView usedCountText; // 已拍照片数量
	private TextView hintText; // 对准文件提示文字
	private FrameLayout previewContainer; // 相机预览容器
	private RadioButton lightRadio; // 开灯按钮
	private RadioButton offRadio; // 关灯按钮
	private CameraVideoPreviewlands previewView; // 相机预览实例
	private Camera camera; // 相机实例
	/**
	 * Holds the JPEG bytes from the last takePicture callback until upload or retake, and
	 * resetPreview sets it back to null.
	 */
	private byte[] photoData; // 拍摄的照片数据
	private JsToBean jsData; // 解析数据
	/**
	 * Raised only after the server accepts an upload, and compared with the limit both to allow a
	 * new shot and to show how many shots remain.
	 */
	private int usedTimes; // 已用拍照补拍次数
	int pickupPhotoNum; // 可补拍图片数量
	private LinearLayout takePhotoLayout; // 拍照按钮
	private LinearLayout uploadLayout; // 上传按钮
	private LinearLayout retakeLayout; // 重新拍摄按钮
	private LinearLayout previewLayout; // 预览布局
	private LinearLayout resultLayout; // 操作结果布局
	private Dialog waitDialog; // 等待框
	private AlertViewLand alertView; // 上传异常弹窗
	/**
	 * The alert's single button posts whatever this holds when clicked, so a newer failure
	 * replaces the JSON that an older one stored.
	 */
	private String retryJson; // 重新上传用的文本
	private boolean unchanged = true; // 拍照补拍数据用于判断数据是否有过改动 true为未作任何改动
	/**
	 * 页面初始化
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppLog.logDebug("===============" + this.getClass().getSimpleName()+ "================");
		setContentView(R.layout.activity_camera_auto_platform_add_lands);
		initViews();
		initData();
	}

	/**
	 * 页面恢复
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Camera 0 is opened on every resume and a new preview view is built around it, because
		// onPause removes the old view and releases the camera.
		camera = Camera.open(0);
		previewView = new CameraVideoPreviewlands(this, camera, previewContainer);
		previewContainer.addView(previewView);
	}

	/**
	 * 页面暂停
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Removing the view lets its surfaceDestroyed stop and release the camera; a second
		// release() does nothing, and one without a surface frees the camera here.
		previewContainer.removeView(previewView);
		camera.release();
		camera = null;
	}

	/**
	 * 申请权限后打开拍照页面
	 * @param activity
	 * @param requestCode
	 */
	public static void start(final Activity activity, final int requestCode) {
		// The page starts only when the combined permission result is true; if any permission is
		// refused nothing opens and the caller gets no result.
		RxPermissions.getInstance(activity).request(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE).
				subscribe(new Action1<Boolean>() {
							 @Override
							 public void call(Boolean granted) {
								 if (granted) {
									 Intent intent = new Intent(activity, CameraAutoPlatformAddActivity.class);
									 activity.startActivityForResult(intent, requestCode);
								 }
							 }
						 }
				);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		waitDialog = new Dialog(CameraAutoPlatformAddActivity.this, R.style.Loading);
		DialogHelper.setupDialog(CameraAutoPlatformAddActivity.this,waitDialog);
		// Request parameters come from AppConfig.currentBean, which must be set before this page
		// opens. usedTimes and pickupPhotoNum are copied once here.
		jsData = AppConfig.currentBean;
		usedTimes = jsData.getParamObj().getUsedTimes();
		pickupPhotoNum = jsData.getParamObj().getPickupPhotoNum();
		// Shows the total allowed, while updateCountText fills in the used and remaining counts.
		countText.setText(pickupPhotoNum + "");
		updateCountText();
		lightRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// restartPreview receives the new checked state of lightRadio, true when the light
				// was just turned on.
				previewView.restartPreview(isChecked);
			}
		});
	}

	/**
	 * 视图初始化
	 */
	private void initViews() {
		closeButton = findViewById(R.id.close_button_camera);
		countText = findViewById(R.id.count_text_cameraautoplatformadd);
		usedCountText = findViewById(R.id.used_count_text_cameraautoplatformadd);
		hintText = findViewById(R.id.hint_text_cameraautoplatformadd);
		lightRadio = findViewById(R.id.light_radio_cameraautoplatformadd);
		offRadio = findViewById(R.id.off_radio_cameraautoplatformadd);
		takePhotoLayout = findViewById(R.id.take_photo_layout_cameraautoplatformadd);
		uploadLayout = findViewById(R.id.upload_layout_cameraautoplatformadd);
		retakeLayout = findViewById(R.id.retake_layout_cameraautoplatformadd);
		previewLayout = findViewById(R.id.preview_layout_cameraautoplatformadd);
		resultLayout = findViewById(R.id.result_layout_cameraautoplatformadd);
		previewContainer = findViewById(R.id.preview_container_camera);
		closeButton.setOnClickListener(this);
		takePhotoLayout.setOnClickListener(this);
		uploadLayout.setOnClickListener(this);
		retakeLayout.setOnClickListener(this);
	}

	/**
	 * 上传图片接口
	 * @param json
	 */
	private void uploadPhoto(final String json) {
		String url = uploadBaseFileApi;
		String token = jsData.getParamObj().getToken();
		// Any transport failure reaches onFailure, which shows the retry alert with the same json
		// so the photo does not have to be taken again.
		HttpHelper2.postJsonWithDialog(CameraAutoPlatformAddActivity.this, url, json, token, waitDialog, new HttpHelper2.HttpCallback() {
			@Override
			public void onFailure(String result) {
				showRetryAlert(json);
			}

			@Override
			public void onSuccess(String msg) {
				try {
					JSONObject jsonObject = new JSONObject(msg);
					// getString throws when "code" or "msg" is missing, which falls into the catch
					// below and also shows the retry alert. Only code "0" counts as success.
					String code = jsonObject.getString("code");
					String errorInfo = jsonObject.getString("msg");
					if (code.equals("0")) {
						AndroidToJsListBean.DataBean dataBean = new AndroidToJsListBean.DataBean();
						String imgUrl = jsonObject.getString("data");
						dataBean.setImgUrl(imgUrl);
						// The suffix is taken from the returned image address, and the file type
						// is fixed at "5".
						dataBean.setSuffixName(FileUtil.getFileSuffixFromFileName(imgUrl));
						dataBean.setFileNameType("5");
						// The broadcast carries only flags, so the response built from dataBean
						// travels in AppConfig.stampResult, which is set just before the broadcast
						// is sent.
						AppConfig.stampResult = JsBridgeUtil.buildJsResponse("0", "", dataBean);
						Intent intent = new Intent();
						intent.setAction(AppConfig.ACTION_ZGJ);
						intent.putExtra("ZGJ_flag", true);
						intent.putExtra("ZGJ_flag_type", 5);
						sendBroadcast(intent);
						unchanged = false;
						// For example, with a limit of 3 and usedTimes at 1, a success makes
						// usedTimes 2 and the hint shows 1 remaining (3 − 2).
						usedTimes++;
						updateCountText();
						resetPreview();
					} else {
						ToastUtil.show(CameraAutoPlatformAddActivity.this, errorInfo);
						showRetryAlert(json);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtil.show(CameraAutoPlatformAddActivity.this, "解析异常");
					showRetryAlert(json);
				}
			}
		});
	}

	/**
	 * 图片处理
	 */
	private void compressAndUpload() {
		//将二进制数据保存为文件
		AsyncTaskHelper.saveImageBytes(waitDialog, photoData, new FileResultCallback() {
			@Override
			public void getResult(boolean flag, String fileName) {
				if (flag) {
					//旋转图片
					Bitmap bitmap = BitmapFactory.decodeFile(fileName);
					bitmap = BitmapUtil.rotateBitmap(0, bitmap);
					//保存旋转后的图片
					BitmapUtil.saveBitmap(bitmap, fileName);
					//进行图片压缩
					Luban.with(CameraAutoPlatformAddActivity.this)
							.load(fileName)
							.ignoreBy(2048)
							.setTargetDir(AppPaths.baseDir + File.separator + ".nomedia")
							.filter(new CompressionPredicate() {
								@Override
								public boolean apply(String filePath) {
									return !TextUtils.isEmpty(filePath) && !filePath.toLowerCase().endsWith(".gif");
								}
							})
							.setCompressListener(new OnCompressListener() {
								@Override
								public void onError(int index, Throwable e) {
									// Each failure path dismisses the dialog only if it is
									// showing, then returns to the live preview so another shot
									// can be taken.
									if (waitDialog.isShowing()) {
										waitDialog.dismiss();
									}
									ToastUtil.show(CameraAutoPlatformAddActivity.this, "照片处理异常");
									resetPreview();
								}

								@Override
								public void onSuccess(int index, final File file) {
									// The dialog is dismissed here and then passed again to
									// compressImage and to processJsonWithoutWrap for the next
									// steps.
									waitDialog.dismiss();
									AsyncTaskHelper.setDeleteAfterCompress(true, new File(AppPaths.baseDir));
									//将二进制文件转为base64文件
									AsyncTaskHelper.compressImage(
											waitDialog,
											file,
											new AsyncTaskHelper.StringResultCallback() {
												@Override
												public void getResult(boolean flag, String result) {
													if (flag) {
														// 生成Json文本
														List<AndroidToJsListBean.DataBean> listBeanList = new ArrayList<AndroidToJsListBean.DataBean>();
														AndroidToJsListBean.DataBean dataBean = new AndroidToJsListBean.DataBean();
														dataBean.setFileNameType("5");
														// The suffix is everything after the first dot of
														// the compressed file's name, so "a.b.jpg" gives
														// "b.jpg".
														dataBean.setSuffixName(file.getName().substring(file.getName().indexOf(".") + 1));
														dataBean.setFileName(file.getName());
														dataBean.setFile(result);
														// The apply code and the replenish state and code
														// are copied from the current bean's parameters into
														// the one-item list.
														dataBean.setApplyCode(jsData.getParamObj().getApplyCode());
														dataBean.setReplenishState(jsData.getParamObj().getReplenishState());
														dataBean.setReplenishCode(jsData.getParamObj().getReplenishCode());
														listBeanList.add(dataBean);
														AsyncTaskHelper.processJsonWithoutWrap(waitDialog, listBeanList, new AsyncTaskHelper.StringResultCallback() {

															@Override
															public void getResult(boolean flag, String json) {
																if (flag) {
																	uploadPhoto(json);
																} else {
																	// On failure the json argument is shown as the toast
																	// text.
																	ToastUtil.show(CameraAutoPlatformAddActivity.this, json);
																	resetPreview();
																}
															}
														});
													} else {
														ToastUtil.show(CameraAutoPlatformAddActivity.this, "此照片处理异常请重试");
														resetPreview();

													}
												}
											}
									);
								}

								@Override
								public void onStart() {
									waitDialog.show();
								}
							}).launch();

				} else {
					if (waitDialog.isShowing()) {
						waitDialog.dismiss();
					}
					ToastUtil.show(CameraAutoPlatformAddActivity.this, "照片处理异常");
					resetPreview();
				}
			}
		});
	}

	/**
	 * 重置预览
	 */
	private void resetPreview() {
		// Used by retake, by every failure before the upload and after a successful upload. It
		// restarts the preview on the current camera, so it needs a camera opened by onResume.
		previewLayout.setVisibility(View.VISIBLE);
		resultLayout.setVisibility(View.GONE);
		camera.startPreview();
		photoData = null;
	}

	/**
	 * 点击事件
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Clicks are handled only when isClickAllowed returns true. Otherwise only the warning toast
		// is shown.
		if (ClickFilter.isClickAllowed()) {
			switch (id) {
				case R.id.take_photo_layout_cameraautoplatformadd:
					// The limit is read from the bean again here. For example, a limit of 3 with
					// usedTimes at 3 refuses the shot and shows the limit toast.
					if (usedTimes < jsData.getParamObj().getPickupPhotoNum()) {
						takePhoto();
					} else {
						ToastUtil.show(CameraAutoPlatformAddActivity.this,"补拍照片数量已达上限");
					}
					break;
				case R.id.close_button_camera:
					Intent intent = new Intent();
					// The "result" extra is true once at least one upload has succeeded on this
					// page.
					intent.putExtra("result", !unchanged);
					setResult(Activity.RESULT_OK, intent);
					finish();
					break;
				case R.id.upload_layout_cameraautoplatformadd:
					// The result layout is hidden and the dialog shown before the async chain
					// starts, and previewLayout stays hidden until resetPreview runs.
					resultLayout.setVisibility(View.GONE);
					waitDialog.show();
					compressAndUpload();
					break;
				case R.id.retake_layout_cameraautoplatformadd:
					resetPreview();
					break;
			}
		} else {
			ToastUtil.show(CameraAutoPlatformAddActivity.this, "请勿过快频繁操作");
		}
	}

	/**
	 * 刷新已拍数量与可拍数量提示
	 */
	private void updateCountText() {
		usedCountText.setText(usedTimes + "");
		// The remaining count is pickupPhotoNum − usedTimes, so a limit of 5 with 2 used shows 3.
		hintText.setText("请对准需要补拍的文件\n\n可拍数量为" + (pickupPhotoNum - usedTimes) + "张");
	}

	/**
	 * 开始拍摄
	 */
	private void takePhoto() {
		// Only the JPEG callback is given. Inside it, the camera parameter hides the field, so the
		// preview is stopped through the activity's camera field.
		camera.takePicture(null, null, null, new android.hardware.Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
				photoData = data;
				CameraAutoPlatformAddActivity.this.camera.stopPreview();
				resultLayout.setVisibility(View.VISIBLE);
				previewLayout.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * 上传弹窗
	 * @param json 上传文件base64文本
	 */
	private void showRetryAlert(final String json) {
		// The alert is built once and reused, and only retryJson changes between failures.
		retryJson = json;
		if (alertView == null) {
			alertView = new AlertViewLand(
					"上传通知",
					"拍照文件上传失败，请完成上传后继续操作",
					null,
					null,
					new String[]{
							"重新上传"
					},
					this,
					AlertViewLand.Style.Alert, new AlertActionListener() {
				@Override
				public void onItemClick(Object data, int position) {
					// A position of −1 is ignored. Any other position, and the alert has just one
					// button, posts retryJson again and dismisses the alert.
					if(-1!=position){
						uploadPhoto(retryJson);
						alertView.dismiss();
					}
				}
			});
		}
		// If the alert is already showing, show is called again after 1500 ms, not at once.
		if (alertView.isShowing()) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					alertView.show();
				}
			}, 1500);
		} else {
			alertView.show();
		}
	}

}
