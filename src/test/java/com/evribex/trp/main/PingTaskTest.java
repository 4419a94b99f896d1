/*
 * Feeds canned ping output to the parsers through a StringReader, so no process runs. Recorder
 * captures what the TTL task hands to process for each output. The pinger test checks the
 * statistics a continuous task writes into its hop.
 */
package com.evribex.trp.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.BufferedReader;
import java.io.StringReader;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class PingTaskTest {
	static final TracerConfig CONFIG = new TracerConfig(null, null, 1, 3, 5, 30, 56, false, "", "");

	/** A trace task for TTL 2 that records what it is handed for each ping output. */
	static class Recorder extends PingTask {
		/**
		 * One entry per process call: the hop address, the response and responseIp.
		 */
		final List<String> processed = new ArrayList<String>();

		Recorder() throws Exception {
			super(new Hop(2, InetAddress.getByName("10.9.8.7")), 2, CONFIG);
		}

		@Override
		protected void process(Hop h) {
			processed.add(h.getInetAddress().getHostAddress() + " " + h.getIcmpResponse() + " "
					+ responseIp);
		}

		List<String> parse(String output) {
			new StreamParser(new BufferedReader(new StringReader(output))).parse();
			return processed;
		}
	}

	static final String HEAD = "PING 10.9.8.7 (10.9.8.7) 56(84) bytes of data.\n";
	static final String TAIL = "\n--- 10.9.8.7 ping statistics ---\n3 packets transmitted\n";

	@Test
	public void parsesRepliesRouterErrorsPingErrorsAndSilence() throws Exception {
		// A plain reply and a "(DUP!)" reply both count as a HIT from the target.
		assertEquals("[10.9.8.7 HIT 10.9.8.7]", new Recorder().parse(HEAD
				+ "64 bytes from 10.9.8.7: icmp_seq=1 ttl=64 time=0.045 ms" + TAIL).toString());
		assertEquals("[10.9.8.7 HIT 10.9.8.7]", new Recorder().parse(HEAD
				+ "64 bytes from 10.9.8.7: icmp_seq=1 ttl=64 time=0.045 ms (DUP!)" + TAIL).toString());
		// A router message replaces the hop address with the sender's address.
		assertEquals("[192.0.2.1 TTL_EXCEEDED 192.0.2.1]", new Recorder().parse(HEAD
				+ "From 192.0.2.1 icmp_seq=1 Time to live exceeded" + TAIL).toString());
		assertEquals("[192.0.2.9 DEST_UNREACHABLE 192.0.2.9]", new Recorder().parse(HEAD
				+ "From 192.0.2.9 icmp_seq=1 Destination Host Unreachable" + TAIL).toString());
		// A ping error keeps the target address and has no responseIp; for this output it is
		// expected twice.
		assertEquals("[10.9.8.7 PING_ERROR null, 10.9.8.7 PING_ERROR null]", new Recorder().parse(
				HEAD + "ping: sendmsg: Operation not permitted" + TAIL).toString());
		// Output with no reply line still produces one NO_ANSWER call.
		assertEquals("[10.9.8.7 NO_ANSWER null]", new Recorder().parse(HEAD + TAIL).toString());
	}

	@Test
	public void pingerFiguresForRepliesOf10_12And14ms() throws Exception {
		Hop hop = new Hop(1, InetAddress.getByName("10.9.8.7"));
		Pinger.ContiniousPingTask task = new Pinger(CONFIG).new ContiniousPingTask(hop);
		task.new StreamParser(new BufferedReader(new StringReader(HEAD
				+ "64 bytes from 10.9.8.7: icmp_seq=1 ttl=64 time=10 ms\n"
				+ "64 bytes from 10.9.8.7: icmp_seq=2 ttl=64 time=12 ms\n"
				+ "64 bytes from 10.9.8.7: icmp_seq=4 ttl=64 time=14 ms\n"))).parse();
		// icmp_seq jumps from 2 to 4, so seq 3 was lost: 4 sent and 3 received, and 1 lost out of
		// 4 gives 25% loss.
		assertEquals(4, hop.getSentCount());
		assertEquals(3, hop.getRecvCount());
		assertEquals(25.0, hop.getLossPct(), 1e-9);
		assertEquals(10.0, hop.getMinTime(), 1e-9);
		assertEquals(12.0, hop.getAvgTime(), 1e-9);
		assertEquals(14.0, hop.getMaxTime(), 1e-9);
		// The deviations -2, 0 and 2 square to a sum of 8. Dividing by n - 1 = 2 gives 4, and its
		// root is 2.
		assertEquals(2.0, hop.getStdev(), 1e-9);
		// The differences between consecutive times are 2 and 2, so both the jitter and its
		// maximum are 2.
		assertEquals(2.0, hop.getJitter(), 1e-9);
		assertEquals(2.0, hop.getMaxJitter(), 1e-9);
		assertNull(hop.getCanonical());
		assertEquals(" 1: 10.9.8.7", hop.toString());
		// round prints 25.0 as "25" and the average jitter as "4.67".
		assertEquals("4/3 25%\t2\t10/12/14\t4.67/2", hop.getTotalStats());
	}
}
