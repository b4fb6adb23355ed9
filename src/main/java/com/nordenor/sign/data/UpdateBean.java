/*
 * Holds an update-check response: code and msg, current and new version, a version message and
 * versionUrl1.
 */
package com.nordenor.sign.data;

public class UpdateBean {
	/**
	 * The fields are public, so they can be set directly or through the setters, with the same
	 * effect.
	 */
	public String version;
	public String code;
	public String msg;
	public String newVersion;
	public String versionMessage;
	public String versionUrl1;
	public String getNewVersion() {
		return newVersion;
	}
	public void setNewVersion(String newVersion) {
		this.newVersion = newVersion;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public String getVersionUrl1() {
		return versionUrl1;
	}
	public void setVersionUrl1(String versionUrl1) {
		this.versionUrl1 = versionUrl1;
	}
	public String getVersionMessage() {
		return versionMessage;
	}
	public void setVersionMessage(String versionMessage) {
		this.versionMessage = versionMessage;
	}
	public String getVersion() {
		return version;
	}
	public void setVersion(String version) {
		this.version = version;
	}
}
