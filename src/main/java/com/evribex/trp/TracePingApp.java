/*
 * Turns on ACRA crash reporting when the process starts. It also gives the whole process one
 * cached thread pool for the ping tasks, which creates threads as needed and reuses idle ones.
 */
package com.evribex.trp;

import android.app.Application;

import org.acra.ACRA;
import org.acra.annotation.ReportsCrashes;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The application: starts silent error reporting and holds the executor that all ping tasks run
 * on. Continuous ping tasks never end by themselves, so the pool grows with them.
 */
@ReportsCrashes(formKey = "")
public class TracePingApp extends Application {
	private static final ExecutorService executor = Executors.newCachedThreadPool();

	@Override
	public void onCreate() {
		super.onCreate();
		// Application.onCreate runs before any activity is created, so reporting is active for all
		// code that runs later.
		ACRA.init(this);
	}

	public static ExecutorService getExecutor() {
		return executor;
	}
}
