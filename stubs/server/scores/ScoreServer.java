// Stand-in for the game's score server (not rebuilt): keeps the scores sent to /cars/add.php in memory and
// answers /cars/top30.php with the best 30. Start: java stubs/server/scores/ScoreServer.java [port], port 80 by default.
package scores;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScoreServer {

	private final List<Map<String, String>> scores = new ArrayList<>();

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 80);
	}

	public static HttpServer start(int port) throws IOException {
		ScoreServer server = new ScoreServer();
		HttpServer http = HttpServer.create(new InetSocketAddress(port), 0);
		http.createContext("/cars/add.php", server::add);
		http.createContext("/cars/top30.php", server::top30);
		http.start();
		return http;
	}

	private void add(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<>();
		String raw = exchange.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
					kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		Map<String, String> score = new HashMap<>();
		for (String key : new String[] { "name", "punkty", "odpowiedzi" }) {
			score.put(key, query.getOrDefault(key, ""));
		}
		synchronized (scores) {
			scores.add(score);
		}
		send(exchange, "OK");
	}

	private void top30(HttpExchange exchange) throws IOException {
		List<Map<String, String>> best;
		synchronized (scores) {
			best = new ArrayList<>(scores);
		}
		best.sort((a, b) -> Long.compare(points(b), points(a)));
		StringBuilder json = new StringBuilder("{\"Wyniki\":[");
		for (int i = 0; i < Math.min(30, best.size()); i++) {
			Map<String, String> score = best.get(i);
			json.append(i > 0 ? "," : "").append("{\"name\":").append(quote(score.get("name")))
					.append(",\"punkty\":").append(quote(score.get("punkty")))
					.append(",\"odpowiedzi\":").append(quote(score.get("odpowiedzi"))).append("}");
		}
		send(exchange, json.append("]}").toString());
	}

	private static long points(Map<String, String> score) {
		try {
			return Long.parseLong(score.get("punkty"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static String quote(String text) {
		StringBuilder out = new StringBuilder("\"");
		for (char c : text.toCharArray()) {
			out.append(c == '"' || c == '\\' ? "\\" + c : String.valueOf(c));
		}
		return out.append('"').toString();
	}

	private static void send(HttpExchange exchange, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
		exchange.close();
	}
}
