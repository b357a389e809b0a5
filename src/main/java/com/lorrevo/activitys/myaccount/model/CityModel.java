/*
 * Serializable city entry with a name and its districts; it has getters only, so nothing here sets
 * either field and both stay null unless filled from outside.
 */
package com.lorrevo.activitys.myaccount.model;

import java.io.Serializable;
import java.util.List;

/**
 * 市：{name, districts:[...]}
 */
public class CityModel implements Serializable {

	private String name;
	private List<DistrictModel> districts;

	public String getName() {
		return name;
	}

	public List<DistrictModel> getDistricts() {
		return districts;
	}

}
