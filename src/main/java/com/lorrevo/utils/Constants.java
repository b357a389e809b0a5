/*
 * Holds app-wide constants: a task id and the fully qualified class names of several fragments,
 * kept as strings that serve as keys to tell those fragments apart.
 */
package com.lorrevo.utils;

public final class Constants{
	
	/**
	 * 任务id
	 */
	public static final int productsQuantityTaskID = 100;
	
	/**
	 * 不同Fragement的标识key
	 */
	public static final String firstPageWebFragment = "com.lorrevo.activitys.webview.fragement.FirstPageWebFragment";

	/**
	 * shakeFragment
	 */
	public static final String shakeFragment = "com.lorrevo.activitys.home.fragement.ShakeFragment";
	/**
	 * shoppingCartPayFragment
	 */
	public static final String shoppingCartPayFragment = "com.lorrevo.activitys.shoppingcart.fragement.ShoppingCartPayFragment";
	
	/**
	 * 商品详情Fragement
	 */
	public static final String productDetailFragement = "com.lorrevo.activitys.productdetail.fragement.ProductDetailFragement";
	/**
	 * Class name of the product detail "more" fragment, used as a key like the others.
	 */
	public static final String productDetailMoreFragement = "com.lorrevo.activitys.productdetail.fragement.ProductDetailMoreFragement";
	
	
	/**
	 * 登录注册Fragement
	 */
	public static final String loginFragement = "com.lorrevo.activitys.myaccount.fragement.LoginFragment";
	
}
