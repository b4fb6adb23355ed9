/*
 * Serializable holder of two strings, DOCSIGNINFO and DOCSTATUS, with plain getters and setters.
 */
package com.nordenor.sign.data;

import java.io.Serializable;

public class BatchValidationBean implements Serializable {
	private String DOCSIGNINFO;
	private String DOCSTATUS;

	public String getDOCSIGNINFO() {
		return DOCSIGNINFO;
	}

	public void setDOCSIGNINFO(String dOCSIGNINFO) {
		DOCSIGNINFO = dOCSIGNINFO;
	}

	public String getDOCSTATUS() {
		return DOCSTATUS;
	}

	public void setDOCSTATUS(String dOCSTATUS) {
		DOCSTATUS = dOCSTATUS;
	}

}
