/* Stand-in for Google Play services maps (a map renderer, not served here): keeps what the app
 * gives the map and draws nothing. */
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;

public class MapsInitializer {
	/**
	 * Does nothing here and never throws.
	 */
	public static void initialize(Context context) throws GooglePlayServicesNotAvailableException {
	}
}
