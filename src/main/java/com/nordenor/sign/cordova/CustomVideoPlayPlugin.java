/*
 * Cordova plugin whose "customVideoPlay" action plays a video kept under the SD card's
 * yqt/video/<userid> folder, downloading it first when it is absent. The path is built from args
 * (URL, user id, file name, extension) and checked by isInsideFolder before use. If the file is
 * missing, a worker thread fetches JSON from the URL, decodes its Base64 content, writes the file
 * and hands it to videoplay, which opens an external player through a FileProvider URI.
 */
package com.nordenor.sign.cordova;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import androidx.core.content.FileProvider;

import com.nordenor.sign.R;
import com.nordenor.sign.httpHelper.HttpHelper;
import com.nordenor.sign.tool.BaseTool;
import com.nordenor.sign.tool.FileUtil;
import com.nordenor.sign.tool.SdTool;
import com.nordenor.sign.view.WaitingDialog;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 签章云录像回放插件 
 * cordova提供
 * 
 */
public class CustomVideoPlayPlugin extends CordovaPlugin {
    
	private CallbackContext callbackContext;
	
	private PluginResult mPlugin;
	
	private String url;
	
	private String userid;
	
	private String filename;
	
	private String videoType;
	
	private Dialog loadDialog;

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		this.callbackContext = callbackContext;
		mPlugin = new PluginResult(PluginResult.Status.NO_RESULT);
        mPlugin.setKeepCallback(true);
        if (action.equals("customVideoPlay")) {
			this.customVideoPlay(args);
		}
		return true;
	}
	
	/**
	 *作用：视频播放
	 *功能描述：本地已有则直接播放，否则下载后播放
	 *参数：JSONArray args 请求地址、用户id、文件名、文件后缀
	 *返回值：无返回值
	 */
	private void customVideoPlay(JSONArray args) throws JSONException{
		// Sent before any work so the JavaScript callback survives the later error calls; no
		// success is sent when playback starts.
		callbackContext.sendPluginResult(mPlugin);
		url = args.getString(0);
		userid = args.getString(1);
		filename = args.getString(2);
		videoType = args.getString(3);
		/**视频保存路径*/
		final String savePath = SdTool.getSDPath() + "/yqt/video/" + userid;
        
		// filename and videoType are joined directly, so videoType must include its dot, e.g.
		// "clip" and ".mp4" give .../yqt/video/<userid>/clip.mp4.
		File file = new File(savePath + "/" + filename+videoType);
		final String videoPath = savePath + "/" + filename+videoType;
		// Runs before any download or playback: with userid "a" and filename "../../x", the path
		// resolves above the video folder and the call fails with 播放失败.
		if (!isInsideFolder(new File(SdTool.getSDPath() + "/yqt/video/"), file)) {
			callbackContext.error("播放失败");
			return;
		}
		if(file.exists()){
			videoplay(videoPath);
		}else{
			loadDialog = new Dialog(cordova.getActivity(), R.style.loading_dialog);
			WaitingDialog.createCustomDialog(cordova.getActivity(),loadDialog).show();
			new Thread(new Runnable() {
	        	@Override
				public void run() {
					try {
						HashMap<String, String> params = new HashMap<String, String>();
						String json = HttpHelper.request(url, params);
						if (json.equals("")) {
							if (loadDialog.isShowing()) {
								loadDialog.cancel();
							}
							callbackContext.error("服务器请求失败");
							return;
						}
						JSONObject js = new JSONObject(json);
						// Only code "0000" counts as success; any other code sends the server's
						// message as the error.
						if(js.getString("code").equals("0000")){
							// 解析json数据 取出
							//-	format	文件格式
							//-	content	文件内容	Base64编码
							//-	description	视频描述
							JSONObject dataJsonObject = new JSONObject(js.getString("data"));
							dataJsonObject.getString("format");
							String encodedContent = dataJsonObject.getString("content");
							dataJsonObject.getString("description");
							dataJsonObject.getString("description");
							// The decoded bytes go to the same path checked above, so the next
							// call finds the file and plays it without downloading.
							byte[] content = BaseTool.getFromBASE64Byte(encodedContent);
							boolean flag = FileUtil.writeFile(savePath + "/" + filename+videoType, content);
							if (flag) {
								if (loadDialog.isShowing()) {
									loadDialog.cancel();
								}
								videoplay(videoPath);
							} else {
								if (loadDialog.isShowing()) {
									loadDialog.cancel();
								}
								callbackContext.error("播放失败");
							}
						}else{
							if (loadDialog.isShowing()) {
								loadDialog.cancel();
							}
							callbackContext.error(js.getString("message"));
						}
					} catch (Exception e) {
						if (loadDialog.isShowing()) {
							loadDialog.cancel();
						}
						callbackContext.error("播放失败");
					}
				}
	        }).start();
		}
	}
	
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {

		}
	};
	
	private static boolean isInsideFolder(File base, File file) {
		try {
			String basePath = base.getCanonicalPath();
			String filePath = file.getCanonicalPath();
			// Appending the separator means neither the base folder itself nor a sibling such as
			// video2 counts as inside; a path that can't be resolved counts as outside.
			return filePath.startsWith(basePath + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	public void videoplay(String path){
    	Intent it = new Intent(Intent.ACTION_VIEW);
		// The authority is the package name plus .fileprovider, which has to match a provider
		// declared by the app; the read grant lets the player open the content URI.
		Uri uri = FileProvider.getUriForFile(cordova.getActivity(),
				cordova.getActivity().getPackageName() + ".fileprovider", new File(path));
		it.setDataAndType(uri, "video/*");
		it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		try {
			cordova.getActivity().startActivity(it);
		} catch (ActivityNotFoundException e) {
			// When no installed app can play the video, the error goes to the JavaScript callback.
			callbackContext.error("播放失败");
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
