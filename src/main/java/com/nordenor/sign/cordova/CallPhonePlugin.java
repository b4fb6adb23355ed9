/*
 * Cordova plugin whose "callPhone" action opens the phone app for the number in args[0]; args[1]
 * equal to "0" opens the dialer for the user to confirm, and any other value places the call at
 * once.
 */
package com.nordenor.sign.cordova;

import android.content.Intent;
import android.net.Uri;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class CallPhonePlugin extends CordovaPlugin {
	private CallbackContext callbackContext;
	
	private PluginResult mPlugin;

	@Override
	public boolean execute(String action, JSONArray args,
			CallbackContext callbackContext) throws JSONException {
		this.callbackContext = callbackContext;
		mPlugin = new PluginResult(PluginResult.Status.NO_RESULT);
		mPlugin.setKeepCallback(true);
		if (action.equals("callPhone")) {

			this.callPhone(args);
		}

		// Returns true for every action, so an unknown action is not reported to JavaScript as
		// invalid; no result is sent to the callback.
		return true;
	}
	
	/**
	 *作用：打开拨号界面或直接拨打电话
	 *功能描述：拨打电话
	 *参数：JSONArray args 电话号码与调用方式
	 *返回值：无返回值
	 */
	private void callPhone(JSONArray args)throws JSONException{
		Intent intent = null;
		if (args.getString(1).equals("0")) {
			// 参数2为0时需要用户进一步确认，其他值为不需要用户确认直接拨打
			intent = new Intent(Intent.ACTION_DIAL);
		} else {
			intent = new Intent(Intent.ACTION_CALL);
		}
		// For example args ["12345", "0"] yield an ACTION_DIAL intent with data tel:12345.
		intent.setData(Uri.parse("tel:" + args.getString(0)));
		// 启动
		cordova.getActivity().startActivity(intent);
	}
	
	// 桥接访问交由默认策略判断
	@Override
	public Boolean shouldAllowBridgeAccess(String url) {
		return null;
	}
}
