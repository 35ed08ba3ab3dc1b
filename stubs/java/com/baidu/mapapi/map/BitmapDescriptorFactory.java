/*
 * Stand-in for the Baidu map SDK (map renderer): no map tiles are drawn. MapView keeps the
 * marker at its centre and shows the info window above it, enough for MarketMapActivity to run.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resourceId) {
		// Only wraps the id; the Baidu SDK decodes the drawable resource into a bitmap here.
		return new BitmapDescriptor(resourceId);
	}
}
