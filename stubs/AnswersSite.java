// A small working replacement of the question-and-answer site that MainActivity asks (the real one
// can't be had here). It serves GET /Q/<words> on 127.0.0.1, every page computed from a data file of
// stored questions and answers, one "question | answer" a line. The app reaches it through the JVM's
// http.proxyHost / http.proxyPort settings. Run: java stubs/AnswersSite.java <port, 0 for a free one> [data file]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AnswersSite {
	private static final Map<String, String> answers = new LinkedHashMap<>();

	public static void main(String[] args) throws IOException {
		for (String line : Files.readAllLines(Path.of(args.length > 1 ? args[1] : "stubs/answers.txt"))) {
			int bar = line.indexOf('|');
			if (bar > 0) {
				answers.put(line.substring(0, bar).trim(), line.substring(bar + 1).trim());
			}
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", AnswersSite::serve);
		server.start();
		System.out.println("AnswersSite on 127.0.0.1:" + server.getAddress().getPort());
	}

	private static String normal(String question) {
		return question.trim().replaceAll("\\?+$", "").toLowerCase();
	}

	private static Set<String> words(String question) {
		return new HashSet<>(Arrays.asList(normal(question).split(" +")));
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String link(String attributes, String question, String text) {
		return "<a " + attributes + " href=\"/Q/" + escape(question.replace(' ', '_')) + "\">" + escape(text) + "</a>\n";
	}

	private static void serve(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		if (!exchange.getRequestMethod().equals("GET") || !path.startsWith("/Q/")) {
			exchange.sendResponseHeaders(404, -1);
			exchange.close();
			return;
		}
		String asked = path.substring(3).replace('_', ' ');
		Set<String> askedWords = words(asked);
		StringBuilder page = new StringBuilder("<html><head><title>" + escape(asked) + "</title></head><body>\n");
		String askedNormal = normal(asked);
		Map<String, Integer> shared = new HashMap<>();
		List<String> related = new ArrayList<>();
		for (Map.Entry<String, String> stored : answers.entrySet()) {
			Set<String> common = words(stored.getKey());
			common.retainAll(askedWords);
			if (normal(stored.getKey()).equals(askedNormal)) {
				page.append("<div class=\"answer_text\">").append(link("class=\"h2heading h2\"", stored.getKey(), stored.getKey()))
						.append(escape(stored.getValue())).append("</div>\n");
			} else if (!common.isEmpty()) {
				shared.put(stored.getKey(), common.size());
				related.add(stored.getKey());
			}
		}
		related.sort(Comparator.comparingInt(question -> -shared.get(question)));
		if (related.size() >= 5) {
			for (String question : related.subList(0, 5)) {
				page.append(link("class=\"title_link black\"", question, question));
			}
		}
		page.append("<h3>Recently answered</h3>\n");
		for (String question : answers.keySet()) {
			page.append(link("title=\"Read this answered question\"", question, ""));
			page.append(link("title=\"Read this answered question\"", question, question));
		}
		byte[] body = page.append("</body></html>\n").toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}
}
