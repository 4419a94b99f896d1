/*
 * Runs on the AsyncTask background thread and walks the shared hop set in order. Each hop that
 * answered first looks up its place in the GeoInfo content provider. On a miss, the service's JSON
 * is stored as a provider row and then read back with the same query, so a hop always gets its
 * place from a provider row. When the walk ends, the result is posted on the UI thread as a
 * GeoQueryFinishedEvent.
 */
package com.evribex.trp.main;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.util.Log;

import com.evribex.trp.eventbus.BusProvider;
import com.evribex.trp.eventbus.GeoQueryFinishedEvent;
import com.evribex.trp.provider.GeoInfo;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Finds the place of each hop: from the GeoInfoProvider cache when it holds the address, else from
 * the GeoIP service, whose answer is then cached.
 */
public class GeoIpQueryTask extends AsyncTask<Activity, Void, Boolean> {
	private static final String LOG_TAG = "TracePing";
	private static final String[] TEXT_COLUMNS = { GeoInfo.IP, GeoInfo.COUNTRY_CODE,
			GeoInfo.COUNTRY_NAME, GeoInfo.REGION_NAME, GeoInfo.CITY };

	@Override
	protected Boolean doInBackground(Activity... activity) {
		ContentResolver resolver = activity[0].getContentResolver();
		// The hop's address text is appended directly to this preference value, so the stored URL
		// must end exactly where the address belongs, for example with a slash.
		String url = PreferenceManager.getDefaultSharedPreferences(activity[0]).getString(
				"prefs_geoip_url", "http://freegeoip.net/json/");
		try {
			for (Hop hop : Hops.getHops()) {
				// A hop that never answered has no address to locate, so it is skipped.
				if (hop.getInetAddress().equals(Hop.NULL_ADDRESS))
					continue;
				String ip = hop.getInetAddress().getHostAddress();
				if (!query(resolver, hop, ip)) {
					JSONObject json = fetch(url + ip);
					// A 404 only leaves this hop without a place; the loop goes on to the next
					// hop.
					if (json == null)
						continue;
					ContentValues values = new ContentValues();
					for (String column : TEXT_COLUMNS)
						values.put(column, json.getString(column));
					values.put(GeoInfo.LAT, json.getDouble(GeoInfo.LAT));
					values.put(GeoInfo.LONG, json.getDouble(GeoInfo.LONG));
					resolver.insert(GeoInfo.CONTENT_URI, values);
					// Reading the inserted row back gives the hop its place in the same form as a
					// cache hit.
					query(resolver, hop, ip);
				}
			}
			return true;
		} catch (Exception e) {
			Log.e(LOG_TAG, "GeoIP query failed: " + e);
			return false;
		}
	}

	/**
	 * Gives the hop its cached place; false when the cache does not hold the address.
	 */
	private boolean query(ContentResolver resolver, Hop hop, String ip) {
		// A null projection returns every column, and HopGeoInfo then reads the ones it needs by
		// name.
		Cursor c = resolver.query(GeoInfo.CONTENT_URI, null, GeoInfo.IP + "=?",
				new String[] { ip }, null);
		try {
			if (!c.moveToFirst())
				return false;
			hop.setHopGeoInfo(new HopGeoInfo(c));
			return true;
		} finally {
			c.close();
		}
	}

	/**
	 * The service's answer, or null when it does not know the address.
	 */
	private JSONObject fetch(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			// On a 404, HttpURLConnection throws FileNotFoundException from getInputStream, and
			// that case is turned into null. Every other error reaches the caller.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			// Copies the whole body in chunks of 1024 bytes until the end of the stream, then
			// decodes it as UTF-8.
			for (int n; (n = in.read(buffer)) != -1;)
				body.write(buffer, 0, n);
			return new JSONObject(body.toString("UTF-8"));
		} catch (FileNotFoundException e) {
			return null; // 404: an address the service does not know
		} finally {
			connection.disconnect();
		}
	}

	@Override
	protected void onPostExecute(Boolean successful) {
		// onPostExecute runs on the UI thread, so subscribers receive the event there.
		BusProvider.getInstance().post(new GeoQueryFinishedEvent(successful));
	}
}
