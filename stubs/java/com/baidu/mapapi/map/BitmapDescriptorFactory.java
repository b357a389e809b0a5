/*
 * Records a drawable id or view.
 */
package com.baidu.mapapi.map;

import android.view.View;

/**
 * Stand-in for the Baidu map SDK's BitmapDescriptorFactory.
 */
public final class BitmapDescriptorFactory {

	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromResource(int resourceId) {
		return new BitmapDescriptor(resourceId, null);
	}

	public static BitmapDescriptor fromView(View view) {
		return new BitmapDescriptor(0, view);
	}
}
