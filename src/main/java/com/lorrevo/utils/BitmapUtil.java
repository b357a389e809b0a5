/*
 * Decodes images at a reduced sample size, downloads images over HTTP, turns bitmaps into PNG
 * bytes and recycles them. Bitmaps decoded by setImageRecource and decodeSampledBitmapFromResource
 * go into a shared static list guarded by its own lock, so clearBitmap() can recycle them all at
 * once. Callers must stop showing those images before that call. Each sampled decode reads its
 * source twice: once for bounds only, then again for pixels at the computed inSampleSize.
 */
package com.lorrevo.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.renrelin.frame.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片工具：按需缩小解码本地/资源图片、下载网络图片、转字节、回收
 */
public class BitmapUtil {

	private static final String TAG = "BitmapUtil";

	/** 由本类解码并显示的图片，clearBitmap() 时统一回收 */
	private static final List<Bitmap> mBitmaps = new ArrayList<Bitmap>();

	/**
	 * 把 raw 资源中的图片按屏幕大小缩小解码后设给 ImageView
	 */
	public static void setImageRecource(Context context, ImageView imageView, int rawRes) {
		if (context == null || imageView == null) {
			return;
		}
		Resources res = context.getResources();
		// The target is the full screen size, so an image is shrunk only while a halved version
		// would still cover the screen.
		int reqWidth = res.getDisplayMetrics().widthPixels;
		int reqHeight = res.getDisplayMetrics().heightPixels;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this call returns no bitmap and only fills outWidth and
		// outHeight.
		decodeRaw(res, rawRes, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		// RGB_565 uses two bytes per pixel instead of four and has no transparency.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap bitmap = decodeRaw(res, rawRes, options);
		if (bitmap != null) {
			keep(bitmap);
			imageView.setImageDrawable(new BitmapDrawable(res, bitmap));
		}
	}

	private static Bitmap decodeRaw(Resources res, int rawRes, BitmapFactory.Options options) {
		InputStream is = null;
		try {
			is = res.openRawResource(rawRes);
			// Each call opens a new stream, because the bounds pass uses up the first one.
			return BitmapFactory.decodeStream(is, null, options);
		} catch (Resources.NotFoundException e) {
			LogUtil.e(TAG, e.getMessage());
			return null;
		} finally {
			closeQuietly(is);
		}
	}

	/**
	 * 下载网络图片（须在后台线程调用），失败返回 null
	 */
	public static Bitmap returnBitMap(String url) {
		if (url == null || url.length() == 0) {
			return null;
		}
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoInput(true);
			conn.connect();
			// Any status other than 200 returns null without reading the body.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			is = conn.getInputStream();
			// decodeStream returns null when the data is not an image, and that null goes straight
			// back to the caller.
			return BitmapFactory.decodeStream(is);
		} catch (IOException e) {
			LogUtil.e(TAG, e.getMessage());
			return null;
		} finally {
			closeQuietly(is);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Bitmap 转 PNG 字节
	 */
	public static byte[] Bitmap2Bytes(Bitmap bm) {
		if (bm == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 does not change the output.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	/**
	 * 回收一张图片
	 */
	public static void clearBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/**
	 * 回收由本类解码并显示过的所有图片
	 */
	public static void clearBitmap() {
		synchronized (mBitmaps) {
			// clearBitmap(Bitmap) skips entries that are already recycled; the list is then
			// emptied, so each bitmap is held only until this call.
			for (Bitmap bitmap : mBitmaps) {
				clearBitmap(bitmap);
			}
			mBitmaps.clear();
		}
	}

	/**
	 * 按目标宽高缩小解码本地图片文件，返回 BitmapDrawable；文件不存在或无法解码时返回 null
	 */
	public static Drawable decodeSampledBitmapFromResource(String path, int reqWidth, int reqHeight) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		// A path that does not exist or is not an image leaves bitmap null here, and null is
		// returned.
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return null;
		}
		keep(bitmap);
		return new BitmapDrawable(Resources.getSystem(), bitmap);
	}

	/**
	 * 计算缩小倍数（2的幂），使解码后宽高仍不小于目标宽高
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int height = options.outHeight;
		int width = options.outWidth;
		// Example: a 4000x4000 image with a 1000x1000 target halves to 2000; 2000 is at least 1000
		// so the size becomes 2, then 2000/2 = 1000 still passes so it becomes 4, then 2000/4 =
		// 500 fails, so the decode is 1000x1000. For 4000x3000 against 1080x1920, 1500 is below
		// 1920 at once, so the result is 1.
		int inSampleSize = 1;
		// A zero or negative target means no shrinking.
		if (reqWidth <= 0 || reqHeight <= 0) {
			return inSampleSize;
		}
		if (height > reqHeight || width > reqWidth) {
			int halfHeight = height / 2;
			int halfWidth = width / 2;
			while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}

	private static void keep(Bitmap bitmap) {
		synchronized (mBitmaps) {
			mBitmaps.add(bitmap);
		}
	}

	private static void closeQuietly(InputStream is) {
		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {
				LogUtil.e(TAG, e.getMessage());
			}
		}
	}
}
