/*
 * Read-only province holding its name and its list of cities, shared by the region and
 * store-locator area responses.
 */
package com.lorrevo.activitys.myaccount.model;

import java.io.Serializable;
import java.util.List;

/**
 * 省：{name, cities:[...]}（regionsdistrictslist / storelocatorarealist 接口）
 */
public class ProvinceModel implements Serializable {

	private String name;
	private List<CityModel> cities;

	public String getName() {
		return name;
	}

	public List<CityModel> getCities() {
		return cities;
	}

}
