/*
 * trace submits one TracePingTask per TTL, from 1 up to the hop limit, to the shared executor.
 * Every task's process callback leads into found, which records the TTL in answered and adds the
 * hop to the shared set. A HIT at TTL n sets lastHop to n and removes the hops numbered n or more,
 * so later answers above n are ignored.
 */
package com.evribex.trp.main;

import com.evribex.trp.TracePingApp;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.SortedSet;
import java.util.concurrent.Future;

/**
 * Finds the hops to the target: one TTL-limited ping task per TTL, all at once. The lowest TTL
 * whose ping reaches the target is the last hop.
 */
public class Tracer {
	private final TracerConfig config;
	private final SortedSet<Hop> hops = Hops.getHops();
	private final List<Future<?>> tasks = new ArrayList<Future<?>>();
	/** TTLs that have their result */
	private final BitSet answered = new BitSet();
	private int lastHop = Integer.MAX_VALUE;

	public Tracer(TracerConfig config) {
		this.config = config;
	}

	/**
	 * Starts the tasks and returns at once.
	 */
	public synchronized void trace() {
		if (config.getTargetHost() == null)
			return;
		for (int ttl = 1; ttl <= config.getHoplimit(); ttl++)
			tasks.add(TracePingApp.getExecutor().submit(
					new TracePingTask(new Hop(ttl, config.getTargetHost()), ttl)));
	}

	/**
	 * True when the target was reached and every lower TTL has its result, or every task has ended.
	 */
	public synchronized boolean isFinished() {
		// For example, with lastHop 3 and TTLs 1 to 3 answered, nextClearBit(1) is 4, so the trace
		// is finished. Until a HIT arrives, lastHop is Integer.MAX_VALUE, so the task check below
		// decides.
		if (answered.nextClearBit(1) >= lastHop)
			return true;
		for (Future<?> task : tasks)
			if (!task.isDone())
				return false;
		return true;
	}

	/**
	 * Null after a trace that found hops, else what went wrong.
	 */
	public String getError() {
		if (config.getTargetHost() == null)
			return "Unknown host";
		for (Hop h : hops)
			if (!h.getInetAddress().equals(Hop.NULL_ADDRESS))
				return null;
		return "No hop answered the trace to " + config.getTargetHost().getHostAddress();
	}

	private synchronized void found(Hop hop) {
		int ttl = hop.getHop();
		// Answers for TTLs above the known last hop are dropped.
		if (ttl > lastHop)
			return;
		answered.set(ttl);
		if (hop.getIcmpResponse() == Hop.ICMP_RESPONSE.HIT) {
			lastHop = ttl;
			// tailSet(hop) covers every number at or above ttl. Clearing it removes higher hops
			// already added and any earlier entry with this number, so the add below is not
			// ignored as a duplicate.
			hops.tailSet(hop).clear();
		}
		hops.add(hop);
	}

	private class TracePingTask extends PingTask {
		TracePingTask(Hop hop, int ttl) {
			super(hop, ttl, config);
		}

		@Override
		protected void process(Hop h) {
			// No reply address means the hop stayed silent. NULL_ADDRESS marks it so that getError
			// and the GeoIP task skip it.
			if (responseIp == null)
				h.setInetAddress(Hop.NULL_ADDRESS);
			found(h);
		}
	}
}
