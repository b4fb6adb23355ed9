/*
 * Serializable package record with order and user-package ids, name, type, package and start
 * times, and used and notUsed values.
 */
package com.nordenor.sign.data;

import java.io.Serializable;

public class MycomboInfo implements Serializable{
	/**
	 * used and notUsed are Strings like the other fields, so any count arithmetic needs parsing
	 * first.
	 */
	private String notUsed;
	private String orderId;
	private String packageName;
	private String packageTime;
	private String startTime;
	private String used;
	private String userPackageId;
	private String packageType;
	
	public String getPackageType() {
		return packageType;
	}
	public void setPackageType(String packageType) {
		this.packageType = packageType;
	}
	public String getNotUsed() {
		return notUsed;
	}
	public void setNotUsed(String notUsed) {
		this.notUsed = notUsed;
	}
	public String getOrderId() {
		return orderId;
	}
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}
	public String getPackageName() {
		return packageName;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public String getPackageTime() {
		return packageTime;
	}
	public void setPackageTime(String packageTime) {
		this.packageTime = packageTime;
	}
	public String getStartTime() {
		return startTime;
	}
	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}
	public String getUsed() {
		return used;
	}
	public void setUsed(String used) {
		this.used = used;
	}
	public String getUserPackageId() {
		return userPackageId;
	}
	public void setUserPackageId(String userPackageId) {
		this.userPackageId = userPackageId;
	}
	
	
}
