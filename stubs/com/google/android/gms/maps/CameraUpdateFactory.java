/* Stand-in for Google Play services maps (a map renderer, not served here): keeps what the app
 * gives the map and draws nothing. */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdateFactory {
	/**
	 * Works without prior initialization, unlike the library, which throws then.
	 */
	public static CameraUpdate newLatLngZoom(LatLng target, float zoom) {
		return new CameraUpdate(target, zoom);
	}
}
