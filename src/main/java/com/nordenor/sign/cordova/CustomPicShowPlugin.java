/*
 * Cordova plugin whose "picShow" action fetches an image from the URL in args[0] and opens it in
 * PicShowActivity. The request runs on a new thread while a loading dialog is shown; a reply with
 * code "0000" carries Base64 imageContent inside a JSON string field data, which is decoded and
 * written to a fixed temp.jpg under the SD photo folder. The url, dialog and callback context live
 * in fields, so each call replaces those of the previous call.
 */
package com.nordenor.sign.cordova;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.nordenor.sign.R;
import com.nordenor.sign.httpHelper.HttpHelper;
import com.nordenor.sign.picShow.PicShowActivity;
import com.nordenor.sign.tool.BaseTool;
import com.nordenor.sign.tool.FileUtil;
import com.nordenor.sign.tool.SdTool;
import com.nordenor.sign.view.WaitingDialog;

import java.util.HashMap;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签章云图片播放插件 
 * 图片播放控件
 * 
 */
public class CustomPicShowPlugin extends CordovaPlugin {
    
	private CallbackContext callbackContext;
	
	private PluginResult mPlugin;
	
	private String url;
	
	private Dialog loadDialog;

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		this.callbackContext = callbackContext;
		mPlugin = new PluginResult(PluginResult.Status.NO_RESULT);
        mPlugin.setKeepCallback(true);
        if (action.equals("picShow")) {
			this.picShow(args);
		}
		return true;
	}
	
	/**
	 *作用：播放图片
	 *功能描述：请求图片内容并显示
	 *参数：JSONArray args 图片请求地址
	 *返回值：无返回值
	 */
	private void picShow(JSONArray args) throws JSONException{
		// NO_RESULT with keepCallback is sent first so the JavaScript callback stays open for
		// errors sent later from the worker thread.
		callbackContext.sendPluginResult(mPlugin);
		url = args.getString(0);
		loadDialog = new Dialog(cordova.getActivity(), R.style.loading_dialog);                   
        WaitingDialog.createCustomDialog(cordova.getActivity(),loadDialog).show();
        new Thread(new Runnable() {
        	@Override
			public void run() {
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					String json = HttpHelper.request(url, params);
					// An empty reply closes the dialog and reports a server request failure
					// without trying to parse it.
					if (json.equals("")) {
						loadDialogcancel();
						callbackContext.error("服务器请求失败");
						return;
					}
					JSONObject js = new JSONObject(json);
					if(js.getString("code").equals("0000")){
						// 解析json数据 取出
						loadDialogcancel();
						// data is itself a JSON string, so it is parsed a second time to reach
						// imageContent.
						JSONObject dataJsonObject = new JSONObject(js.getString("data"));
						String imageContent = dataJsonObject.getString("imageContent");
						// Every call writes to the same temp.jpg, so a new image replaces the
						// previous one.
						String path = SdTool.getSDPath() + "/yqt/photo//temp.jpg" ;
						byte[] content = BaseTool.getFromBASE64Byte(imageContent);
						boolean flag = FileUtil.writeFile(path, content);
						if (flag) {
							picShow(path);
						} else {
							callbackContext.error("打开失败");
						}
					}else {
						loadDialogcancel();
						callbackContext.error(js.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
					loadDialogcancel();
					callbackContext.error("打开失败");
				}
			}
		}).start();
	}
	
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {

		}
	};
	
	private void picShow(String path){
		Intent intent = new Intent();
		intent.setClass(cordova.getActivity(), PicShowActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("path", path);
		intent.putExtra("data", bundle);
		// Uses request code 1; onActivityResult only forwards to the base class, so the viewer's
		// result never becomes a callback reply.
		cordova.startActivityForResult(this, intent, 1);
	}
	
	public void loadDialogcancel(){
    	if (loadDialog != null && loadDialog.isShowing()) {
			loadDialog.cancel();
		}
    }
	
	//在此重写onActivity
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
	// 桥接访问交由默认策略判断
    @Override
	public Boolean shouldAllowBridgeAccess(String url) {
		return null;
	}

}
