/*
 * Serializable container for several result lists of orders, contracts, child organisations, news,
 * users and packages, plus a total. Each list is null until set. Getters return the stored list
 * itself, so a caller's changes to it are seen here.
 */
package com.nordenor.sign.data;

import java.io.Serializable;
import java.util.List;

public class ComboList implements Serializable {
	private List<MyOrderInfo> iOrdersInfos;
	private List<iContract> iContracts;
	private List<iChildOrg> iChildOrgInfos;
	private List<NewsInfo> newsInfos;
	private List<IAllUsers> iAllUsers;
	private List<MycomboInfo> iUserPackageInfos;
	private List<iProductPackageInfos> iProductPackageInfos;
	/**
	 * total is kept as a String, so any arithmetic on it needs parsing first.
	 */
	private String total;

	public List<IAllUsers> getiAllUsers() {
		return iAllUsers;
	}

	public void setiAllUsers(List<IAllUsers> iAllUsers) {
		this.iAllUsers = iAllUsers;
	}

	public List<NewsInfo> getNewsInfos() {
		return newsInfos;
	}

	public void setNewsInfos(List<NewsInfo> newsInfos) {
		this.newsInfos = newsInfos;
	}

	public List<iChildOrg> getiChildOrgInfos() {
		return iChildOrgInfos;
	}

	public void setiChildOrgInfos(List<iChildOrg> iChildOrgInfos) {
		this.iChildOrgInfos = iChildOrgInfos;
	}

	public List<iContract> getiContracts() {
		return iContracts;
	}

	public void setiContracts(List<iContract> iContracts) {
		this.iContracts = iContracts;
	}

	public List<MyOrderInfo> getiOrdersInfos() {
		return iOrdersInfos;
	}

	public void setiOrdersInfos(List<MyOrderInfo> iOrdersInfos) {
		this.iOrdersInfos = iOrdersInfos;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public List<MycomboInfo> getiUserPackageInfos() {
		return iUserPackageInfos;
	}

	public void setiUserPackageInfos(List<MycomboInfo> iUserPackageInfos) {
		this.iUserPackageInfos = iUserPackageInfos;
	}

	public List<iProductPackageInfos> getiProductPackageInfos() {
		return iProductPackageInfos;
	}

	public void setiProductPackageInfos(
			List<iProductPackageInfos> iProductPackageInfos) {
		this.iProductPackageInfos = iProductPackageInfos;
	}

}
