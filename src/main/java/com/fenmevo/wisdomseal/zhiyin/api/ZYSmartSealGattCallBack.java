/*
 * Listener for seal connection and reply events; both hooks default to no-ops.
 */
package com.fenmevo.wisdomseal.zhiyin.api;

public abstract class ZYSmartSealGattCallBack {
	public void onConnectionStateChange(Boolean connected) {}

	public void onReceive(byte funCmd, ResponseData response) {}
}
