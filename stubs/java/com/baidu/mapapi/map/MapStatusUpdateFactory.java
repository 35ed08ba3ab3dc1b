/*
 * Stand-in for the Baidu map SDK (map renderer): no map tiles are drawn. MapView keeps the
 * marker at its centre and shows the info window above it, enough for MarketMapActivity to run.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdateFactory {

	public static MapStatusUpdate newMapStatus(MapStatus status) {
		return new MapStatusUpdate(status);
	}

	/** Moves the centre and keeps the zoom. */
	public static MapStatusUpdate newLatLng(LatLng target) {
		return new MapStatusUpdate(new MapStatus(-1, target));
	}
}
