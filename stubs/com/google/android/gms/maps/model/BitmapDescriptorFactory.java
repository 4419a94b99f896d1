/* Stand-in for Google Play services maps (a map renderer, not served here): keeps what the app
 * gives the map and draws nothing. */
package com.google.android.gms.maps.model;

public class BitmapDescriptorFactory {
	/**
	 * Needs no prior initialization here, unlike the library.
	 */
	public static BitmapDescriptor fromAsset(String assetName) {
		return new BitmapDescriptor(assetName);
	}
}
