/*
 * Cordova plugin whose "scan" action opens the MipcaActivityCapture screen for a result and later
 * answers the JavaScript callback from that screen's result. execute stores the callback context
 * in a field that onActivityResult reads, so a newer call replaces the context that an older scan
 * would answer.
 */
package com.nordenor.sign.cordova;

import android.content.Intent;

import com.nordenor.sign.scan.MipcaActivityCapture;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * 签章云扫描插件 
 * 扫码功能cordova
 * 
 */

public class BarcodeScanningPlugin extends CordovaPlugin {

	private CallbackContext callbackContext;
	
	private PluginResult mPlugin;
	
	@Override
	public boolean execute(String action, JSONArray args,CallbackContext callbackContext)
			throws JSONException {
		this.callbackContext = callbackContext;		
		// A NO_RESULT result with keepCallback set keeps the JavaScript callback open until the
		// scan finishes.
		mPlugin = new PluginResult(PluginResult.Status.NO_RESULT);
        mPlugin.setKeepCallback(true);
        if (action.equals("scan")) {
			this.scan();
		}
		return true;
	}
	
	/**
	 *作用：开启扫码
	 *功能描述：打开扫码界面
	 *参数：无参数
	 *返回值：无返回值
	 */
	private void scan(){
	    Intent intent = new Intent();
		intent.setClass(cordova.getActivity(), MipcaActivityCapture.class);
		cordova.startActivityForResult(this, intent, 1);
	}
	
	//在此重写onActivity
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
         // Only result code 1 is answered; RESULTFLAG true sends RESULT as success, and any other
         // value sends it as an error.
         if (resultCode == 1) {
        	Boolean flag = data.getBooleanExtra("RESULTFLAG", false);
              callbackContext.sendPluginResult(mPlugin);
              if (flag) {
   			callbackContext.success(data.getStringExtra("RESULT"));
   		}else{
   			callbackContext.error(data.getStringExtra("RESULT"));
   		}
         }
    }
	
	// 桥接访问交由默认策略判断
    @Override
	public Boolean shouldAllowBridgeAccess(String url) {
		return null;
	}
}
