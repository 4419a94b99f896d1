/*
 * Runs TraceActivity under Robolectric with real ping processes against 127.0.0.1. It polls with
 * await while idling the main looper, so bus events reach the UI. It checks the list rows, pause
 * and resume through the process states read from /proc, reverting and leaving, the shared report,
 * the hop dialog, and the map with GeoIP served by a local stub or unreachable. tearDown destroys
 * the activity after each test.
 */
package com.evribex.trp.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.widget.ShareActionProvider;
import com.evribex.trp.R;
import com.evribex.trp.main.Hop;
import com.evribex.trp.main.Hops;
import com.evribex.trp.main.PingAsyncTask;
import com.evribex.trp.main.ProcessKiller;
import com.evribex.trp.provider.GeoInfo;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.MarkerOptions;
import com.sun.net.httpserver.HttpServer;

import geoip.GeoIpServer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TraceActivityTest {
	ActivityController<TraceActivity> controller;

	/** Starts TraceActivity as the launcher does; GeoIP is on when a service URL is given. */
	TraceActivity start(String address, String geoipUrl) {
		// An interval of 200 keeps the pinger fast. GeoIP is on only when a URL is given.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("prefs_interval", "200").putBoolean("prefs_enable_geoip", geoipUrl != null)
				.putString("prefs_geoip_url", geoipUrl).commit();
		// The address is passed in both extras, as MainActivity does for a numeric host.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TraceActivity.class)
				.putExtra("address", address).putExtra("fqdn", address);
		// setup runs create, start and resume; the controller is kept so tearDown can destroy the
		// activity.
		controller = Robolectric.buildActivity(TraceActivity.class, intent).setup();
		return controller.get();
	}

	static void await(Callable<Boolean> condition) throws Exception {
		// Polls at most 200 times with 50 ms between polls, about 10 s in all; the final assert
		// fails the test on timeout.
		for (int i = 0; i < 200 && !condition.call(); i++) {
			// Runs queued main-thread work, such as the bus posts from onPostExecute and
			// onProgressUpdate.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertTrue(condition.call());
	}

	static TextView row(TraceActivity a, int id) {
		ListView list = (ListView) a.findViewById(android.R.id.list);
		// Reads only the first row, which is hop 1.
		return (TextView) list.getChildAt(0).findViewById(id);
	}

	static int sent(TraceActivity a) {
		return Integer.parseInt(row(a, R.id.tiPacketCount).getText().toString());
	}

	static PingAsyncTask pinger() throws Exception {
		Field pinger = TraceActivity.class.getDeclaredField("pingerTask");
		pinger.setAccessible(true);
		// pingerTask is a static field, so null is passed in place of an instance.
		return (PingAsyncTask) pinger.get(null);
	}

	/** the states of this JVM's child processes, as /proc gives them */
	static String childStates() throws Exception {
		StringBuilder states = new StringBuilder();
		// Lists this JVM's direct children, among them the ping processes.
		for (ProcessHandle p : ProcessHandle.current().children().toArray(ProcessHandle[]::new)) {
			// A child that ended between being listed and being read is skipped.
			try {
				String stat = new String(Files.readAllBytes(Paths.get("/proc/" + p.pid() + "/stat")));
				// The state letter follows the last ')' and a space: for example T for a stopped
				// process and Z for an ended one that has not been reaped.
				states.append(stat.charAt(stat.lastIndexOf(')') + 2));
			} catch (java.io.IOException ended) {
			}
		}
		return states.toString();
	}

	@After
	public void tearDown() {
		// A test that failed before start leaves the controller null.
		if (controller != null)
			controller.pause().stop().destroy();
	}

	@Test
	public void traceListsTheHopAndThePingerCountsOn() throws Exception {
		final TraceActivity a = start("127.0.0.1", null);
		await(() -> ((ListView) a.findViewById(android.R.id.list)).getChildCount() == 1
				&& !row(a, R.id.tiPacketCount).getText().toString().equals("0"));
		final int first = sent(a);
		// Two more packets show that the pinger keeps counting.
		await(() -> sent(a) > first + 1);
		assertEquals("1", row(a, R.id.hopNumber).getText().toString());
		assertEquals(1, Hops.getHops().size());
		assertEquals("127.0.0.1", Hops.getHops().first().getInetAddress().getHostAddress());
		// Loopback answers every ping, so nothing is lost.
		assertEquals("0%", row(a, R.id.tiLossPct).getText().toString());
	}

	@Test
	public void failedTraceShowsItsErrorAndStartsNoPinger() throws Exception {
		start("no-such-host.invalid", null);
		// The toast carries Tracer's error for a missing target.
		await(() -> "Unknown host".equals(ShadowToast.getTextOfLatestToast()));
		// The wait shows that no pinger starts later.
		Thread.sleep(500);
		assertTrue(Hops.getHops().isEmpty());
		// Zombies are ignored, and no live ping process may remain.
		assertEquals("", childStates().replace("Z", ""));
	}

	@Test
	public void pauseStopsThePingProcessesAndResumeContinuesThem() throws Exception {
		final TraceActivity a = start("127.0.0.1", null);
		await(() -> sent(a) > 1);
		shadowOf(a).clickMenuItem(R.id.menu_pause);
		// T+ means every child has been stopped by SIGSTOP.
		await(() -> childStates().matches("T+"));
		final int paused = Hops.getHops().first().getSentCount();
		// 600 ms is three intervals of 200 ms, during which no packet may be counted.
		Thread.sleep(600);
		assertEquals(paused, Hops.getHops().first().getSentCount());
		// A second click resumes the pinger.
		shadowOf(a).clickMenuItem(R.id.menu_pause);
		await(() -> Hops.getHops().first().getSentCount() > paused + 1);
		// No child is left stopped.
		assertFalse(childStates().contains("T"));
	}

	@Test
	public void withoutAutopingThePingerStartsPaused() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("prefs_autoping", false).commit();
		start("127.0.0.1", null);
		// With autoping off, the hop appears but its processes are already stopped.
		await(() -> !Hops.getHops().isEmpty() && childStates().matches("T+"));
		final int sent = Hops.getHops().first().getSentCount();
		Thread.sleep(600);
		assertEquals(sent, Hops.getHops().first().getSentCount());
	}

	@Test
	public void toggleRevertAndBack() throws Exception {
		final TraceActivity a = start("127.0.0.1", null);
		// The hostname column first shows the resolved name.
		await(() -> sent(a) > 0 && row(a, R.id.tiHostname).getText().toString().equals("localhost"));
		shadowOf(a).clickMenuItem(R.id.menu_toggleip);
		// Toggling shows the numeric address instead.
		await(() -> row(a, R.id.tiHostname).getText().toString().equals("127.0.0.1"));

		final Hop before = Hops.getHops().first();
		shadowOf(a).clickMenuItem(R.id.menu_revert);
		shadowOf(a).clickMenuItem(R.id.menu_revert); // while the first revert's trace runs
		// Revert replaced the hop set, so it is either still empty or holds a new Hop object.
		assertTrue(Hops.getHops().isEmpty() || Hops.getHops().first() != before);
		await(() -> !Hops.getHops().isEmpty() && Hops.getHops().first().getSentCount() > 2);
		assertEquals(0, Hops.getHops().first().getLossPct(), 0); // one pinger counts each reply

		// Back clears the hops at once, and the child processes then end.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(Hops.getHops().isEmpty());
		await(() -> childStates().replace("Z", "").isEmpty());
	}

	@Test
	public void aTraceStartsAfterAStoppedPingerAndAnUnreadPingEnds() throws Exception {
		final TraceActivity a = start("127.0.0.1", null);
		await(() -> sent(a) > 1);
		pinger().stop(); // the pinger has stopped
		// Kills the remaining ping processes so the next start begins with none.
		ProcessKiller.killall();
		tearDown();
		// a packet size under 16 gives replies without a time, which the pinger can't read
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("prefs_packetsize", "8").commit();
		start("127.0.0.1", null);
		// The new trace has started its pinger.
		await(() -> pinger() != null);
		Thread.sleep(1000);
		// One hop is listed even though the replies cannot be read, and after a second no ping
		// process is still alive.
		assertEquals(1, Hops.getHops().size());
		assertEquals("", childStates().replace("Z", ""));
	}

	@Test
	public void shareReportHoldsTheHeaderAndOneLinePerHop() throws Exception {
		final TraceActivity a = start("127.0.0.1", null);
		await(() -> sent(a) > 1);
		// The report goes into the ShareActionProvider's intent, which is read back below.
		shadowOf(a).clickMenuItem(R.id.menu_copy_report);
		// ActivityChooserModel is not public, so reflection fetches the model for the default
		// share history file and then its intent.
		Method get = Class.forName("com.actionbarsherlock.widget.ActivityChooserModel").getMethod(
				"get", Context.class, String.class);
		get.setAccessible(true);
		Object model = get.invoke(null, a, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME);
		Method getIntent = model.getClass().getMethod("getIntent");
		getIntent.setAccessible(true);
		String[] report = ((Intent) getIntent.invoke(model)).getStringExtra(Intent.EXTRA_TEXT)
				.split("\n");
		// One header line plus one line for hop 1.
		assertEquals(2, report.length);
		assertTrue(report[0], report[0].startsWith(a.getString(R.string.report_head) + " 127.0.0.1 #: Hop"));
		// The hop column is padded with spaces, then comes a no-break-space field between tabs,
		// then sent/received and the loss.
		assertTrue(report[1], report[1].matches(" 1: 127\\.0\\.0\\.1 +\t\u00A0\t\\d+/\\d+ \\d+%\t.*"));
	}

	@Test
	public void hopDetailsShowTheHopAndRefresh() throws Exception {
		final TraceActivity a = start("127.0.0.1", null);
		await(() -> sent(a) > 1); // the pinger counts: the trace is over, its hops are final
		ListView list = (ListView) a.findViewById(android.R.id.list);
		// Clicking row 0 opens the hop's detail dialog.
		list.performItemClick(list.getChildAt(0), 0, 0);
		final android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("127.0.0.1", ((TextView) dialog.findViewById(R.id.xtend_ip)).getText().toString());
		final String sent = ((TextView) dialog.findViewById(R.id.xtend_pkt_sent)).getText().toString();
		// The dialog refreshes: its sent count changes while it is open.
		await(() -> !((TextView) dialog.findViewById(R.id.xtend_pkt_sent)).getText().toString()
				.equals(sent));
		assertEquals("0%", ((TextView) dialog.findViewById(R.id.xtend_pkt_loss)).getText().toString());
	}

	GoogleMap selectMap(TraceActivity a) {
		// Navigation item 1 is the map tab, and idling lets its fragment attach.
		a.getSupportActionBar().setSelectedNavigationItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		// The map's markers, polylines and camera are read directly as fields below.
		return ((MapFragment) a.getSupportFragmentManager().findFragmentByTag("map")).getMap();
	}

	@Test
	public void geoIpLocatesTheHopsAndTheMapMarksThem() throws Exception {
		// Port 0 takes any free port, and the answers come from the CSV stub.
		HttpServer server = GeoIpServer.start(0, "stubs/geoip/geoip.csv");
		final TraceActivity a = start("127.0.0.1", "http://127.0.0.1:"
				+ server.getAddress().getPort() + "/json/");
		final GoogleMap map = selectMap(a);
		await(() -> map.markers.size() == 1);
		// The server stops once the marker exists, so no later lookup can reach the service.
		server.stop(0);
		Hop hop = Hops.getHops().first();
		MarkerOptions marker = map.markers.get(0);
		// Checks the marker's icon, title and position from the stub, a red polyline, and the
		// camera centred on the marker.
		assertEquals("number_1.png", marker.icon.asset);
		assertEquals(hop.getHopInfoString(), marker.title);
		assertEquals(51.5074, marker.position.latitude, 1e-9);
		assertEquals(-0.1278, marker.position.longitude, 1e-9);
		assertEquals(android.graphics.Color.RED, map.polylines.get(0).color);
		assertEquals(marker.position, map.camera.target);
		// The service's answer was cached as a provider row.
		android.database.Cursor row = a.getContentResolver().query(GeoInfo.CONTENT_URI, null,
				GeoInfo.IP + "=?", new String[] { "127.0.0.1" }, null);
		assertTrue(row.moveToFirst());
		assertEquals("London", row.getString(row.getColumnIndex(GeoInfo.CITY)));
		row.close();

		// with the service gone, the place comes from the provider
		hop.setHopGeoInfo(null);
		// With the service gone, this rerun can only take the place from the cached row.
		a.startGeoIpTask();
		await(() -> hop.getHopGeoInfo() != null && "London".equals(hop.getHopGeoInfo().getCity()));
	}

	@Test
	public void mapTellsWhenGeoIpFailedOrIsOff() throws Exception {
		// Opening and then closing a socket gives a port with nothing listening, so the GeoIP
		// connection is refused.
		java.net.ServerSocket closed = new java.net.ServerSocket(0);
		closed.close();
		final TraceActivity a = start("127.0.0.1", "http://127.0.0.1:" + closed.getLocalPort() + "/json/");
		final GoogleMap map = selectMap(a);
		// The failed task shows geoip_failed and places no marker.
		await(() -> a.getString(R.string.geoip_failed).equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(map.markers.isEmpty());
		tearDown();

		// With GeoIP off, selecting the map shows geoip_disabled straight away.
		selectMap(start("127.0.0.1", null));
		assertEquals(a.getString(R.string.geoip_disabled), ShadowToast.getTextOfLatestToast());
		// the trace ends before the next test starts
		await(() -> !Hops.getHops().isEmpty() && Hops.getHops().first().getSentCount() > 1);
	}
}
