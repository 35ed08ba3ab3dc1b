/*
 * Stand-in for the Baidu map SDK (map renderer): no map tiles are drawn. MapView keeps the
 * marker at its centre and shows the info window above it, enough for MarketMapActivity to run.
 */
package com.baidu.mapapi.map;

import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class BaiduMap {

	private final MapView view;

	BaiduMap(MapView view) {
		this.view = view;
	}

	/** No map is drawn, so neither the zoom nor the centre changes what shows. */
	public void setMapStatus(MapStatusUpdate update) {
	}

	/** The marker is drawn at the view's centre, where the map is centred on it. */
	public void addOverlay(MarkerOptions options) {
		ImageView marker = new ImageView(view.getContext());
		marker.setImageResource(options.icon.resourceId);
		view.addView(marker, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
	}

	/**
	 * Uses no map position, unlike Baidu's, which anchors the window at the InfoWindow's
	 * coordinate; here the window is centred and moved down by twice yOffset.
	 */
	public void showInfoWindow(InfoWindow window) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		params.bottomMargin = -2 * window.yOffset;
		view.addView(window.view, params);
	}
}
