package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/**
 * Stand-in for the Baidu map SDK's MapStatusUpdate: a change to apply to the map's status, either
 * a whole new status or a new centre only (zoom kept).
 */
public final class MapStatusUpdate {

	private final MapStatus status;
	private final LatLng center;

	MapStatusUpdate(MapStatus status, LatLng center) {
		this.status = status;
		this.center = center;
	}

	/** The status after applying this change to current. */
	MapStatus applyTo(MapStatus current) {
		if (status != null) {
			// A status built without a target keeps the current centre.
			LatLng target = status.target != null ? status.target : current.target;
			return new MapStatus(target, status.zoom);
		}
		return new MapStatus(center, current.zoom);
	}
}
