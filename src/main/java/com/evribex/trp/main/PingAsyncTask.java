/*
 * Starts the Pinger on the background thread, then loops once per interval. Under the task's own
 * lock, each pass either ends because stop() was called, signals the ping processes to stop while
 * paused, or publishes progress. Published progress becomes a HopListChangedEvent on the UI
 * thread. The flags are volatile because other threads write them.
 */
package com.evribex.trp.main;

import android.os.AsyncTask;
import android.util.Log;

import com.evribex.trp.eventbus.BusProvider;
import com.evribex.trp.eventbus.HopListChangedEvent;

import java.util.concurrent.TimeUnit;

import org.acra.ACRA;

/**
 * Runs the pinger in the background and posts hop list updates every interval until stopped.
 * While paused it posts nothing and keeps the ping processes stopped.
 */
public final class PingAsyncTask extends AsyncTask<TracerConfig, Void, Void> {
	private static final String LOG_TAG = "TracePing";
	/**
	 * Assigned on the background thread and null until doInBackground has run; doLookup allows for
	 * that.
	 */
	private volatile Pinger pinger;
	private volatile boolean paused;
	private volatile boolean stopped;

	@Override
	protected Void doInBackground(TracerConfig... config) {
		try {
			pinger = new Pinger(config[0]);
			pinger.ping();
			while (true) {
				// Checked under the lock, so that no stop signal follows stop() or setPaused(false).
				synchronized (this) {
					if (stopped)
						break;
					if (paused)
						ProcessKiller.sigstop();
					else
						publishProgress();
				}
				// The interval is multiplied to milliseconds, so 0.2 sleeps 200 ms. The sleep
				// happens outside the lock, so stop() and setPaused are never blocked for a whole
				// interval.
				TimeUnit.MILLISECONDS.sleep((long) (config[0].getInterval() * 1000));
			}
		} catch (Exception e) {
			Log.e(LOG_TAG, "Reported PingAsyncTask ex: " + e.getMessage());
			// Marks the task as stopped, so isStopped reports that the pinger has ended.
			stopped = true;
			ACRA.getErrorReporter().handleSilentException(e);
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Void... progress) {
		BusProvider.getInstance().post(new HopListChangedEvent());
	}

	public synchronized void setPaused(boolean paused) {
		this.paused = paused;
	}

	public boolean isPaused() {
		return paused;
	}

	public boolean isStopped() {
		return stopped;
	}

	public synchronized void stop() {
		stopped = true;
	}

	public void doLookup(boolean lookup) {
		if (pinger != null)
			pinger.setLookup(lookup);
	}
}
