/*
 * Stand-in for the Baidu map SDK (map renderer): no map tiles are drawn. MapView keeps the
 * marker at its centre and shows the info window above it, enough for MarketMapActivity to run.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatus {

	public final float zoom;
	public final LatLng target;

	MapStatus(float zoom, LatLng target) {
		this.zoom = zoom;
		this.target = target;
	}

	/**
	 * Sets only zoom here, so build gives a null target; the Baidu SDK's Builder also takes
	 * target, rotate and overlook.
	 */
	public static class Builder {

		private float zoom;

		public Builder zoom(float zoom) {
			this.zoom = zoom;
			return this;
		}

		public MapStatus build() {
			return new MapStatus(zoom, null);
		}
	}
}
