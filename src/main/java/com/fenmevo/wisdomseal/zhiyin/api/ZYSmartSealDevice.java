/*
 * Holds one discovered device's MAC address and signal strength, as reported by the discovery
 * receiver.
 */
package com.fenmevo.wisdomseal.zhiyin.api;

public class ZYSmartSealDevice {

	private String mac;//mac地址
	private Short rssi;//信号强度

	public ZYSmartSealDevice(String mac, Short rssi) {
		this.mac = mac;
		this.rssi = rssi;
	}

	public String getMac() {
		return mac;
	}

	public Short getRssi() {
		return rssi;
	}

	/**
	 * Prints both fields, with the MAC in quotes.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("ZYSmartSealDevice{");
		sb.append("mac='").append(mac).append('\'');
		sb.append(", rssi=").append(rssi);
		sb.append('}');
		return sb.toString();
	}
}
