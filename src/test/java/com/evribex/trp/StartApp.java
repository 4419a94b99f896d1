/*
 * Runs the real app under Robolectric. It sets the GeoIP preferences, types the host into
 * MainActivity, clicks trace and builds TraceActivity from the intent that click started. Every
 * second it prints the list rows, then it switches to the map tab and prints the map's view. text
 * flattens each view tree into the strings a user would read.
 */
package com.evribex.trp;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evribex.trp.ui.MainActivity;
import com.evribex.trp.ui.TraceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app under Robolectric, traces -Dhost (GeoIP from -Dgeoip when given) for -Dseconds,
 * and prints the trace list and then the map tab's markers. Not part of the test run:
 * mvn test -Dtest=StartApp -Dhost=127.0.0.1 -Dgeoip=http://127.0.0.1:8089/json/ -Dseconds=10
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void run() throws Exception {
		String geoip = System.getProperty("geoip");
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		// Without -Dgeoip, GeoIP is switched off and a null URL is stored.
		PreferenceManager.getDefaultSharedPreferences(main).edit()
				.putBoolean("prefs_enable_geoip", geoip != null).putString("prefs_geoip_url", geoip).commit();
		((EditText) main.findViewById(R.id.host)).setText(System.getProperty("host", "127.0.0.1"));
		main.findViewById(R.id.trace).performClick();
		ActivityController<TraceActivity> trace = Robolectric.buildActivity(TraceActivity.class,
				shadowOf(main).getNextStartedActivity()).setup();
		ListView list = (ListView) trace.get().findViewById(android.R.id.list);
		for (int s = 1; s <= Integer.getInteger("seconds", 10); s++) {
			// Twenty rounds of idling the main looper and sleeping 50 ms make one second, and let
			// posted hop updates reach the list.
			for (int i = 0; i < 20; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(50);
			}
			System.out.println("after " + s + " s:");
			for (int i = 0; i < list.getChildCount(); i++)
				System.out.println(text(list.getChildAt(i)));
		}
		// Navigation item 1 is the map tab.
		trace.get().getSupportActionBar().setSelectedNavigationItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("map:\n" + text(trace.get().getSupportFragmentManager()
				.findFragmentByTag("map").getView()));
		// Runs the activity's pause, stop and destroy callbacks in that order.
		trace.pause().stop().destroy();
	}

	/** the texts of a row, as the user reads them */
	static String text(View v) {
		// Recursive: a TextView gives its text, and a group joins its children's texts with two
		// spaces.
		if (v instanceof TextView)
			return ((TextView) v).getText().toString();
		StringBuilder row = new StringBuilder();
		for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
			row.append(text(((ViewGroup) v).getChildAt(i))).append("  ");
		return row.toString();
	}
}
