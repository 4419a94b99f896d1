/*
 * Holds the single static set of hops. A ConcurrentSkipListSet lets several threads add and
 * iterate at the same time, and keeps the hops sorted by number.
 */
package com.evribex.trp.main;

import java.util.SortedSet;
import java.util.concurrent.ConcurrentSkipListSet;

/**
 * The hops of the current trace, by number, shared by the tracer, the pinger and the screens.
 */
public class Hops {
	private static final SortedSet<Hop> hops = new ConcurrentSkipListSet<Hop>();

	public static SortedSet<Hop> getHops() {
		return hops;
	}
}
