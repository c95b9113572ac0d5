package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the servers that the code names (the Motility ad server, the PlayAds server, the
 * games catalogue), which cannot be had here. It listens on 127.0.0.1 and answers a request for
 * a path with the file of that path under stubs/server; in .json files "$BASE" becomes this
 * server's own address, so that the URLs in them lead back here. Every request is recorded.
 * A path naming a folder (such as the ad server's mot/get) answers with the file "VALUE.json" in it
 * for the first parameter value of the query or form body that has such a file, so that the answer
 * follows the request (e.g. the requested ad type).
 */
public class StandInServer {
	private final HttpServer server;
	private final File root;
	private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	public StandInServer(File root) throws IOException {
		this.root = root;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/** The server's address with the given path, such as url("/mot/get"). */
	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	/** The requests so far, each as "METHOD path?query body". */
	public List<String> requests() {
		synchronized (requests) {
			return new ArrayList<String>(requests);
		}
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
		String query = exchange.getRequestURI().getRawQuery();
		String path = exchange.getRequestURI().getPath();
		requests.add(exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query)
				+ (body.isEmpty() ? "" : " " + body));
		File file = new File(root, path);
		if (file.isDirectory()) {
			file = chooseByParameter(file, (query == null ? "" : query) + "&" + body);
			path = path + "/" + file.getName();
		}
		byte[] answer;
		int status = 200;
		if (file.isFile() && file.getCanonicalPath().startsWith(root.getCanonicalPath())) {
			answer = Files.readAllBytes(file.toPath());
			if (path.endsWith(".json") || path.endsWith(".php")) {
				answer = new String(answer, StandardCharsets.UTF_8).replace("$BASE", url(""))
						.getBytes(StandardCharsets.UTF_8);
			} else {
				// A plain stream type, so that URL.getContent() on this JVM hands back the stream
				// as it does on Android (the JDK has no stream handler for image types).
				exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
			}
		} else {
			status = 404;
			answer = "not found".getBytes(StandardCharsets.UTF_8);
		}
		exchange.sendResponseHeaders(status, answer.length);
		OutputStream out = exchange.getResponseBody();
		out.write(answer);
		out.close();
	}

	private static File chooseByParameter(File folder, String parameters) {
		for (String pair : parameters.split("&")) {
			String value = URLDecoder.decode(pair.substring(pair.indexOf('=') + 1), StandardCharsets.UTF_8);
			File candidate = new File(folder, value + ".json");
			if (!value.isEmpty() && candidate.isFile()) {
				return candidate;
			}
		}
		return folder;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
