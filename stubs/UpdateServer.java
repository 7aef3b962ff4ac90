/*
 * Stand-in for the app's update server (www.phone-platform.example:8000), which can't be had here.
 * POST /Ajax/phone.ashx answers CheckUpdateVersion from the newest TrackGPS-<version>.apk in the
 * folder it is given; GET /<file> serves those files, honouring "Range: bytes=N-".
 * Start: java stubs/UpdateServer.java <folder>   (listens on 127.0.0.1:8000)
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UpdateServer {

	private static final Pattern APK = Pattern.compile("TrackGPS-([0-9.]+)\\.apk");

	public static HttpServer start(File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 8000), 0);
		server.createContext("/Ajax/phone.ashx", exchange -> answer(exchange, folder));
		server.createContext("/", exchange -> serveFile(exchange, folder));
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		start(new File(args[0]));
	}

	private static void answer(HttpExchange exchange, File folder) throws IOException {
		Map<String, String> form = new HashMap<>();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : body.split("&")) {
			String[] kv = pair.split("=", 2);
			form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
					kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		String json;
		if (!"CheckUpdateVersion".equals(form.get("svcName"))) {
			json = reply("Error", null, "未知的服务：" + form.get("svcName"));
		} else {
			// values other than svcName come JSON-encoded: "1.0" with its quotes
			String local = form.getOrDefault("localVersion", "").replace("\"", "");
			String newest = null;
			File[] files = folder.listFiles();
			for (File f : files == null ? new File[0] : files) {
				Matcher m = APK.matcher(f.getName());
				if (m.matches() && compare(m.group(1), newest == null ? local : newest) > 0) {
					newest = m.group(1);
				}
			}
			json = newest == null ? reply("Fail", null, "当前已是最新版本")
					: reply("Success", "{\"HaveNewVersion\":\"1\",\"VersionName\":\"" + newest
							+ "\",\"APKUrl\":\"http://" + exchange.getRequestHeaders().getFirst("Host")
							+ "/TrackGPS-" + newest + ".apk\"}", "");
		}
		byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static String reply(String status, String result, String message) {
		return "{\"Status\":\"" + status + "\",\"Result\":" + result + ",\"Message\":\"" + message + "\"}";
	}

	/** Dotted numbers, part by part: 1.10 is newer than 1.9. */
	static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int c = Integer.compare(i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0,
					i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0);
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	private static void serveFile(HttpExchange exchange, File folder) throws IOException {
		File file = new File(folder, exchange.getRequestURI().getPath().substring(1));
		if (!file.isFile()) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		long length = file.length(), from = 0;
		String range = exchange.getRequestHeaders().getFirst("Range");
		boolean partial = range != null && range.matches("bytes=\\d+-");
		if (partial) {
			from = Long.parseLong(range.substring(6, range.length() - 1));
			exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (length - 1) + "/" + length);
		}
		exchange.sendResponseHeaders(partial ? 206 : 200, length - from == 0 ? -1 : length - from);
		try (InputStream in = Files.newInputStream(file.toPath()); OutputStream out = exchange.getResponseBody()) {
			in.skipNBytes(from);
			in.transferTo(out);
		}
	}
}
