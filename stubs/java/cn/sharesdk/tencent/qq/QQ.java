package cn.sharesdk.tencent.qq;

/**
 * Stand-in for ShareSDK's QQ platform class: only its platform NAME, used with
 * ShareSDK.getPlatform.
 */
public final class QQ {

	public static final String NAME = "QQ";

	private QQ() {
	}
}
