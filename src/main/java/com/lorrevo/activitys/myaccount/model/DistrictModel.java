/*
 * Holds one district name, given to the one-argument constructor; the empty constructor leaves it
 * null.
 */
package com.lorrevo.activitys.myaccount.model;

import java.io.Serializable;

/**
 * 区县：{name}
 */
public class DistrictModel implements Serializable {

	private String name;

	public DistrictModel() {
	}

	public DistrictModel(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

}
