/*
 * Stand-in of the remote training service that commands simulators. It is not that service: a plain HTTP server
 * on 127.0.0.1 that answers the calls SimulatorSession makes, under the /v2 that SessionConfig.getServer() adds,
 * with the events of a file, one JSON event (or a bare HTTP status) a line, and prints each request it gets.
 * Run: java stubs/standin/ServiceStandIn.java <port> <events file> <access key>
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

public class ServiceStandIn implements HttpHandler {
	private static final Pattern HALTED = Pattern.compile("\"halted\"\\s*:\\s*true");
	private static final String UNREGISTER = "{\"type\": \"Unregister\", \"unregister\": {\"reason\": \"Finished\"}}";

	/** Each request received, as "METHOD path body". */
	public final List<String> received = Collections.synchronizedList(new ArrayList<String>());
	public final HttpServer server;

	private final List<String> events;
	private final String accessKey;
	/** Index of the next event, by session id. */
	private final Map<String, Integer> sessions = new ConcurrentHashMap<String, Integer>();

	public ServiceStandIn(int port, List<String> events, String accessKey) throws IOException {
		this.events = events;
		this.accessKey = accessKey;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/v2/workspaces/", this);
		server.start();
	}

	public static void main(String[] args) throws IOException {
		ServiceStandIn standIn = new ServiceStandIn(Integer.parseInt(args[0]), Files.readAllLines(Paths.get(args[1])), args[2]);
		System.out.println("Training service stand-in on http://127.0.0.1:" + standIn.server.getAddress().getPort());
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestMethod();
		String path = exchange.getRequestURI().getPath();
		String body = read(exchange.getRequestBody());
		String request = method + " " + path + " " + body;
		System.out.println("stand-in received: " + request);
		received.add(request);

		// "", "v2", "workspaces", workspace, "simulatorSessions" | "simulators", [sessionId], ["advance"]
		String[] parts = path.split("/");
		if (!accessKey.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
			reply(exchange, 401, "");
		} else if (method.equals("POST") && parts.length == 5 && parts[4].equals("simulatorSessions")) {
			String sessionId = "session-" + (sessions.size() + 1);
			sessions.put(sessionId, 0);
			reply(exchange, 201, "{\"sessionId\": \"" + sessionId + "\"}");
		} else if (method.equals("POST") && parts.length == 7 && parts[4].equals("simulatorSessions") && parts[6].equals("advance")) {
			Integer next = sessions.get(parts[5]);
			if (next == null) {
				reply(exchange, 404, "");
			} else if (next >= events.size() || HALTED.matcher(body).find()) {
				reply(exchange, 200, UNREGISTER);
			} else {
				sessions.put(parts[5], next + 1);
				String event = events.get(next).trim();
				if (event.matches("\\d{3}")) {
					reply(exchange, Integer.parseInt(event), "");
				} else {
					reply(exchange, 200, event);
				}
			}
		} else if (method.equals("DELETE") && parts.length == 6 && parts[4].equals("simulators")) {
			reply(exchange, 204, "");
		} else {
			reply(exchange, 404, "");
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) > 0; ) {
			out.write(buffer, 0, n);
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static void reply(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
