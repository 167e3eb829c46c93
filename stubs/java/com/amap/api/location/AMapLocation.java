// Stand-in for AMap's AMapLocation (not served by any registry): a platform Location named after its nearest known city.
package com.amap.api.location;

import android.location.Location;

import com.amap.api.services.geocoder.RegeocodeAddress;

public class AMapLocation extends Location {
	private final RegeocodeAddress address;

	public AMapLocation(Location location) {
		super(location);
		address = RegeocodeAddress.nearest(getLatitude(), getLongitude());
	}

	public String getCity() {
		return address.getCity();
	}

	public String getProvince() {
		return address.getProvince();
	}

	public String getDistrict() {
		return "";
	}

	public String getAdCode() {
		return "";
	}
}
