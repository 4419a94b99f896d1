/* Stand-in for the GeoIP web service (not reachable here): answers GET /json/<ip> with the place
 * that a data file gives for the address, 404 for an address it does not hold.
 * Start: java stubs/geoip/GeoIpServer.java PORT stubs/geoip/geoip.csv */
package geoip;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

public class GeoIpServer implements HttpHandler {
	/** rows of: first IP, last IP, country code, country name, region, city, latitude, longitude */
	private final List<String> rows;

	private GeoIpServer(List<String> rows) {
		this.rows = rows;
	}

	public static HttpServer start(int port, String dataFile) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/json/", new GeoIpServer(Files.readAllLines(Paths.get(dataFile))));
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		System.out.println("GeoIP stand-in on http://127.0.0.1:" + start(Integer.parseInt(args[0]),
				args[1]).getAddress().getPort() + "/json/");
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		// An empty address finds no row and gives 404 here, whereas the public service answers for
		// the caller; only IPv4 literals can match, not hostnames.
		String ip = exchange.getRequestURI().getPath().substring("/json/".length());
		String json = null;
		for (String row : rows) {
			String[] f = row.split(",");
			if (f.length == 8 && toLong(f[0]) <= toLong(ip) && toLong(ip) <= toLong(f[1]))
				json = String.format("{\"ip\":\"%s\",\"country_code\":\"%s\",\"country_name\":\"%s\","
						+ "\"region_name\":\"%s\",\"city\":\"%s\",\"latitude\":%s,\"longitude\":%s}",
						ip, f[2], f[3], f[4], f[5], f[6], f[7]);
		}
		byte[] body = (json == null ? "not found" : json).getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(json == null ? 404 : 200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** an IPv4 address as a number; -1 for anything else */
	private static long toLong(String ip) {
		if (!ip.matches("[0-9.]+"))
			return -1;
		try {
			byte[] b = InetAddress.getByName(ip).getAddress();
			return b.length == 4 ? ((b[0] & 255L) << 24) | ((b[1] & 255) << 16) | ((b[2] & 255) << 8)
					| (b[3] & 255) : -1;
		} catch (IOException e) {
			return -1;
		}
	}
}
