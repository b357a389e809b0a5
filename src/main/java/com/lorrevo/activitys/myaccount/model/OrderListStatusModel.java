/*
 * A serializable status holding a code and a separate lower-case form. Each is set on its own, so
 * nothing here keeps codeLowerCase matched to code.
 */
package com.lorrevo.activitys.myaccount.model;

import java.io.Serializable;

public class OrderListStatusModel implements Serializable {

	private String code;
	private String codeLowerCase;
	
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public String getCodeLowerCase() {
		return codeLowerCase;
	}
	public void setCodeLowerCase(String codeLowerCase) {
		this.codeLowerCase = codeLowerCase;
	}
	
}
