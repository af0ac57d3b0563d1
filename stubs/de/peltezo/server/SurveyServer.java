// Stand-in for the survey backend, which can't be had here: a small HTTP server on loopback (the
// JDK's com.sun.net.httpserver). It offers an invitation to the survey it was started with to each
// participant of its app until that participant answers, and keeps and prints each measure point.
package de.peltezo.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class SurveyServer {
	private final HttpServer server;
	private final String appIdentifier, surveyUrl;
	private final String sampleIdentifier = UUID.randomUUID().toString();
	private final Set<String> answered = Collections.synchronizedSet(new HashSet<String>());
	private final List<Map<String, String>> measurePoints = new CopyOnWriteArrayList<Map<String, String>>();

	/**
	 * Starts serving on the loopback address; port 0 takes a free one.
	 */
	public SurveyServer(int port, String appIdentifier, String surveyUrl) throws IOException {
		this.appIdentifier = appIdentifier;
		this.surveyUrl = surveyUrl;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/memberinvitation", this::memberInvitation);
		server.createContext("/measurepoint", this::measurePoint);
		server.start();
	}

	public String getBaseUrl() {
		return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
	}

	public List<Map<String, String>> getMeasurePoints() {
		return measurePoints;
	}

	public void stop() {
		server.stop(0);
	}

	/**
	 * 204 for another app or a participant who answered; else an invitation, with a new
	 * participantIdentifier when the request has none.
	 */
	private void memberInvitation(HttpExchange exchange) throws IOException {
		Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
		String participant = query.get("participantIdentifier");
		if (!appIdentifier.equals(query.get("appIdentifier")) || answered.contains(participant)) {
			exchange.sendResponseHeaders(204, -1);
			exchange.close();
			return;
		}
		Map<String, String> invitation = new HashMap<String, String>();
		invitation.put("participantIdentifier", participant != null ? participant : UUID.randomUUID().toString());
		invitation.put("sampleIdentifier", sampleIdentifier);
		invitation.put("surveyInvitationId", UUID.randomUUID().toString());
		invitation.put("surveyUrl", surveyUrl);
		invitation.put("text", "Möchtest du an einer kurzen Umfrage teilnehmen?");
		byte[] body = new JSONObject(invitation).toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private void measurePoint(HttpExchange exchange) throws IOException {
		Map<String, String> point = parse(new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
		measurePoints.add(point);
		System.out.println("survey server received measure point " + point);
		String type = point.get("measureEventType");
		if ("PARTICIPATE".equals(type) || "DOES_NOT_PARTICIPATE".equals(type))
			answered.add(point.get("participantIdentifier"));
		exchange.sendResponseHeaders(204, -1);
		exchange.close();
	}

	private static Map<String, String> parse(String form) {
		Map<String, String> values = new HashMap<String, String>();
		if (form == null)
			return values;
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return values;
	}
}
