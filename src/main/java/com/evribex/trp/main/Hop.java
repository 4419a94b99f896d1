/*
 * A mutable record for one hop of the route. The tracer creates it with the TTL as its number and
 * the target as its address, and the setters later overwrite the address, the response and the
 * statistics. compareTo looks only at the number, so a sorted set holds at most one Hop per
 * number. toString and getTotalStats build the report columns, and getHopInfoString builds the
 * title of the map marker.
 */
package com.evribex.trp.main;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.DecimalFormat;

/**
 * One hop of the route, ordered by its number, with its ping statistics and place.
 */
public class Hop implements Comparable<Hop> {

	public enum ICMP_RESPONSE {
		HIT, TTL_EXCEEDED, FILTERED, DEST_UNREACHABLE, PING_ERROR, NO_ANSWER, OTHER
	}

	/**
	 * The address of a hop that never answered.
	 */
	public static final InetAddress NULL_ADDRESS = nullAddress();

	private final int hop;
	private InetAddress inetAddress;
	/**
	 * A hop counts as unanswered until a response is set on it.
	 */
	private ICMP_RESPONSE icmpResponse = ICMP_RESPONSE.NO_ANSWER;
	private String canonical;
	private int sentCount;
	private int recvCount;
	private double currentTime;
	private double oldCurrent;
	/**
	 * Starts at 200000 rather than zero. The pinger test expects a minimum of 10 after replies of
	 * 10, 12 and 14 ms.
	 */
	private double minTime = 200000d;
	private double avgTime;
	private double maxTime;
	private long variance;
	private double stdev;
	private double jitter;
	private double avgJitter;
	private double maxJitter;
	/**
	 * Starts at 100% because no packet has been answered yet.
	 */
	private double lossPct = 100;
	private HopGeoInfo hopGeoInfo;

	public Hop(int hop, InetAddress inetAddress) {
		this.hop = hop;
		this.inetAddress = inetAddress;
	}

	private static InetAddress nullAddress() {
		try {
			return InetAddress.getByAddress(new byte[4]);
		} catch (UnknownHostException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * A figure as the screens show it: at most two decimals.
	 */
	public static String round(double d) {
		// DecimalFormat "0.##" drops trailing zeros and rounds half-even to two decimals: 25.0
		// prints as "25" and 4.6666 as "4.67".
		return new DecimalFormat("0.##").format(d);
	}

	@Override
	public int compareTo(Hop another) {
		// The sign of the difference between the numbers orders the hops. Equal numbers compare as
		// 0, so a sorted set treats two such hops as the same element.
		return hop - another.hop;
	}

	/**
	 * The first column of the report: "#: Hop IP address".
	 */
	@Override
	public String toString() {
		return (hop < 10 ? " " : "") + hop + ": " + inetAddress.getHostAddress();
	}

	/**
	 * The rest of a report line: snt/rcv loss%, StDev, RTT min/avg/max, Jitter avg/max.
	 */
	public String getTotalStats() {
		// The pinger test shows the format: "4/3 25%\t2\t10/12/14\t4.67/2", with tabs between the
		// groups.
		return sentCount + "/" + recvCount + " " + round(lossPct) + "%\t" + round(stdev) + "\t"
				+ round(minTime) + "/" + round(avgTime) + "/" + round(maxTime) + "\t"
				+ round(avgJitter) + "/" + round(maxJitter);
	}

	/**
	 * The title of the hop's map marker.
	 */
	public String getHopInfoString() {
		// Without a place, the title is only the number and the address. With a place, the city
		// and the country code follow, separated by commas.
		return toString() + (hopGeoInfo == null ? "" : ", " + hopGeoInfo.getCity() + ", "
				+ hopGeoInfo.getCountry_code());
	}

	public int getHop() {
		return hop;
	}

	public InetAddress getInetAddress() {
		return inetAddress;
	}

	public void setInetAddress(InetAddress inetAddress) {
		this.inetAddress = inetAddress;
	}

	public ICMP_RESPONSE getIcmpResponse() {
		return icmpResponse;
	}

	public void setIcmpResponse(ICMP_RESPONSE icmpResponse) {
		this.icmpResponse = icmpResponse;
	}

	public String getCanonical() {
		return canonical;
	}

	public void setCanonical(String canonical) {
		this.canonical = canonical;
	}

	public int getSentCount() {
		return sentCount;
	}

	public void setSentCount(int sentCount) {
		this.sentCount = sentCount;
	}

	public int getRecvCount() {
		return recvCount;
	}

	public void setRecvCount(int recvCount) {
		this.recvCount = recvCount;
	}

	public double getCurrentTime() {
		return currentTime;
	}

	public void setCurrentTime(double currentTime) {
		this.currentTime = currentTime;
	}

	public double getOldCurrent() {
		return oldCurrent;
	}

	public void setOldCurrent(double oldCurrent) {
		this.oldCurrent = oldCurrent;
	}

	public double getMinTime() {
		return minTime;
	}

	public void setMinTime(double minTime) {
		this.minTime = minTime;
	}

	public double getAvgTime() {
		return avgTime;
	}

	public void setAvgTime(double avgTime) {
		this.avgTime = avgTime;
	}

	public double getMaxTime() {
		return maxTime;
	}

	public void setMaxTime(double maxTime) {
		this.maxTime = maxTime;
	}

	public long getVariance() {
		return variance;
	}

	public void setVariance(long variance) {
		this.variance = variance;
	}

	public double getStdev() {
		return stdev;
	}

	public void setStdev(double stdev) {
		this.stdev = stdev;
	}

	public double getJitter() {
		return jitter;
	}

	public void setJitter(double jitter) {
		this.jitter = jitter;
	}

	public double getAvgJitter() {
		return avgJitter;
	}

	public void setAvgJitter(double avgJitter) {
		this.avgJitter = avgJitter;
	}

	public double getMaxJitter() {
		return maxJitter;
	}

	public void setMaxJitter(double maxJitter) {
		this.maxJitter = maxJitter;
	}

	public double getLossPct() {
		return lossPct;
	}

	public void setLossPct(double lossPct) {
		this.lossPct = lossPct;
	}

	public HopGeoInfo getHopGeoInfo() {
		return hopGeoInfo;
	}

	public void setHopGeoInfo(HopGeoInfo hopGeoInfo) {
		this.hopGeoInfo = hopGeoInfo;
	}
}
