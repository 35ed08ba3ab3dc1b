/*
 * Gets one longitude and latitude pair for the caller through OnLocationListener. getLocation uses
 * the GPS provider when it is enabled and the network provider otherwise. If that provider has a
 * last known fix, it is returned at once; otherwise a one-shot update is registered on the main
 * looper.
 */
package cn.dorrivex.wst.helper;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * 定位：取一次位置，在主线程回调一次
 */
public class LocationHelper {

	public interface OnLocationListener {
		void onLoaction(double longitude, double latitude);
	}

	public static void getLocation(Context context, final OnLocationListener listener) {
		final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		String provider = manager.isProviderEnabled(LocationManager.GPS_PROVIDER) ? LocationManager.GPS_PROVIDER
				: LocationManager.NETWORK_PROVIDER;
		// 有上次的位置时直接使用，否则等待一次新的定位
		Location last = manager.getLastKnownLocation(provider);
		if (last != null) {
			listener.onLoaction(last.getLongitude(), last.getLatitude());
			return;
		}
		// requestSingleUpdate delivers a single fix and then drops the listener, so onLoaction
		// runs at most once per call. The status and provider callbacks are left empty.
		manager.requestSingleUpdate(provider, new LocationListener() {

			@Override
			public void onLocationChanged(Location location) {
				listener.onLoaction(location.getLongitude(), location.getLatitude());
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		}, Looper.getMainLooper());
	}
}
