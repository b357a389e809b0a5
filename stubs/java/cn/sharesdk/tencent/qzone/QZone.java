package cn.sharesdk.tencent.qzone;

/**
 * Stand-in for ShareSDK's QZone platform class: only its platform NAME, used with
 * ShareSDK.getPlatform.
 */
public final class QZone {

	public static final String NAME = "QZone";

	private QZone() {
	}
}
