/*
 * Starts continuous pinging of every hop in the shared hop set and keeps running statistics on
 * each one. `ping` submits one ttl-0 task per hop to the app executor. Each task's `process`
 * updates min, max, mean, variance, stdev and jitter on HIT replies, optionally resolves the hop's
 * host name, and recomputes the loss percentage after every reply or error line.
 */
package com.evribex.trp.main;

import com.evribex.trp.TracePingApp;

import java.util.SortedSet;

/**
 * Pings all hosts from Hops continuously and updates their statistics.
 */
public class Pinger {

	/**
	 * The sorted set returned by `Hops.getHops()`; its `Hop` objects are the ones the tasks
	 * update.
	 */
	private SortedSet<Hop> hops;
	private TracerConfig config;

	public Pinger(TracerConfig config) {
		hops = Hops.getHops();
		this.config = config;
	}

	/**
	 * Changes the config that every task holds, so running tasks see the new lookup setting the
	 * next time `process` runs.
	 */
	public void setLookup(boolean toLookup) {
		this.config.setDoLookup(toLookup);
	}

	public void cancel() {

	}

	/**
	 * Throws when the trace produced no hops; otherwise submits one task per hop and returns
	 * without waiting for them.
	 */
	public synchronized void ping() throws PingerException {
		if (hops.isEmpty())
			throw new PingerException("Trace failed, ping can't be started");
		PingTask task;
		for (Hop h : hops) {
			task = new ContiniousPingTask(h);
			TracePingApp.getExecutor().submit(task);

		}
	}

	public class ContiniousPingTask extends PingTask {
		public ContiniousPingTask(Hop host) {
			// Passes a ttl of 0, so no `-t`/`-h` option is set and the parser reports every reply.
			super(host, 0, config);
		}

		// update of statistics
		private void processNormal(Hop hop) {
			// Running (Welford-style) update. Replies of 10 then 14 ms give avg 10, then
			// 10+4/2=12; variance 0+4*2=8; stdev sqrt(8/1)≈2.83; jitter |14-10|=4.
			int recvCount = hop.getRecvCount() + 1;
			hop.setRecvCount(recvCount);

			double current = hop.getCurrentTime();

			if (hop.getMaxTime() < current)
				hop.setMaxTime(current);
			if (hop.getMinTime() > current)
				hop.setMinTime(current);

			double oldAvg = hop.getAvgTime();

			double avg = oldAvg + (current - oldAvg) / recvCount;
			hop.setAvgTime(avg);

			long variance = (long) (hop.getVariance() + (current - oldAvg)
					* (current - avg));
			hop.setVariance(variance);

			double stdev = Math.sqrt((double) variance / (recvCount - 1));
			hop.setStdev(stdev);

			double oldAvgJitter = hop.getAvgJitter();

			double jitter = Math.abs(current - hop.getOldCurrent());
			hop.setJitter(jitter);

			// The maximum jitter is only updated when `oldCurrent` is not 0, so the jump from a
			// previous time of 0 does not count.
			if (jitter > hop.getMaxJitter() && hop.getOldCurrent() != 0)
				hop.setMaxJitter(jitter);
			double javg = oldAvgJitter + (jitter - oldAvgJitter) / recvCount;
			hop.setAvgJitter(javg);
		}

		@Override
		protected void process(Hop hop) {
			int sentCount = hop.getSentCount();
			// set no answer if so
			if (responseIp == null) {
				hop.setIcmpResponse(Hop.ICMP_RESPONSE.NO_ANSWER);
			}
			switch (hop.getIcmpResponse()) {
			case HIT:
				processNormal(hop);
				break;
			default:
				break;
			}

			// reverse resolve
			if (config.doLookup() && hop.getCanonical() == null)
				hop.setCanonical(hop.getInetAddress().getCanonicalHostName());
			// calculate lossPercentage
			// (failed/sent) x 100
			hop.setLossPct(Math.abs(100 * (1 - (double) hop.getRecvCount()
					/ sentCount)));
		}

	}

	public class PingerException extends Exception {
		public PingerException(String message) {
			super(message);
		}

	}

}
