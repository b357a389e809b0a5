/*
 * A serializable list of return records. results starts as an empty ArrayList, so a new instance
 * gives an empty list, not null.
 */
package com.lorrevo.activitys.myaccount.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的退货
 */

public class ReturnModel implements Serializable{

	private List<ReturnResultsModel> results = new ArrayList<ReturnResultsModel>();

	public List<ReturnResultsModel> getResults() {
		return results;
	}

	public void setResults(List<ReturnResultsModel> results) {
		this.results = results;
	}

}
