/*
 * Serializable holder of contact details held as Strings: a person's phone and email, plus an
 * organisation's name, email, address and phone, each with a getter and setter.
 */
package com.nordenor.sign.data;

import java.io.Serializable;

public class ContactPeopleInfo implements Serializable {

	private String icontactPhone;
	private String icontactEmail;
	/**
	 * The four icontactOrg fields are kept apart from the person's own phone and email above.
	 */
	private String icontactOrgName;
	private String icontactOrgEmail;
	private String icontactOrgAddress;
	private String icontactOrgPhone;

	public String getIcontactPhone() {
		return icontactPhone;
	}

	public void setIcontactPhone(String icontactPhone) {
		this.icontactPhone = icontactPhone;
	}

	public String getIcontactEmail() {
		return icontactEmail;
	}

	public void setIcontactEmail(String icontactEmail) {
		this.icontactEmail = icontactEmail;
	}

	public String getIcontactOrgName() {
		return icontactOrgName;
	}

	public void setIcontactOrgName(String icontactOrgName) {
		this.icontactOrgName = icontactOrgName;
	}

	public String getIcontactOrgEmail() {
		return icontactOrgEmail;
	}

	public void setIcontactOrgEmail(String icontactOrgEmail) {
		this.icontactOrgEmail = icontactOrgEmail;
	}

	public String getIcontactOrgAddress() {
		return icontactOrgAddress;
	}

	public void setIcontactOrgAddress(String icontactOrgAddress) {
		this.icontactOrgAddress = icontactOrgAddress;
	}

	public String getIcontactOrgPhone() {
		return icontactOrgPhone;
	}

	public void setIcontactOrgPhone(String icontactOrgPhone) {
		this.icontactOrgPhone = icontactOrgPhone;
	}

}
