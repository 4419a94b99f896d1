/*
 * Carries the error text of a trace. isSuccessful is derived from it, so success means exactly a
 * null error.
 */
package com.evribex.trp.eventbus;

/**
 * Posted when a trace is over; the error is null when it was successful.
 */
public class TraceFinishedEvent {
	private final String error;

	public TraceFinishedEvent(String error) {
		this.error = error;
	}

	public boolean isSuccessful() {
		return error == null;
	}

	public String getError() {
		return error;
	}
}
