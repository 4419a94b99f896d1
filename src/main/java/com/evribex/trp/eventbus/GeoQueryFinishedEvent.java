/*
 * Carries whether the GeoIP task went through every hop without throwing an exception.
 */
package com.evribex.trp.eventbus;

/**
 * Posted when the GeoIP lookup of the hops is over.
 */
public class GeoQueryFinishedEvent {
	private final boolean successful;

	public GeoQueryFinishedEvent(boolean successful) {
		this.successful = successful;
	}

	public boolean isSuccessful() {
		return successful;
	}
}
