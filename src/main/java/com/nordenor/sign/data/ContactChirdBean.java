/*
 * Groups a user list with a child-organisation list. Both fields are public and start null, so
 * they can be read directly or through the getters.
 */
package com.nordenor.sign.data;

import java.util.List;

public class ContactChirdBean {
	public List<IAllUsers> iAllUsers = null;
	public List<iChildOrg> iChildOrgInfos = null;

	public List<IAllUsers> getiAllUsers() {
		return iAllUsers;
	}

	public void setiAllUsers(List<IAllUsers> iAllUsers) {
		this.iAllUsers = iAllUsers;
	}

	public List<iChildOrg> getiChildOrgInfos() {
		return iChildOrgInfos;
	}

	public void setiChildOrgInfos(List<iChildOrg> iChildOrgInfos) {
		this.iChildOrgInfos = iChildOrgInfos;
	}

}
