/*
 * Callback base for discovered seal devices; onReceive ignores them unless overridden.
 */
package com.fenmevo.wisdomseal.zhiyin.api;

public abstract class ZYSmartSealBroadcastReceiver {
	public void onReceive(ZYSmartSealDevice device) {}
}
