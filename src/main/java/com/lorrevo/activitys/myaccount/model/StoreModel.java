/*
 * One store with its id, name, address details and opening-hours text, plus a local selection flag
 * that the list can toggle.
 */
package com.lorrevo.activitys.myaccount.model;

import java.io.Serializable;

/**
 * 门店（stores 接口 stores 数组的一项）
 */
public class StoreModel implements Serializable {

	private String id;//门店编号
	private String name;//门店名称
	private AddressDetails addressDetails;
	private OpeningScheduleData openingScheduleData;
	/**
	 * 列表中是否选中，本地状态，不来自接口
	 */
	private transient boolean selectState;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public AddressDetails getAddressDetails() {
		return addressDetails;
	}

	public OpeningScheduleData getOpeningScheduleData() {
		return openingScheduleData;
	}

	public boolean isSelectState() {
		return selectState;
	}

	/**
	 * The field is transient, so both Java serialization and Gson skip it, and the flag comes back
	 * false after the object is rebuilt.
	 */
	public void setSelectState(boolean selectState) {
		this.selectState = selectState;
	}

	/**
	 * 门店地址 {line1, phone}
	 */
	public static class AddressDetails implements Serializable {
		private String line1;
		private String phone;

		public String getLine1() {
			return line1;
		}

		public String getPhone() {
			return phone;
		}
	}

	/**
	 * 营业时间 {name}，形如 "^zh^周一至周日^10:00-22:00"
	 */
	public static class OpeningScheduleData implements Serializable {
		/**
		 * Raw caret-separated text; it is not split here, so callers must parse out the day range
		 * and hours themselves.
		 */
		private String name;

		public String getName() {
			return name;
		}
	}

}
