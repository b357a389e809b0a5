package cn.sharesdk.wechat.friends;

/**
 * Stand-in for ShareSDK's Wechat platform class: only its platform NAME, used with
 * ShareSDK.getPlatform.
 */
public final class Wechat {

	public static final String NAME = "Wechat";

	private Wechat() {
	}
}
