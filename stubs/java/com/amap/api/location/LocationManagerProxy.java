// Stand-in for AMap's LocationManagerProxy (not served by any registry): hands on to the platform LocationManager.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

public class LocationManagerProxy {
	private final LocationManager manager;
	private LocationListener platform;

	private LocationManagerProxy(Context context) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	// AMap's "lbs" provider is the platform's network provider; a last known fix is delivered first.
	public void requestLocationUpdates(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
		String name = "lbs".equals(provider) ? LocationManager.NETWORK_PROVIDER : provider;
		final LocationListener l = platform = location -> listener.onLocationChanged(new AMapLocation(location));
		manager.requestLocationUpdates(name, minTime, minDistance, l);
		final Location last = manager.getLastKnownLocation(name);
		if (last != null) {
			new Handler(Looper.getMainLooper()).post(() -> {
				if (platform == l) {
					l.onLocationChanged(last);
				}
			});
		}
	}

	public void removeUpdates(AMapLocationListener listener) {
		manager.removeUpdates(platform);
		platform = null;
	}

	public void destory() {
	}
}
