/* Stand-in for Google Play services maps (a map renderer, not served here): keeps what the app
 * gives the map and draws nothing. */
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the markers, polylines and camera it is given; its view lists the markers as text.
 */
public class GoogleMap {
	public final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
	public final List<PolylineOptions> polylines = new ArrayList<PolylineOptions>();
	public CameraUpdate camera;
	private final TextView view;
	private boolean myLocationEnabled;

	GoogleMap(TextView view) {
		this.view = view;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	/** the device's last known location while enabled, else null */
	public Location getMyLocation() {
		// Gives null while disabled, where the library throws IllegalStateException; otherwise
		// gives the first last-known fix of any enabled provider.
		if (!myLocationEnabled)
			return null;
		LocationManager manager = (LocationManager) view.getContext().getSystemService(
				Context.LOCATION_SERVICE);
		for (String provider : manager.getProviders(true)) {
			Location location = manager.getLastKnownLocation(provider);
			if (location != null)
				return location;
		}
		return null;
	}

	public void clear() {
		markers.clear();
		polylines.clear();
		show();
	}

	public void addMarker(MarkerOptions marker) {
		markers.add(marker);
		show();
	}

	/**
	 * The polyline is kept but never listed in the text, and no Polyline is returned.
	 */
	public void addPolyline(PolylineOptions polyline) {
		polylines.add(polyline);
	}

	public void moveCamera(CameraUpdate update) {
		camera = update;
	}

	private void show() {
		StringBuilder text = new StringBuilder();
		for (MarkerOptions m : markers)
			text.append(m.icon.asset).append(' ').append(m.title == null ? "" : m.title + " ")
					.append(m.position).append('\n');
		view.setText(text);
	}
}
