/*
 * Runs the system ping tool against one hop and turns its text output into updates on that hop.
 * `run` builds a ping or ping6 command line from the config and starts it, with stderr merged into
 * stdout. `StreamParser` then reads the output line by line, classifies each reply or error line,
 * updates the shared `Hop`, and calls the abstract `process` after each one. With a ttl of 0 the
 * parser keeps reading until the output ends or the statistics summary appears; any other ttl
 * stops after the first reply or error line. The `responseIp` field is reset when parsing starts
 * and tells `process` whether any reply line has been seen.
 */
package com.evribex.trp.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;

import org.acra.ACRA;

/**
 * class for calling ping executable and parsing it's output for an amount of
 * time, designated by TracerConfig.pingcount. calls abstract process
 * when ping data was acquired
 */
abstract class PingTask implements Runnable {
	/**
	 * Source address of the most recent "From"/"from" line; it stays null until a reply line is
	 * parsed, and subclasses read it inside `process` to tell "no answer" apart from a reply.
	 */
	protected String responseIp;
	private Hop hop;

	/**
	 * A `count` of 0 omits `-c`, and an `interval` of 0 omits `-i`.
	 */
	private int count;
	private int ttl;
	private int packetsize;

	private InetAddress ownAddress;
	private float interval;

	/**
	 * An empty `tos` or `df` omits the `-Q` or `-M` option.
	 */
	private String tos;
	private String df;

	/**
	 * Takes host to ping and configuration object as arguments
	 * 
	 * @param hop
	 * @param ttl
	 * @param config
	 */
	public PingTask(Hop hop, int ttl, TracerConfig config) {
		this.hop = hop;
		this.count = config.getPingcount();
		this.packetsize = config.getPacketsize();
		this.ttl = ttl;
		this.ownAddress = config.getOwnAddress();
		this.interval = config.getInterval();
		this.tos = config.getTos();
		this.df = config.getDf();
	}

/**
 * Maps a ping error line to an ICMP response type
 * @param error
 * @return
 * @throws Exception
 */
	private Hop.ICMP_RESPONSE parseErrorString(String error) throws Exception {
		// Substrings are tested in order and the first match wins, so "Destination Host
		// Unreachable" gives DEST_UNREACHABLE, while "ping: sendmsg ..." with none of the earlier
		// words gives PING_ERROR.
		if (error.contains("Time to live exceeded"))
			return Hop.ICMP_RESPONSE.TTL_EXCEEDED;
		else if (error.contains("filtered"))
			return Hop.ICMP_RESPONSE.FILTERED;
		else if (error.contains("nreachable"))
			return Hop.ICMP_RESPONSE.DEST_UNREACHABLE;
		else if (error.contains("ping:"))
			return Hop.ICMP_RESPONSE.PING_ERROR;
		else
			return Hop.ICMP_RESPONSE.OTHER;
	}

	public void run() {
		Process process = null;
		try {
			// send |count| icmp requests to our target
			InetAddress address = hop.getInetAddress();
			StringBuilder command;
			boolean ipv6 = false;
			// IPv6 targets run ping6 through `su -c` and take `-h` for the hop limit where IPv4
			// uses `-t`.
			if (address instanceof Inet6Address) {
				ipv6 = true;
				command = new StringBuilder("su -c ping6");
			} else 
				command = new StringBuilder("ping");
			// a ttl of 0 means no ttl option is passed
			if (ttl != 0) {
				if (ipv6) {
					command.append(" -h").append(ttl);
				} else 
					command.append(" -t").append(ttl);
			}
			if (interval != 0)
				command.append(" -i").append(interval);

			if (count != 0)
				command.append(" -c").append(count);
			if (!"".equals(tos))
				command.append(" -Q ").append(tos);
			if (!"".equals(df))
				command.append(" -M ").append(df);
			command.append(" -s ").append(packetsize);
			command.append(' ');
			command.append(address.getHostAddress());

			// link-local IPv6 addresses need the interface scope
			if (ipv6 && address.isLinkLocalAddress()) {
				// The interface is looked up from the configured own address, and its name is
				// appended as the scope, giving "fe80::1%<name>".
				NetworkInterface i = NetworkInterface
						.getByInetAddress(ownAddress);
				command.append("%").append(i.getName());
			}

			// Splitting on single spaces turns each option into its own argument, so a `tos` or
			// `df` value containing a space would be split too.
			ProcessBuilder pb = new ProcessBuilder(command.toString()
					.split(" "));
			// With stderr merged, messages such as "ping: ..." arrive in the same stream and reach
			// the parser's error branch.
			process = pb.redirectErrorStream(true).start();
			BufferedReader output = new BufferedReader(new InputStreamReader(
					process.getInputStream()), 2 * 1024);

			StreamParser sm = new StreamParser(output);
			sm.parse();
			// Output that is no longer read would keep the ping running, so it ends here.
			process.destroy();
			// `waitFor` after `destroy` waits for the killed process to exit.
			process.waitFor();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (Exception e) {
			System.out.print("in run():" + e.getMessage());
			e.printStackTrace();
			ACRA.getErrorReporter().handleSilentException(e);
		} finally {
			// All three process streams are closed on every path, and close failures are ignored.
			if (process != null) {
				try {
					process.getInputStream().close();
				} catch (IOException e) {
				}
				try {
					process.getOutputStream().close();
				} catch (IOException e) {
				}
				try {
					process.getErrorStream().close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Called on the task's thread with the same `Hop` after each parsed reply or error line, and
	 * once more at the end if no reply came.
	 */
	abstract protected void process(Hop h) throws Exception;

	class StreamParser {
		BufferedReader output;

		StreamParser(BufferedReader output) {
			this.output = output;
		}

		public void parse() {
			try {
				String line;
				String realSent = null;
				// Reset so that a null value after the loop means no reply line was seen in this
				// run.
				responseIp = null;
				while (true) {
					line = output.readLine();
					if (line == null) {
						break;
					}
					if (line.startsWith("From ")) {
						int beg = line.indexOf(' ') + 1;
						int end = line.indexOf("icmp") - 1;
						if (line.charAt(end - 1) == ':')
							end--;
						// For scoped IPv6 addresses the cut is made at '%', so the interface
						// suffix is not part of the address.
						if (line.indexOf('%') != -1)
							end = line.indexOf('%');
						responseIp = line.substring(beg, end);
						beg = line.substring(line.lastIndexOf('=')).indexOf(
								' ');
						String errorMsg = line.substring(beg);
						// The hop now holds the responding router's address, and its response type
						// comes from the text of the line.
						hop.setInetAddress(InetAddress
								.getByName(responseIp));
						hop.setIcmpResponse(parseErrorString(errorMsg));
						process(hop);
						// A ttl of 0 means continuous pinging, so every reply is reported; a
						// single TTL probe ends after its first answer.
						if (ttl == 0)
							continue;
						break;
					} else if (line.contains("from")) {
						int beg = line.indexOf('m') + 2;
						int end = line.indexOf("icmp") - 1;
						if (line.charAt(end - 1) == ':')
							end--;
						if (line.indexOf('%') != -1)
							end = line.indexOf('%');
						responseIp = line.substring(beg, end);
						// HIT is set only when the responder equals the hop's address; otherwise
						// the earlier response type is left as it was.
						if (InetAddress.getByName(responseIp).equals(
								hop.getInetAddress()))
							hop.setIcmpResponse(Hop.ICMP_RESPONSE.HIT);
						try {
							// The icmp_seq number is used as the count sent so far, so "icmp_seq=3
							// ttl=..." sets sentCount to 3; a value that fails to parse leaves it
							// unchanged.
							beg = line.indexOf("eq=") + 3;
							if (beg != -1) {
								end = line.indexOf(" ", beg);
								realSent = line.substring(beg, end);
								int icmpReq = Integer.parseInt(realSent);
								hop.setSentCount(icmpReq);
							}
						} catch (NumberFormatException exception) {
						}
						// The RTT lies between the last '=' and the space after it, so "time=12.3 ms"
						// gives 12.3, also when " (DUP!)" follows.
						beg = line.lastIndexOf('=') + 1;
						end = line.indexOf(' ', beg);
						double currentTime = Double.parseDouble(line
								.substring(beg, end));
						// The previous RTT is kept as `oldCurrent` so the statistics can compute
						// jitter between consecutive replies.
						hop.setOldCurrent(hop
								.getCurrentTime());
						hop.setCurrentTime(currentTime);
						process(hop);
						if (ttl == 0)
							continue;
						break;
					} else if (line.contains("ping statistics"))
						break;
					else if (!line.contains("PING") && !line.isEmpty()) {
						System.out.println("UNNORMAL: " + hop.getHop()
								+ " LINE: " + line);
						hop.setIcmpResponse(parseErrorString(line));
						process(hop);
						continue;
					}
				}
				// no responses from host
				if (responseIp == null)
					process(hop);
				output.close();
			} catch (Exception e) {
				System.out.print(e.getMessage());
				e.printStackTrace();
				ACRA.getErrorReporter().handleSilentException(e);
			}
		}
	}

}
