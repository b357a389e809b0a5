package com.welvilio.agent.android.instrumentation;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Stand-in for the welvilio APM agent's BitmapFactory wrapper: hands the call to BitmapFactory.
 */
public final class BitmapFactoryInstrumentation {

	private BitmapFactoryInstrumentation() {
	}

	public static Bitmap decodeResource(Resources res, int id) {
		return BitmapFactory.decodeResource(res, id);
	}
}
