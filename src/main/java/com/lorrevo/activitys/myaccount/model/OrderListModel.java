/*
 * A serializable page of order items. results starts as an empty ArrayList, so getResults is never
 * null unless setResults is passed null.
 */
package com.lorrevo.activitys.myaccount.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrderListModel implements Serializable {

	private List<OrderListItemModel> results = new ArrayList<OrderListItemModel>();

	public List<OrderListItemModel> getResults() {
		return results;
	}

	public void setResults(List<OrderListItemModel> results) {
		this.results = results;
	}
	
}
