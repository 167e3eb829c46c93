/*
 * Service that registers an AMap location listener in onCreate, asking the "lbs" provider for
 * updates with a 2000 ms interval and a 10 m distance, and that unregisters it and releases the
 * manager in onDestroy. Each fix stores the city and coordinates, then starts an asynchronous
 * reverse-geocode whose callback stores the formatted address. Both steps write DemoApplication
 * and the "userInfo" preferences together.
 */
package com.beltevan.bll;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.beltevan.DemoApplication;

/**
 * While running, keeps DemoApplication's city, geoLat, geoLng and address and the "userInfo"
 * preferences location, lat, lng and address up to date from AMap location fixes.
 */
public class LocationBLL extends Service {
	private LocationManagerProxy aMapLocManager;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		aMapLocManager = LocationManagerProxy.getInstance(this);
		// The listener fields are initialised when the service is constructed, so they are already
		// set by the time this runs.
		aMapLocManager.requestLocationUpdates("lbs", 2000L, 10.0F, mLocationListener);
	}

	@Override
	public void onDestroy() {
		aMapLocManager.removeUpdates(mLocationListener);
		aMapLocManager.destory();
		super.onDestroy();
	}

	GeocodeSearch.OnGeocodeSearchListener mGeoSearchListener = new GeocodeSearch.OnGeocodeSearchListener() {
		@Override
		public void onGeocodeSearched(GeocodeResult result, int rCode) {
		}

		@Override
		public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
			// Only result code 0 with a formatted address is stored; otherwise the previous
			// address stays.
			if (rCode == 0 && result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				DemoApplication.address = result.getRegeocodeAddress().getFormatAddress();
				getSharedPreferences("userInfo", MODE_PRIVATE).edit()
						.putString("address", DemoApplication.address).commit();
			}
		}
	};

	AMapLocationListener mLocationListener = new AMapLocationListener() {
		@Override
		public void onLocationChanged(AMapLocation location) {
			if (location != null) {
				DemoApplication.city = location.getCity();
				// Coordinates are kept as strings such as "31.2304", and DaoHangFirst parses them
				// back with Double.valueOf.
				DemoApplication.geoLat = String.valueOf(location.getLatitude());
				DemoApplication.geoLng = String.valueOf(location.getLongitude());
				getSharedPreferences("userInfo", MODE_PRIVATE).edit()
						.putString("location", location.getCity())
						.putString("lat", DemoApplication.geoLat)
						.putString("lng", DemoApplication.geoLng).commit();
				GeocodeSearch geocoderSearch = new GeocodeSearch(LocationBLL.this);
				geocoderSearch.setOnGeocodeSearchListener(mGeoSearchListener);
				// A new search runs for each fix, with a 200 m radius around the fix and the
				// "autonavi" coordinate type.
				geocoderSearch.getFromLocationAsyn(new RegeocodeQuery(
						new LatLonPoint(location.getLatitude(), location.getLongitude()), 200.0F, "autonavi"));
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		// The plain android.location overload is required by the interface, but AMap fixes arrive
		// through the AMapLocation overload above.
		@Override
		public void onLocationChanged(Location location) {
		}
	};
}
