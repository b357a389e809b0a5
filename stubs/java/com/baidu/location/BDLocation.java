package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's BDLocation: one location fix (bd09ll coordinates,
 * accuracy radius in metres, reverse-geocoded province/city/district).
 */
public class BDLocation {

	private double latitude;
	private double longitude;
	private float radius;
	private String province;
	private String city;
	private String district;

	public BDLocation() {
	}

	BDLocation(double latitude, double longitude, float radius, String province, String city,
			String district) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.radius = radius;
		this.province = province;
		this.city = city;
		this.district = district;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}
}
