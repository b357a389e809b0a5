/*
 * Mutable bean for the latest-version reply: version strings, a package address and two update
 * switches.
 */
package com.lorrevo.activitys.home.model;

/**
 * 最新版本信息（rest/version/latest/android 的 object）
 */
public class VersionInfoModel {

	/** 最新版本号 */
	private String versionNumber;
	/** 安装包地址 */
	private String url;
	/** "1" 强制更新，"0" 可选 */
	private String isForced;
	/** 1 = 启动时检查 */
	private int isChecked;
	/** H5 页面版本号 */
	private String h5VersionNumber;

	public String getVersionNumber() {
		return versionNumber;
	}

	public void setVersionNumber(String versionNumber) {
		this.versionNumber = versionNumber;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * isForced is text, so it is compared as the string "1", unlike isChecked.
	 */
	public String getIsForced() {
		return isForced;
	}

	public void setIsForced(String isForced) {
		this.isForced = isForced;
	}

	/**
	 * isChecked is an int and reads 0 when unset.
	 */
	public int getIsChecked() {
		return isChecked;
	}

	public void setIsChecked(int isChecked) {
		this.isChecked = isChecked;
	}

	public String getH5VersionNumber() {
		return h5VersionNumber;
	}

	public void setH5VersionNumber(String h5VersionNumber) {
		this.h5VersionNumber = h5VersionNumber;
	}

}
