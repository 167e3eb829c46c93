// Stand-in for AMap's RegeocodeAddress (not served by any registry): the nearest city of a small table (the backend stand-in's cities).
package com.amap.api.services.geocoder;

/**
 * Unlike AMap's address, which its reverse-geocoding service fills in, this stub returns the
 * closest of three fixed cities by squared degree distance.
 */
public class RegeocodeAddress {
	private static final String[][] CITIES = {{"杭州", "浙江"}, {"上海", "上海"}, {"北京", "北京"}};
	private static final double[][] POINTS = {{30.2741, 120.1551}, {31.2304, 121.4737}, {39.9042, 116.4074}};
	private final String city, province;

	private RegeocodeAddress(String city, String province) {
		this.city = city;
		this.province = province;
	}

	public static RegeocodeAddress nearest(double lat, double lng) {
		int best = 0;
		double bestD = Double.MAX_VALUE;
		for (int i = 0; i < POINTS.length; i++) {
			double dLat = POINTS[i][0] - lat, dLng = POINTS[i][1] - lng, d = dLat * dLat + dLng * dLng;
			if (d < bestD) {
				bestD = d;
				best = i;
			}
		}
		return new RegeocodeAddress(CITIES[best][0], CITIES[best][1]);
	}

	public String getCity() {
		return city;
	}

	public String getProvince() {
		return province;
	}

	public String getFormatAddress() {
		return province.equals(city) ? city : province + city;
	}
}
