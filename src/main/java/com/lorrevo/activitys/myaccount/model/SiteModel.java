/*
 * Mutable shipping address filled through setters: id, recipient, phone, postal code, province,
 * city, district, street line and a checked flag.
 */
package com.lorrevo.activitys.myaccount.model;

import java.io.Serializable;

/**
 * 收货地址，由地址列表页从 addresses 接口逐项手工填写
 */
public class SiteModel implements Serializable {

	private String id;
	private String lastName;//收货人
	/**
	 * Kept as text so that leading zeros or a plus sign are preserved.
	 */
	private String phone;
	private String postalCode;//邮编
	private String province;//省
	private String town;//市
	private String district;//区
	private String line1;//详细地址
	/**
	 * 是否选中（默认地址）
	 */
	private boolean check;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPostalCode() {
		return postalCode;
	}

	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getTown() {
		return town;
	}

	public void setTown(String town) {
		this.town = town;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getLine1() {
		return line1;
	}

	public void setLine1(String line1) {
		this.line1 = line1;
	}

	/**
	 * Write-only here: check has no getter, so it cannot be read back through this class, and it
	 * starts as false.
	 */
	public void setCheck(boolean check) {
		this.check = check;
	}

}
