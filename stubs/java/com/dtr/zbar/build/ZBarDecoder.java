package com.dtr.zbar.build;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

/**
 * Stand-in for ZBar's ZBarDecoder (native barcode decoder): decodes the luminance (Y) plane of a
 * camera frame with ZXing instead, for the same 1D and 2D codes.
 */
public class ZBarDecoder {

	/**
	 * Decodes the crop rectangle (x, y, cropWidth, cropHeight) of a frame whose first
	 * width*height bytes are its Y plane. The rectangle is clipped to the frame. Returns the code's
	 * text, or null when no code is found.
	 */
	public String decodeCrop(byte[] data, int width, int height, int x, int y, int cropWidth,
			int cropHeight) {
		if (data == null || width <= 0 || height <= 0 || data.length < width * height) {
			return null;
		}
		int left = Math.max(0, x);
		int top = Math.max(0, y);
		int right = Math.min(width, x + cropWidth);
		int bottom = Math.min(height, y + cropHeight);
		if (right <= left || bottom <= top) {
			return null;
		}
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, left, top,
				right - left, bottom - top, false);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		MultiFormatReader reader = new MultiFormatReader();
		try {
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
			return result.getText();
		} catch (ReaderException e) {
			return null;
		} finally {
			reader.reset();
		}
	}
}
