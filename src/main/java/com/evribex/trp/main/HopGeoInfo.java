/*
 * Copies the city, region, country code and coordinates of one GeoInfo row into immutable fields,
 * so the hop keeps its place after the cursor is closed.
 */
package com.evribex.trp.main;

import android.database.Cursor;

import com.evribex.trp.provider.GeoInfo;

/**
 * The place of one hop, read from a GeoInfo row.
 */
public class HopGeoInfo {
	private final String city;
	private final String region_name;
	private final String country_code;
	private final double latitude;
	private final double longitude;

	/**
	 * Reads the cursor's current row by column name, so the caller must already have moved the
	 * cursor onto a row. A missing column throws IllegalArgumentException.
	 */
	public HopGeoInfo(Cursor c) {
		city = c.getString(c.getColumnIndexOrThrow(GeoInfo.CITY));
		region_name = c.getString(c.getColumnIndexOrThrow(GeoInfo.REGION_NAME));
		country_code = c.getString(c.getColumnIndexOrThrow(GeoInfo.COUNTRY_CODE));
		latitude = c.getDouble(c.getColumnIndexOrThrow(GeoInfo.LAT));
		longitude = c.getDouble(c.getColumnIndexOrThrow(GeoInfo.LONG));
	}

	public String getCity() {
		return city;
	}

	public String getRegion_name() {
		return region_name;
	}

	public String getCountry_code() {
		return country_code;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
