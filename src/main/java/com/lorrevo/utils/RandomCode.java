/*
 * Makes a four-character code from an alphabet without look-alike characters and draws it on a
 * light grey bitmap. Each character gets its own random colour, skew and offset, and three random
 * lines are drawn over it. createSecurityCodeBitmap replaces the stored code on every call, so
 * getRandomStr returns the code of the latest bitmap, and an empty string before the first call.
 */
package com.lorrevo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.Random;

/**
 * 本地图形验证码：生成随机字符并画成图片，由页面自行比对（不区分大小写）
 */
public class RandomCode {

	/** 去掉了易混淆的 0/O、1/I/l 等字符 */
	private static final char[] CHARS = "23456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghjkmnpqrstuvwxyz".toCharArray();

	/** 验证码位数 */
	private static final int CODE_LENGTH = 4;

	/** 干扰线条数 */
	private static final int LINE_NUMBER = 3;

	private final Context context;
	private final Random random = new Random();
	private String code = "";

	public RandomCode(Context context) {
		this.context = context;
	}

	/**
	 * 当前图片上的验证码
	 */
	public String getRandomStr() {
		return code;
	}

	/**
	 * 生成新的验证码并画成图片
	 * 
	 * @param width 图片宽（px）
	 * @param height 图片高（px）
	 * @param fontSize 字号（sp）
	 * @param scaledDensity 字体缩放密度
	 */
	public Bitmap createSecurityCodeBitmap(int width, int height, int fontSize, float scaledDensity) {
		code = createCode();
		// Sizes below 1 are raised to 1, because a bitmap cannot have a zero dimension.
		int w = Math.max(1, width);
		int h = Math.max(1, height);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.rgb(240, 240, 240));

		// Converts fontSize to pixels by multiplying by scaledDensity; a zero or negative density
		// falls back to 1.
		float textSize = fontSize * (scaledDensity > 0 ? scaledDensity : 1f);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(textSize);
		paint.setTypeface(Typeface.DEFAULT_BOLD);

		// 逐个字符画出，位置、颜色、倾斜随机
		float cellWidth = (float) w / (CODE_LENGTH + 1);
		// Centres the baseline vertically: with height 60 and text size 30, (60+30)/2 - 3 gives
		// 42.
		float baseY = (h + textSize) / 2f - textSize * 0.1f;
		for (int i = 0; i < code.length(); i++) {
			paint.setColor(randomColor());
			paint.setFakeBoldText(random.nextBoolean());
			// Skew ranges from -0.5 to 0.5 in steps of 0.1.
			paint.setTextSkewX((random.nextInt(11) - 5) / 10f);
			float x = cellWidth * (i + 0.5f) + random.nextInt(Math.max(1, (int) (cellWidth / 3)));
			// Moves each character up or down by about h/12: with height 60 that is -5 to +4 px.
			float y = baseY + random.nextInt(Math.max(1, h / 6)) - h / 12f;
			canvas.drawText(String.valueOf(code.charAt(i)), x, y, paint);
		}

		// 干扰线
		Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		linePaint.setStrokeWidth(Math.max(1f, h / 30f));
		for (int i = 0; i < LINE_NUMBER; i++) {
			linePaint.setColor(randomColor());
			canvas.drawLine(random.nextInt(w), random.nextInt(h), random.nextInt(w), random.nextInt(h), linePaint);
		}
		return bitmap;
	}

	private String createCode() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < CODE_LENGTH; i++) {
			sb.append(CHARS[random.nextInt(CHARS.length)]);
		}
		return sb.toString();
	}

	private int randomColor() {
		// 偏深的颜色，保证在浅色背景上看得清
		return Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160));
	}
}
