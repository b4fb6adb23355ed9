/*
 * Cordova plugin whose "customShare" action opens the ShareSDK one-key share panel, with args[0]
 * as the text and args[1] as the title.
 */
package com.nordenor.sign.cordova;

import android.content.Intent;

import cn.sharesdk.onekeyshare.OnekeyShare;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 签章云分享插件 
 * 分享二维码与文件
 * 
 */

public class CustomSharePlugin extends CordovaPlugin {

	private CallbackContext callbackContext;
	
	private PluginResult mPlugin;
	
	@Override
	public boolean execute(String action, JSONArray args,CallbackContext callbackContext)
			throws JSONException {
		this.callbackContext = callbackContext;		
		// execute returns true for every action; the shown code never sends this NO_RESULT object
		// or any other result to the callback.
		mPlugin = new PluginResult(PluginResult.Status.NO_RESULT);
        mPlugin.setKeepCallback(true);
        if (action.equals("customShare")){
			this.customShare(args);
		}
		return true;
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
    
    /**
	 * 描述：分享二维码与文件
	 * 参数： String 分享的内容   String 分享时的标题
	 * */
	private void customShare(JSONArray args)throws JSONException{
		OnekeyShare oks = new OnekeyShare();
		 //关闭sso授权
		oks.disableSSOWhenAuthorize(); 

		// title标题
		oks.setTitle(args.getString(1));
		// text是分享文本
		oks.setText(args.getString(0));

		// 启动分享GUI
		oks.show(cordova.getActivity());
	}
}
