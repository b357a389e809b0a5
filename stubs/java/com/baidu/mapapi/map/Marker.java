package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's Marker: a point overlay on the map.
 */
public final class Marker extends Overlay {

	private final BitmapDescriptor icon;
	private final LatLng position;
	private final int zIndex;

	Marker(BitmapDescriptor icon, LatLng position, int zIndex) {
		this.icon = icon;
		this.position = position;
		this.zIndex = zIndex;
	}

	public LatLng getPosition() {
		return position;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public int getZIndex() {
		return zIndex;
	}
}
