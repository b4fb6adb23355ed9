/*
 * Serializable record of one signing event: date, signed file, the signer's organisation, account,
 * id and name, sign type and result.
 */
package com.nordenor.sign.data;

import java.io.Serializable;

public class SignedRecord implements Serializable{
	/**
	 * signedDate is a String, so any ordering by date depends on its text format.
	 */
	private String signedDate;
	private String signedFile;
	private String signerOrg;
	private String signerAccount;
	private String signerId;
	private String signerName;
	private String signType;
	private String signedResult;
	public String getSignType() {
		return signType;
	}
	public void setSignType(String signType) {
		this.signType = signType;
	}
	public String getSignerName() {
		return signerName;
	}
	public void setSignerName(String signerName) {
		this.signerName = signerName;
	}
	public String getSignedDate() {
		return signedDate;
	}
	public void setSignedDate(String signedDate) {
		this.signedDate = signedDate;
	}
	public String getSignedFile() {
		return signedFile;
	}
	public void setSignedFile(String signedFile) {
		this.signedFile = signedFile;
	}
	public String getSignerId() {
		return signerId;
	}
	public void setSignerId(String signerId) {
		this.signerId = signerId;
	}
	public String getSignerAccount() {
		return signerAccount;
	}
	public void setSignerAccount(String signerAccount) {
		this.signerAccount = signerAccount;
	}
	public String getSignerOrg() {
		return signerOrg;
	}
	public void setSignerOrg(String signerOrg) {
		this.signerOrg = signerOrg;
	}
	public String getSignedResult() {
		return signedResult;
	}
	public void setSignedResult(String signedResult) {
		this.signedResult = signedResult;
	}
	

}
