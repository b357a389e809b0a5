/*
 * Holds constants for the server base address, site addresses, a key and chat settings.
 * firstPageHtmlUrl and logisticsUrl are built from SERVER_URL when the class is initialised, so
 * changing SERVER_URL moves them too.
 */
package com.lorrevo.utils;

public class Properties {

	// ------------------------------对外接口------------------------------
	public static final String SERVER_URL = "http://app.store.example:20000" ;

	/*----------- 官网网址    -------------*/
	public static final String SERVER_WATSON_URL="https://www.brand.example";
	/**
	 * Holds the same address as SERVER_WATSON_URL; callers may use either name.
	 */
	public static final String SERVER_WATSON_URLS="https://www.brand.example";
	/*----------- VIP官网网址    -------------*/
	public static final String CBWVIP_LORREVO="http://vip.brand.example";
	/*-------------------- 官网 bkkey -------------------*/
	public static final String BKkey="YOUR_BK_KEY";
	
	//首页网页加载
	public static final String firstPageHtmlUrl = SERVER_URL + "/lorrevo/app/index.html?type=ANDROID&v=7.2.2";
	
	//智能客服
	public static final String customHtmlUrl = "http://care3.live800.com/live800/chatClient/chatbox.jsp?companyID=YOUR_COMPANY_ID&configID=YOUR_CONFIG_ID&skillId=YOUR_SKILL_ID&enterurl=app&syslanguage=0";

	//物流路径
	public static final String logisticsUrl = SERVER_URL + "/rest/express/otsSingleLogistics";

}
