/*
 * Shows a market's location on a map. Its coordinates are read from the local database by the "id"
 * intent extra. A marker is placed at that point at zoom 15, and an info window above the marker
 * shows the market name. The map view's resume, pause and destroy calls follow the activity's own
 * lifecycle callbacks.
 */
package cn.dorrivex.wst.activity.home;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import cn.dorrivex.wst.R;
import cn.dorrivex.wst.base.BaseActivity;
import cn.dorrivex.wst.dao.MarketDetails;
import cn.dorrivex.wst.helper.DBHelper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.lidroid.xutils.view.annotation.ViewInject;

public class MarketMapActivity extends BaseActivity {

	@Override
	public int getReslayoutResID() {
		// The base class needs this method to get the layout id, so this code runs before the
		// layout holding the MapView is inflated. That puts the map SDK's initialization ahead of
		// the map view's creation.
		SDKInitializer.initialize(getApplicationContext());
		return R.layout.activity_market_map;
	}

	@ViewInject(R.id.mapview)
	private MapView mapview;

	@Override
	protected void initialize(Bundle savedInstanceState) {
		super.initialize(savedInstanceState);
		setTitleText(R.string.label_market_map).showBackButton();
		String marketId = getIntent().getStringExtra("id");
		MarketDetails marketDetails = DBHelper.getMarketDetails(marketId);

		BaiduMap baiduMap = mapview.getMap();
		LatLng point = new LatLng(marketDetails.Latitude,
				marketDetails.Longitude);

		// Zoom is set on its own first. The later centering update moves the map to the point and
		// keeps this zoom level.
		baiduMap.setMapStatus(MapStatusUpdateFactory
				.newMapStatus(new MapStatus.Builder().zoom(15).build()));
		// 构建Marker图标
		BitmapDescriptor bitmap = BitmapDescriptorFactory
				.fromResource(R.drawable.icon_gcoding);
		// 构建MarkerOption，用于在地图上添加Marker
		MarkerOptions option = new MarkerOptions().position(point).icon(bitmap)
				.zIndex(9);
		// 在地图上添加Marker，并显示
		baiduMap.addOverlay(option);
		// Centering after the marker is added means the marker and its info window start in the
		// middle of the view.
		baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(point));

		/********************** 绘制文字布局 **************************/
		// 创建InfoWindow展示的view
		TextView info = new TextView(getApplicationContext());
		info.setGravity(Gravity.CENTER);
		info.setTextColor(Color.BLACK);
		info.setText(marketDetails.MarketName);
		info.setBackgroundResource(R.drawable.popup);
		// 创建InfoWindow , 传入 view， 地理坐标， y 轴偏移量
		InfoWindow mInfoWindow = new InfoWindow(info, point, -47);
		// 显示InfoWindow
		baiduMap.showInfoWindow(mInfoWindow);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapview.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapview.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapview.onDestroy();
	}
}
