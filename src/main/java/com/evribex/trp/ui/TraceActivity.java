/*
 * Runs a traceroute to the host given in the intent extras, then pings its hops, and shows the
 * results in Trace and Map tabs. startTrace launches a TraceAsyncTask; a successful
 * TraceFinishedEvent from the event bus makes traceFinished start a PingAsyncTask and, if enabled,
 * a GeoIpQueryTask. Both tasks sit in static fields, so they outlive a recreated activity, and
 * onResume starts a trace only when both are null and no orientation change is pending. userPaused
 * is saved to preferences in onPause, merged back in onResume and applied by setPaused to the
 * pinger, its process and the wake lock.
 */
package com.evribex.trp.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.MapsInitializer;
import com.evribex.trp.R;
import com.evribex.trp.eventbus.BusProvider;
import com.evribex.trp.eventbus.TraceFinishedEvent;
import com.evribex.trp.main.GeoIpQueryTask;
import com.evribex.trp.main.Hop;
import com.evribex.trp.main.Hops;
import com.evribex.trp.main.PingAsyncTask;
import com.evribex.trp.main.ProcessKiller;
import com.evribex.trp.main.TraceAsyncTask;
import com.evribex.trp.main.TracerConfig;
import com.squareup.otto.Subscribe;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.SortedSet;

public class TraceActivity extends SherlockFragmentActivity implements
		TraceFragment.OnHopClickedListener {
	/**
	 * Static, so a running pinger survives activity recreation; null means no pinger exists, and
	 * stopAll sets it back to null.
	 */
	private static PingAsyncTask pingerTask;
	/**
	 * Set by startTrace and set to null by stopAll; onResume starts a new trace only while this
	 * and pingerTask are both null.
	 */
	private static TraceAsyncTask tracerTask;
	/**
	 * Loaded at the end of onCreate; readConfig, onPause and lockWakeLock all read it, so it must
	 * be set before the first onResume.
	 */
	private SharedPreferences prefs = null;
	private boolean userPaused = false; // user controlled state
	/**
	 * Written by setPaused even when no pinger exists, and saved in the instance state bundle.
	 */
	private boolean isPaused; // internal state
	private PowerManager.WakeLock wakeLock;
	private static final String LOG_TAG = "TracePing";
	public static final int EXTENDED_INFO_DIALOG_ID = 1;
	public static final int MENU_ITEM_COPY_LINE = Menu.FIRST;
	private static final String ACTIVE_TAB = "active_tab";
	private static final String ORIENTATION_CHANGE = "orientation_change";
	/**
	 * IS_PAUSED is also the preference key under which onPause stores userPaused and from which
	 * onResume reads it.
	 */
	private static final String IS_PAUSED = "user_paused";
	private String host = null;
	private String fqdn = null;
	private InetAddress targetIp;
	private InetAddress ownIp;
	private boolean autoping;
	private float interval;
	private int hoplimit;
	private int trace_pingcount;
	private int trace_timeout;
	private int packetsize;
	private String dontFragment;
	private String tos;
	private String mac;
	private boolean useCanonical;
	private boolean ipv6enabled;
	private boolean enable_geoip;
	/**
	 * Packet size the trace always uses; the pinger uses the packetsize preference instead.
	 */
	private static final int DEFAULT_PACKET_SIZE = 56;
	/**
	 * Set by onConfigurationChanged, read back from the saved state and cleared in onStop; while
	 * true, onResume starts no new trace.
	 */
	private boolean orientationChanged = false;
	private ExtendedInfoDialog extDialog;
	private Menu mainMenu;
	private ActionBar ab;
	private ShareActionProvider shareProvider;
	private TraceFragment traceFragment;
	private MapFragment mapFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView below, or the framework throws.
		// From Honeycomb on, the StrictMode policy permits every operation on this thread, network
		// access included.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB)
			getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		else {
			getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		setContentView(R.layout.trace_activity);

		// Without extras the activity shows a toast and finishes before any action bar or tab
		// setup runs.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			host = extras.getString("address");
			fqdn = extras.getString("fqdn");
		} else {
			showToast("Invalid address or fqdn params.");
			finish();
			return;
		}

		ab = getSupportActionBar();
		// When the fqdn differs from the host, a custom view shows both in place of the title;
		// when they are equal, the plain title shows the host.
		if (!host.equals(fqdn)) {
			View abHostFqdn = LayoutInflater.from(this).inflate(
					R.layout.actionbar_hostfqdn, null);
			TextView abFqdn = (TextView) abHostFqdn
					.findViewById(R.id.actionbar_fqdn);
			TextView abHost = (TextView) abHostFqdn
					.findViewById(R.id.actionbar_host);
			abFqdn.setText(fqdn);
			abHost.setText(host);
			ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
					ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.WRAP_CONTENT,
					Gravity.CENTER);
			ab.setDisplayShowTitleEnabled(false);
			ab.setCustomView(abHostFqdn, lp);
		} else {
			ab.setDisplayShowTitleEnabled(true);
			ab.setTitle(host);
		}
		ab.setDisplayShowCustomEnabled(true);
		ab.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

		// Each tab gets its fragment as its listener, so selecting the Trace tab adds and attaches
		// TraceFragment and unselecting it detaches it.
		traceFragment = new TraceFragment();
		ActionBar.Tab tab = ab.newTab().setText("Trace").setTabListener(traceFragment);
		ab.addTab(tab);

		mapFragment = new MapFragment();
		tab = ab.newTab().setText("Map").setTabListener(mapFragment);
		ab.addTab(tab);

		// Without Play services the error is only printed and setup continues.
		try {
			MapsInitializer.initialize(this);
		} catch (GooglePlayServicesNotAvailableException e) {
			e.printStackTrace();
		}

		// This needs ab, so it must run after the tabs exist; the saved tab index reselects the
		// tab the user left open.
		if (savedInstanceState != null)
			restoreState(savedInstanceState);

		// prefs starts null on every new instance, so the default shared preferences are loaded on
		// each create.
		if (prefs == null)
			prefs = PreferenceManager.getDefaultSharedPreferences(this);
	}

	/**
	 * Called from both onCreate and onRestoreInstanceState with the same bundle, so repeating it
	 * must be harmless; a missing tab index reads as 0, the Trace tab.
	 */
	private void restoreState(final Bundle inState) {
		orientationChanged = inState.getBoolean(ORIENTATION_CHANGE, false);
		ab.setSelectedNavigationItem(inState.getInt(ACTIVE_TAB));
	}

	@Override
	protected void onRestoreInstanceState(final Bundle inState) {
		super.onRestoreInstanceState(inState);
		restoreState(inState);
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		// The tab index and orientation flag saved here are read back by restoreState.
		outState.putInt(ACTIVE_TAB, ab.getSelectedNavigationIndex());
		outState.putBoolean(ORIENTATION_CHANGE, orientationChanged);
		outState.putBoolean(IS_PAUSED, isPaused);

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// readConfig runs on every resume, so preference changes made elsewhere take effect when
		// the user returns.
		readConfig();

		// readConfig has just set userPaused to !prefs_autoping. It is true when autoping is off or
		// the last onPause saved true. For example, autoping on and saved false gives false.
		userPaused = userPaused || prefs.getBoolean(IS_PAUSED, false);
		Log.d(LOG_TAG, "Restoring userPaused = " + Boolean.toString(userPaused));
		// traceFinished receives events only while registered, from here until onPause unregisters
		// it.
		BusProvider.getInstance().register(this);

		// With no pinger yet, this only records isPaused; the pinger's state and the wake lock are
		// set when startPinger calls setPaused.
		setPaused(userPaused);

		// After an orientation change the static tasks are left as they are; otherwise a trace
		// starts only when neither task exists.
		if (!orientationChanged) {
			if (pingerTask == null && tracerTask == null)
				startTrace();
		}
	}

	@SuppressWarnings("deprecation")
	private void readConfig() {
		userPaused = !prefs.getBoolean("prefs_autoping", true);
		useCanonical = prefs.getBoolean("prefs_lookup", true);
		trace_pingcount = prefs.getInt("prefs_trace_pingcount", 4);
		// prefs_interval is stored as a millisecond string and divided by 1000.0 to give seconds,
		// so "500" becomes 0.5; a non-numeric value throws NumberFormatException.
		interval = (float) (Integer.parseInt(prefs.getString("prefs_interval",
				"1000")) / 1000.0);
		trace_timeout = prefs.getInt("prefs_trace_timeout", 5);
		hoplimit = prefs.getInt("prefs_hoplimit", 30);
		// Also parsed from a string preference, with the same exception on a non-numeric value.
		packetsize = Integer.parseInt(prefs.getString("prefs_packetsize", "56"));
		// The local address is looked up again on every resume.
		ownIp = getLocalIpAddress();
		// ipv6enabled is taken from the is_rooted preference.
		ipv6enabled = prefs.getBoolean("is_rooted", false);
		tos = prefs.getString("prefs_tos", "");
		dontFragment = prefs.getString("prefs_df", "");
		enable_geoip = prefs.getBoolean("prefs_enable_geoip", true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d(LOG_TAG, "Saving userPaused = " + Boolean.toString(userPaused));
		// commit writes synchronously, so the flag is stored before the activity can be killed,
		// and the next onResume reads it back.
		prefs.edit().putBoolean(IS_PAUSED, userPaused).commit();
		BusProvider.getInstance().unregister(this);
	}

	@Override
	protected void onStop() {
		// The wake lock is released whenever the activity stops, whether or not the user paused.
		lockWakeLock(false);
		// The flag lasts at most until the activity next stops.
		if (orientationChanged)
			orientationChanged = false;
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Ends and drops both tasks and resets the shared hop list, so the next instance starts
		// from an empty trace.
		stopAll();
		clearAll();
		super.onDestroy();
	}

	/**
	 * Records the flag, then, only if a pinger exists, passes it on and switches the wake lock;
	 * while the pinger has not stopped, it also calls ProcessKiller.sigstop when pausing or
	 * sigcont when resuming.
	 */
	private void setPaused(boolean paused) {
		isPaused = paused;

		if (pingerTask == null)
			return;

		pingerTask.setPaused(paused);

		if (paused) {
			lockWakeLock(false);
			if (!pingerTask.isStopped())
				ProcessKiller.sigstop();
		} else {
			lockWakeLock(true);
			if (!pingerTask.isStopped())
				ProcessKiller.sigcont();
		}
	}

	@SuppressLint("NewApi")
	public void startTrace() {
		tracerTask = new TraceAsyncTask();

		try {
			// host may be a name or an address; on failure a toast is shown and targetIp keeps its
			// previous value.
			targetIp = InetAddress.getByName(host);
		} catch (UnknownHostException e) {
			e.printStackTrace();
			showToast(getString(R.string.ui_unknown_host));
		}

		// Where the pinger passes its interval, the trace passes 0. The next three values are 3,
		// the timeout preference and the hop-limit preference. It uses the default packet size,
		// false for the lookup flag and empty tos and df strings.
		TracerConfig config = new TracerConfig(targetIp, ownIp, 0,
				3, trace_timeout, hoplimit, DEFAULT_PACKET_SIZE,
				false, "", "");
		// From Honeycomb on, execute runs tasks one at a time, so the thread pool lets the tracer,
		// pinger and GeoIP task run side by side.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			tracerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, config);
		else
			tracerTask.execute(config);
	}

	@SuppressLint("NewApi")
	public void startPinger() {
		pingerTask = new PingAsyncTask();
		// A new pinger starts in the user's current paused state, with the wake lock to match.
		setPaused(userPaused);

		// The pinger takes the interval, packet size, lookup, tos and df preferences, and passes
		// zeros in the three slots where the trace passes 3, its timeout and its hop limit.
		TracerConfig config = new TracerConfig(targetIp, ownIp, interval, 0, 0,
				0, packetsize, useCanonical, tos, dontFragment);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			pingerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, config);
		else
			pingerTask.execute(config);
	}

	@SuppressLint("NewApi")
	public void startGeoIpTask() {
		// Skipped when prefs_enable_geoip is off; the task receives this activity as its
		// parameter.
		if (enable_geoip) {
			GeoIpQueryTask task = new GeoIpQueryTask();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, this);
			else
				task.execute(this);
		}
	}

	/**
	 * The tracer is cancelled, so that its finish event starts no pinger, and dropped. The pinger is
	 * stopped while still running, and dropped, so that the next resume starts a new trace.
	 */
	public void stopAll() {
		if (tracerTask != null) {
			tracerTask.cancel(true);
			tracerTask = null;
		}

		if (pingerTask != null) {
			if (!pingerTask.isStopped()) {
				pingerTask.stop();
				ProcessKiller.killall();
			}
			pingerTask = null;
		}
	}

	/**
	 * Resets each hop in the shared set from Hops.getHops to starting values, loss 100 percent and
	 * minimum time 200000 with every other counter zero, then empties the set.
	 */
	public void clearAll() {

		SortedSet<Hop> hops = Hops.getHops();

		for (Hop h : hops) {
			h.setAvgTime(0);
			h.setCurrentTime(0);
			h.setLossPct(100f);
			h.setMaxTime(0);
			h.setStdev(0);
			h.setMinTime(200000d);
			h.setRecvCount(0);
			h.setSentCount(0);

			h.setAvgJitter(0);
			h.setJitter(0);
			h.setVariance(0);
			h.setMaxJitter(0);
			h.setOldCurrent(0);
		}

		hops.clear();
	}

	/**
	 * Success starts the pinger, which reuses the targetIp set by startTrace, and the GeoIP task;
	 * failure logs the event's error text and shows it in a toast.
	 */
	@Subscribe
	public void traceFinished(TraceFinishedEvent event) {
		if (event.isSuccessful()) {
			startPinger();
			startGeoIpTask();
		} else {
			Log.e(LOG_TAG, "TraceFinishedEvent: " + event.getError());
			showToast(event.getError());
		}
	}

	@Override
	public void hopClicked(Hop hop) {
		showDialog(hop);
	}

	@Override
	public boolean onKeyUp(final int keyCode, final KeyEvent event) {
		// Returns true when the menu key is handled here, otherwise the superclass result.
		boolean retVal = true;
		if (keyCode == KeyEvent.KEYCODE_MENU
				&& event.getAction() == KeyEvent.ACTION_UP
				&& mainMenu != null && mainMenu.findItem(R.id.menu_more) != null) {
			// hardware menu key opens the overflow submenu
			mainMenu.performIdentifierAction(R.id.menu_more, 0);
		} else
			retVal = super.onKeyUp(keyCode, event);

		return retVal;
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		// Only the first back event, not the repeats from holding the key, stops the tasks and
		// clears hops before the default handling finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			stopAll();
			clearAll();
			return super.onKeyDown(keyCode, event);
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Called only for configuration changes the activity handles itself; a switch to landscape
		// or portrait sets the flag that makes onResume skip a new trace.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
				|| newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			orientationChanged = true;
		}
	}

	/**
	 * Builds a plain-text report of the target and each hop's statistics and gives it to the share
	 * provider, so onCreateOptionsMenu must have run first.
	 */
	public void doShare() {

		StringBuilder report = new StringBuilder(
				getString(R.string.report_head)).append(" ");
		// With equal names the header is the report head, a space and the target; otherwise it
		// adds the host in parentheses, a colon and a newline.
		if (fqdn.equals(host)) {
			report.append(fqdn);
		} else {

			report.append(fqdn).append(" (").append(host).append("):\n");
		}
		report.append(
				" #: Hop IP address  \u00A0\tsnt/rcv loss%\tStDev\tRTT min/avg/max\tJitter avg/max, ms\n");
		for (Hop hop : Hops.getHops()) {
			report.append(hop.toString());
			// Short hop strings are padded so the statistics columns line up: a 12-character hop
			// string gets four spaces and a tab before the no-break space and tab.
			if (hop.toString().length() < 17) {
				report.append("    \t");
			}
			report.append("\u00A0\t");
			report.append(hop.getTotalStats()).append("\n");
		}

		Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(android.content.Intent.EXTRA_TEXT,
				report.toString());
		shareProvider.setShareIntent(sendIntent);

	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.trace_menu, menu);
		// The menu is kept for onKeyUp and the share provider for doShare; the empty text/plain
		// intent gives the provider an intent before doShare sets the report.
		mainMenu = menu;
		shareProvider = (ShareActionProvider) menu.findItem(
				R.id.menu_copy_report).getActionProvider();

		Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		shareProvider.setShareIntent(sendIntent);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		MenuItem pause = menu.findItem(R.id.menu_pause);
		// At each menu refresh the pause item shows play while paused and pause while running,
		// following userPaused.
		if (userPaused) {
			pause.setIcon(R.drawable.ic_media_play);
			pause.setTitle(R.string.menu_play);
		} else {
			pause.setIcon(R.drawable.ic_media_pause);
			pause.setTitle(R.string.menu_pause);
		}

		MenuItem toggle = menu.findItem(R.id.menu_toggleip);
		// The toggle title follows useCanonical, with the same strings the toggle handler sets.
		if (useCanonical)
			toggle.setTitle(R.string.menu_toggleip);

		else
			toggle.setTitle(R.string.menu_togglehostname);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean retVal = true;
		switch (item.getItemId()) {
		case R.id.menu_pause:
			// Does nothing before a pinger exists. A stopped pinger is replaced by a new one;
			// otherwise the item flips between paused and running and updates userPaused, so
			// onPause saves the choice.
			if (pingerTask != null) {
				if (pingerTask.isStopped()) {
					startPinger();
					item.setIcon(R.drawable.ic_media_pause);
					item.setTitle(R.string.menu_pause);
				} else if (pingerTask.isPaused()) {
					userPaused = false;
					setPaused(false);
					item.setIcon(R.drawable.ic_media_pause);
					item.setTitle(R.string.menu_pause);
				} else if (!pingerTask.isPaused()) {
					userPaused = true;
					setPaused(true);
					item.setIcon(R.drawable.ic_media_play);
					item.setTitle(R.string.menu_play);
				}
			}
			break;
		case R.id.menu_toggleip:
			// The new value goes to the trace list and, if one exists, to the pinger; it is not
			// saved, so the next resume rereads prefs_lookup.
			useCanonical = !useCanonical;

			if (useCanonical) {
				item.setTitle(R.string.menu_toggleip);
			} else
				item.setTitle(R.string.menu_togglehostname);

			traceFragment.setShowHostname(useCanonical);
			if (pingerTask != null) {
				pingerTask.doLookup(useCanonical);
			}
			break;
		case R.id.menu_revert:
			// Revert stops and clears everything, then traces again from scratch.
			stopAll();
			clearAll();
			startTrace();
			break;
		case R.id.menu_copy_report:
			doShare();
			break;
		default:
			retVal = super.onOptionsItemSelected(item);
			break;
		}
		return retVal;

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only EXTENDED_INFO_DIALOG_ID gets a dialog, and it is kept in extDialog so
		// showDialog(Hop) can fill it.
		Dialog dialog = null;
		switch (id) {
		case EXTENDED_INFO_DIALOG_ID:
			extDialog = new ExtendedInfoDialog(this);
			dialog = extDialog;
			break;
		default:
			dialog = null;
			break;
		}
		return dialog;
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {

	}

	/**
	 * showDialog(int) creates the dialog through onCreateDialog on first use and reuses it after
	 * that, so extDialog is already set when setHop runs.
	 */
	public void showDialog(Hop hop) {
		showDialog(EXTENDED_INFO_DIALOG_ID);
		extDialog.setHop(hop);
		extDialog.redraw();
	}

	@SuppressLint("Wakelock")
	private void lockWakeLock(boolean toWake) {
		if (prefs.getBoolean("prefs_wakelock", true) && toWake) {
			if (wakeLock == null) {
				PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
				wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
						"TracePing lock");
			}
			if (!wakeLock.isHeld())
				wakeLock.acquire();
		} else if (!toWake && wakeLock != null) {
			if (wakeLock.isHeld()) {
				wakeLock.release();
				wakeLock = null;
			}
		}
	}

	/**
	 * Builds only the report header, in the same form doShare uses but without the trailing space.
	 */
	private String getReport() {
		StringBuilder report = new StringBuilder(getString(R.string.report_head));
		if (fqdn.equals(host)) {
			report.append(fqdn);
		} else {

			report.append(fqdn).append(" (").append(host).append("):\n");
		}
		return report.toString();
	}

	/**
	 * Returns the first non-loopback address found, taking interfaces and their addresses in
	 * enumeration order; it may be IPv4 or IPv6, and it is null when there is none or listing
	 * fails.
	 */
	public InetAddress getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface
					.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf
						.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						Log.i(LOG_TAG,
								"local address: " + inetAddress.getHostAddress());
						return inetAddress;
					}
				}
			}
		} catch (SocketException ex) {
			Log.e(LOG_TAG, ex.toString());
		}
		return null;
	}

	public void showToast(final String s) {
		// Toasts must be made on the UI thread, so background code can call this; any exception is
		// logged, not thrown.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				try {
					Toast toast = Toast.makeText(getApplicationContext(), s,
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				} catch (Exception ex) {
					Log.e(LOG_TAG, "Error: exception in showToast(): " + ex);
				}
			}
		});
	}
}
