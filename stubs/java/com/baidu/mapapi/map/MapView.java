/*
 * Stand-in for the Baidu map SDK (map renderer): no map tiles are drawn. MapView keeps the
 * marker at its centre and shows the info window above it, enough for MarketMapActivity to run.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

	private final BaiduMap map = new BaiduMap(this);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.rgb(0xE8, 0xF0, 0xD8));
	}

	public BaiduMap getMap() {
		return map;
	}

	/**
	 * These three are empty here; in the Baidu SDK they resume, pause and free the map's rendering
	 * and must follow the activity lifecycle.
	 */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}
}
