package cn.sharesdk.framework;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * Stand-in for ShareSDK's Platform (one social network) and its ShareParams. share() sends
 * nothing anywhere: it reports completion to the listener on the main looper, as a share the
 * user finished, so the app's success path runs.
 */
public class Platform {

	public static final int SHARE_WEBPAGE = 4;

	private static final int ACTION_SHARE = 9;

	private final String name;
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams params) {
		final PlatformActionListener l = listener;
		if (l == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				l.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
			}
		});
	}

	/** What to share: text, title, links and picture. */
	public static class ShareParams {

		private final HashMap<String, Object> values = new HashMap<String, Object>();

		public void setText(String text) {
			values.put("text", text);
		}

		public void setTitle(String title) {
			values.put("title", title);
		}

		public void setTitleUrl(String titleUrl) {
			values.put("titleUrl", titleUrl);
		}

		public void setUrl(String url) {
			values.put("url", url);
		}

		public void setSite(String site) {
			values.put("site", site);
		}

		public void setImageUrl(String imageUrl) {
			values.put("imageUrl", imageUrl);
		}

		public void setImageData(Bitmap imageData) {
			values.put("imageData", imageData);
		}

		public void setShareType(int shareType) {
			values.put("shareType", shareType);
		}
	}
}
