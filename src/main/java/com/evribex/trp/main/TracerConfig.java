/*
 * Holds the settings for one trace and its ping tasks: target, own address, ping count, interval,
 * timeout, hop limit, packet size, TOS/DF options and the lookup flag. After construction only
 * `doLookup` can change, through its setter.
 */
package com.evribex.trp.main;

import java.net.InetAddress;

public class TracerConfig {
	public static final int DEFAULT_HOPS = 15;
	InetAddress targetHost;
	/**
	 * A value of 0 leaves out `-c`, so the ping tasks run until their output ends.
	 */
	int pingcount;
	/**
	 * In seconds; `TraceAsyncTask` multiplies it by 1000 to get its wait budget.
	 */
	private int timeout;
	/**
	 * Seconds between pings, passed to `-i`; 0 leaves the option out.
	 */
	float interval;
	int hoplimit;
	InetAddress ownAddress;
	int packetsize;
	boolean doLookup;
	/**
	 * Passed as-is after `-Q` and `-M`; an empty string leaves the option out.
	 */
	private String tos;
	private String df;
	
	/**
	 *
	 * @param host
 	 * @param ownAddress
	 * @param interval in secs
	 * @param pingcount
	 * @param timeout
	 * @param hoplimit
	 * @param packetsize
	 * @param doLookup
	 * @param tos
	 * @param df
	 */
	public TracerConfig(InetAddress host, InetAddress ownAddress,float interval,  int pingcount, int timeout,
			int hoplimit, int packetsize, boolean doLookup, String tos, String df) {
		 
		targetHost = host;
		this.pingcount = pingcount;
		this.timeout = timeout;
		this.interval = interval;
		this.hoplimit = hoplimit;
		this.ownAddress = ownAddress;
		this.packetsize = packetsize;
		this.doLookup = doLookup;
		this.tos = tos;
		this.df = df;
	}

	public int getPacketsize() {
		return packetsize;
	}

	

	public boolean doLookup() {
		return doLookup;
	}
	
	/**
	 * Called at runtime by `Pinger.setLookup`; running ping tasks read the new value the next time
	 * their `process` runs.
	 */
	public void setDoLookup(boolean set) {
		this.doLookup = set;
	}

	public float getInterval() {
		return interval;
	}

	public int getTimeout() {
		return timeout;
	}

	public int getPingcount() {
		return pingcount;
	}

	public int getHoplimit() {
		return hoplimit;
	}




	public InetAddress getOwnAddress() {
		return ownAddress;
	}

	public InetAddress getTargetHost() {
		return targetHost;
	}

	public String getTos() {
		return tos;
	}

	public String getDf() {
		return df;
	}

	@Override
	public String toString() {
		return "TracerConfig [pingcount=" + pingcount + ", timeout=" + timeout
				+ ", hoplimit=" + hoplimit + ", ownAddress=" + ownAddress
				+ ", targetHost=" + targetHost + ", interval=" + interval
				+ ", packetsize=" + packetsize + ", doLookup=" + doLookup
				+ ", tos=" + tos + ", df=" + df + "]";
	}



	
}
