/*
 * Runs a `Tracer` in the background and keeps posting hop-list refreshes until it finishes.
 * `doInBackground` starts the trace from the first config, then polls every 500 ms. Each poll
 * publishes progress, which posts `HopListChangedEvent` on the UI thread. Polling stops once the
 * tracer reports it is finished or the timeout is used up. `onPostExecute` then posts a
 * `TraceFinishedEvent` carrying the tracer's error text.
 */
package com.evribex.trp.main;

import android.os.AsyncTask;
import android.util.Log;

import com.evribex.trp.eventbus.BusProvider;
import com.evribex.trp.eventbus.HopListChangedEvent;
import com.evribex.trp.eventbus.TraceFinishedEvent;
import com.squareup.otto.Produce;

import java.util.concurrent.TimeUnit;

import org.acra.ACRA;

/**
 * Runs a trace in the background and posts hop list updates until the trace
 * finishes or the timeout expires.
 */
public final class TraceAsyncTask extends AsyncTask<TracerConfig, Void, Void> {
    private static final int SLEEP_CYCLE_MS = 500;
    private static final String LOG_TAG = "TracePing";
 	/**
 	 * Set in `doInBackground` and read in `onPostExecute` to get the trace error.
 	 */
 	private Tracer tracer;

    @Override
    protected Void doInBackground(TracerConfig... config) {
        try {
            tracer = new Tracer(config[0]);
            tracer.trace();
            // The timeout is in seconds; 30 becomes 30000 ms, which allows at most 60 polls of 500
            // ms.
            long expired = config[0].getTimeout() * 1000;
            while (!tracer.isFinished() && expired > 0) {
                try {
                    publishProgress();
                    TimeUnit.MILLISECONDS.sleep(SLEEP_CYCLE_MS);
                } catch (InterruptedException ignored) {
                }
                // The budget is reduced even when the sleep is interrupted, so interrupts cannot
                // extend the wait.
                expired -= SLEEP_CYCLE_MS;
            }
            return null;
        } catch (Exception e) {
            Log.e(LOG_TAG, "Reported TraceAsyncTask ex: " + e.getMessage());
            ACRA.getErrorReporter().handleSilentException(e);
        }
        return null;
    }

    /**
     * published every SLEEP_CYCLE and informing adapter display changes on current traced hops
     * @param progress
     */
    @Override
    protected void onProgressUpdate(Void... progress) {
        try {
            BusProvider.getInstance().post(new HopListChangedEvent());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPostExecute(Void doNothing) {
        try {
            // Any exception here, including one from reading the tracer's error, is logged and not
            // rethrown.
            BusProvider.getInstance().post(produceTraceFinishedEvent(tracer.getError()));
        } catch (Exception e) {
            Log.e(LOG_TAG, "in TraceAsyncTask post execute: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * producing event for main thread
     * @param error
     * @return
     */
    @Produce
    public TraceFinishedEvent produceTraceFinishedEvent(String error) {
        return new TraceFinishedEvent(error);
    }
}
