/*
 * Runs a two-step video flow for the web layer. execute takes an upload URL and a user id and
 * opens the capture screen. onActivityResult handles both the capture result and the later upload
 * result on the same callback. After a capture it saves a thumbnail and opens the upload screen.
 * The callback, URL and user id stay in fields between these calls, so a second execute before the
 * flow ends replaces them.
 */
package com.nordenor.sign.cordova;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;

import com.nordenor.sign.tool.BitmapTool;
import com.nordenor.sign.tool.DateTool;
import com.nordenor.sign.tool.SdTool;
import com.nordenor.sign.video.VideoCaptureActivity;
import com.nordenor.sign.video.VideoUploadActivity;

import java.io.File;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class CustomVideoPlugin extends CordovaPlugin {

	private CallbackContext callbackContext;
	/**
	 * An empty result with keep-callback set, sent at the start of each activity result so the
	 * JavaScript callback stays open for the next step.
	 */
	private PluginResult mPlugin;
	private String url;
	private String userid;
	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {

		this.callbackContext = callbackContext;
		mPlugin = new PluginResult(PluginResult.Status.NO_RESULT);
		mPlugin.setKeepCallback(true);

		// Any other action starts nothing but still returns true.
		if (action.equals("customVideo")) {
			url = args.getString(0);
			userid = args.getString(1);
			customVideo();
		}

		return true;
	}

	/**
	 * Both screens are opened with request code 1, so onActivityResult tells them apart by result
	 * code alone.
	 */
	private void customVideo() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("userid",userid);
		intent.putExtra("data", bundle);
		intent.setClass(cordova.getActivity(), VideoCaptureActivity.class);
		cordova.startActivityForResult(this, intent, 1);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		callbackContext.sendPluginResult(mPlugin);
		if (resultCode == 1) {
			Boolean resultFlag = data.getBooleanExtra("RESULTFLAG", false);
			String result = data.getStringExtra("RESULT");
			if (resultFlag) {
				// The thumbnail is written to <SD path>/yqt/video/<userid>/<date>.jpg.
				File thumbnailFile = new File(SdTool.getSDPath() + "/yqt/video/"+userid);
				String thumbnailPath = thumbnailFile + "/" + DateTool.getDate() + ".jpg";
				// Even when the flag is true, a missing or empty video path ends the flow with an
				// error.
				if (result == null || result.equals("")) {
					callbackContext.error("录像失败");
					return;
				}
				Bitmap thumbnailBp = ThumbnailUtils.createVideoThumbnail(
						result, MediaStore.Images.Thumbnails.FULL_SCREEN_KIND);
				if (thumbnailBp != null) {
					boolean flag = BitmapTool.bitmapSave(thumbnailBp,
							thumbnailPath);
					if (flag) {
						Intent intent = new Intent();
						intent.setClass(cordova.getActivity(),
								VideoUploadActivity.class);
						Bundle bundle = new Bundle();
						bundle.putString("thumbnailIvPath", thumbnailPath);
						bundle.putString("result", result);
						bundle.putString("url", url);
						bundle.putString("userid", userid);
						intent.putExtra("data", bundle);
						cordova.startActivityForResult(this, intent, 1);

					} else {
						callbackContext.error("录像失败");
					}
				} else {
					callbackContext.error("录像失败");
				}
			} else {
				// A false flag passes the RESULT text straight to the error callback.
				callbackContext.error(result);
			}
		}
		
		if (resultCode == 2) {
			// The flag defaults to 1, so a reply without it counts as a failure.
			int RESULTFLAG = data.getIntExtra("RESULTFLAG",1);
			if(RESULTFLAG==0){
				String path =data.getStringExtra("RESULT");
				callbackContext.success(path);
			}else if(RESULTFLAG==1){
				String message =data.getStringExtra("RESULT");
				callbackContext.error(message);
			}else{
				// Any value other than 0 or 1 reopens the capture screen with the same user id.
				customVideo();
			}
			
		}
	}

	/**
	 * Returning null gives no opinion on bridge access, which leaves the decision to Cordova's
	 * other checks.
	 */
	@Override
	public Boolean shouldAllowBridgeAccess(String url) {
		return null;

	}
}
