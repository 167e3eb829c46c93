// Stand-in for AMap's GeocodeResult (not served by any registry): never delivered.
package com.amap.api.services.geocoder;

public class GeocodeResult {
}
