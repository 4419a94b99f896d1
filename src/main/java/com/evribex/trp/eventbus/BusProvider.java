/*
 * Holds the single Otto bus. ThreadEnforcer.ANY skips Otto's thread check, so a subscriber runs on
 * whichever thread posts the event.
 */
package com.evribex.trp.eventbus;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * The one event bus of the app. Events may be posted from any thread.
 */
public final class BusProvider {
	private static final Bus BUS = new Bus(ThreadEnforcer.ANY);

	public static Bus getInstance() {
		return BUS;
	}

	private BusProvider() {
	}
}
