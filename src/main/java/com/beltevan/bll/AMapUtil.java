/*
 * Formats map values for display: a distance label between two points, and a millisecond timestamp
 * in the default time zone.
 */
package com.beltevan.bll;

import com.amap.api.maps.model.LatLng;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AMapUtil {

	/**
	 * Great-circle (haversine) distance as a label: whole metres under 1 km ("850m"), otherwise
	 * kilometres with one decimal ("1.2km").
	 */
	public static String getDistance(LatLng start, LatLng end) {
		double lat1 = Math.toRadians(start.latitude);
		double lat2 = Math.toRadians(end.latitude);
		double dLat = lat2 - lat1;
		double dLng = Math.toRadians(end.longitude - start.longitude);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		// 6371000 m is the Earth's mean radius.
		double meters = 2 * 6371000 * Math.asin(Math.sqrt(a));
		if (meters < 1000) {
			return Math.round(meters) + "m";
		}
		// Dividing by 100 before rounding keeps one decimal: 1250 m gives round(12.5) = 13, shown
		// as 1.3km.
		return Math.round(meters / 100) / 10.0 + "km";
	}

	public static String convertToTime(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
	}
}
