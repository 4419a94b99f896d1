/*
 * Checks MainActivity under Robolectric. Clicking trace captures the started intent instead of
 * running TraceActivity. The recent-hosts adapter keeps the newest host first and persists across
 * new adapter instances. The interval setting refuses 150 or a non-number and accepts 200.
 */
package com.evribex.trp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.EditTextPreference;
import android.widget.EditText;
import android.widget.ListView;

import com.evribex.trp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Types the host, clicks trace and returns the intent that was started, or null when nothing
	 * started.
	 */
	static Intent trace(MainActivity a, String host) {
		((EditText) a.findViewById(R.id.host)).setText(host);
		a.findViewById(R.id.trace).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void traceOpensTraceActivityAndRemembersTheHost() {
		MainActivity a = Robolectric.setupActivity(MainActivity.class);
		Intent intent = trace(a, "localhost");
		assertEquals(TraceActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("127.0.0.1", intent.getStringExtra("address"));
		assertEquals("localhost", intent.getStringExtra("fqdn"));
		// The remembered host sits at the top of the list.
		assertEquals("localhost", ((ListView) a.findViewById(R.id.hostList)).getItemAtPosition(0));

		// An empty host and an unresolvable host start nothing, each show its own toast, and
		// neither is remembered.
		assertNull(trace(a, ""));
		assertEquals(a.getString(R.string.ui_host_hint), ShadowToast.getTextOfLatestToast());
		assertNull(trace(a, "no-such-host.invalid"));
		assertEquals(a.getString(R.string.ui_unknown_host), ShadowToast.getTextOfLatestToast());
		assertEquals(1, ((ListView) a.findViewById(R.id.hostList)).getCount());
	}

	@Test
	public void recentHostsNewestFirstSurviveARestartAndGo() {
		HostListAdapter hosts = new HostListAdapter(RuntimeEnvironment.getApplication());
		hosts.addToList("127.0.0.3");
		hosts.addToList("127.0.0.2");
		hosts.addToList("localhost");
		// Adding a host that is already listed moves it to the top instead of adding a second
		// copy.
		hosts.addToList("127.0.0.3");
		hosts.removeHost("127.0.0.2");
		HostListAdapter restarted = new HostListAdapter(RuntimeEnvironment.getApplication());
		assertEquals(2, restarted.getCount());
		assertEquals("127.0.0.3", restarted.getItem(0));
		assertEquals("localhost", restarted.getItem(1));

		MainActivity a = Robolectric.setupActivity(MainActivity.class);
		ListView list = (ListView) a.findViewById(R.id.hostList);
		// Position 1 is localhost; tracing it moves it to the top.
		list.performItemClick(null, 1, 1);
		assertEquals("localhost", shadowOf(a).getNextStartedActivity().getStringExtra("fqdn"));
		assertEquals("localhost", list.getItemAtPosition(0));
		shadowOf(a).clickMenuItem(R.id.menu_clear);
		// menu_clear also empties the saved list.
		assertEquals(0, new HostListAdapter(RuntimeEnvironment.getApplication()).getCount());
	}

	@Test
	public void settingsOpenFromTheMenuAndRefuseShortIntervals() {
		MainActivity a = Robolectric.setupActivity(MainActivity.class);
		shadowOf(a).clickMenuItem(R.id.menu_settings);
		Intent intent = shadowOf(a).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());

		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
		EditTextPreference interval = (EditTextPreference) settings.getPreferenceScreen()
				.findPreference("prefs_interval");
		// 150 is refused with a toast, a non-number is refused, and 200 is accepted.
		assertFalse(interval.getOnPreferenceChangeListener().onPreferenceChange(interval, "150"));
		assertEquals(settings.getString(R.string.ui_error_interval_value),
				ShadowToast.getTextOfLatestToast());
		assertFalse(interval.getOnPreferenceChangeListener().onPreferenceChange(interval, "abc"));
		assertTrue(interval.getOnPreferenceChangeListener().onPreferenceChange(interval, "200"));
	}
}
