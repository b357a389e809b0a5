/*
 * Holds one API reply split into three parts, a list, a single object and an error, each mapped
 * from its JSON key by a Gson annotation.
 */
package com.lorrevo.components;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * 接口统一返回结构：{"list":[...], "object":{...}, "error":{"err_code":0, "err_msg":""}}
 * 由 JsonManager 按目标类逐项解析填充；缺少的部分保持为 null。
 */
public class JsonResult<T> {

	/** 列表数据（JSON "list"） */
	@SerializedName("list")
	private List<T> list;

	/** 单个对象（JSON "object"） */
	@SerializedName("object")
	private T obj;

	/** 错误信息（JSON "error"） */
	@SerializedName("error")
	private Error error;

	public JsonResult() {
	}

	public List<T> getList() {
		return list;
	}

	public void setList(List<T> list) {
		this.list = list;
	}

	public T getObj() {
		return obj;
	}

	public void setObj(T obj) {
		this.obj = obj;
	}

	public Error getError() {
		return error;
	}

	public void setError(Error error) {
		this.error = error;
	}

	/**
	 * 错误码与错误描述，字段名与接口返回一致
	 */
	public static class Error {
		/**
		 * These are public fields named exactly as in the JSON, so they map without annotations.
		 * err_code keeps the int default of 0 when the key is absent.
		 */
		public int err_code;
		public String err_msg;
	}
}
