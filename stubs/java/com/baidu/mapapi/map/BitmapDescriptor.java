package com.baidu.mapapi.map;

import android.view.View;

/**
 * Stand-in for the Baidu map SDK's BitmapDescriptor: the picture of a marker or info window. It
 * keeps where the picture comes from (a drawable id or a view) instead of rendering it.
 */
public final class BitmapDescriptor {

	private final int resourceId;
	private View view;

	BitmapDescriptor(int resourceId, View view) {
		this.resourceId = resourceId;
		this.view = view;
	}

	/** The drawable id it was made from, or 0. */
	public int getResourceId() {
		return resourceId;
	}

	/** The view it was made from (e.g. an info window's layout), or null. */
	public View getView() {
		return view;
	}

	public void recycle() {
		view = null;
	}
}
