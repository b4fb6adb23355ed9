/*
 * Serializable contact entry with an id, a name and an isOrg flag.
 */
package com.nordenor.sign.data;

import java.io.Serializable;

public class IAllUsers implements Serializable {

	private String iContactId;
	private String iContactName;
	/**
	 * isOrg is a String rather than a boolean, so callers compare its text.
	 */
	private String isOrg;
	public String getIsOrg() {
		return isOrg;
	}
	public void setIsOrg(String isOrg) {
		this.isOrg = isOrg;
	}
	public String getiContactId() {
		return iContactId;
	}
	public void setiContactId(String iContactId) {
		this.iContactId = iContactId;
	}
	public String getiContactName() {
		return iContactName;
	}
	public void setiContactName(String iContactName) {
		this.iContactName = iContactName;
	}

}
