/*
 * Stand-in for the Baidu map SDK (map renderer): no map tiles are drawn. MapView keeps the
 * marker at its centre and shows the info window above it, enough for MarketMapActivity to run.
 */
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {

	final View view;
	final int yOffset;

	/**
	 * position is ignored here, while in the Baidu SDK it anchors the window on the map.
	 */
	public InfoWindow(View view, LatLng position, int yOffset) {
		this.view = view;
		this.yOffset = yOffset;
	}
}
