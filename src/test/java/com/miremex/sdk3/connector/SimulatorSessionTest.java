/*
 * Runs SimulatorSession against a ServiceStandIn on a free local port and checks both sides: the
 * callbacks the Recorder saw and the HTTP requests the server got, in order. Events are scripted
 * per test as JSON lines or bare status codes, and each test builds a fresh server, so the first
 * registration gets session-1.
 */
package com.miremex.sdk3.connector;

import org.json.JSONObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import standin.ServiceStandIn;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SimulatorSessionTest {

	public static class Move extends Action {
		public double by;
	}

	public static class Begin extends Config {
		public double at;
	}

	public static class Position extends Observation {
		public double x;
	}

	public static class Unsupported extends Action {
		public Move[] moves;
	}

	/**
	 * Fake simulator: logs each callback and keeps one Position that start sets and step moves, so
	 * the state sent after an event can be checked.
	 */
	static class Recorder implements ISimulator<Move, Begin> {
		final Position position = new Position();
		final List<String> calls = new ArrayList<>();
		boolean halted;

		public Observation getObservable() { return position; }
		public void episodeStart(Begin config) { position.x = config.at; calls.add("start " + config.at); }
		public void episodeStep(Move action) { position.x += action.by; calls.add("step " + action.by); }
		public void episodeFinish() { calls.add("finish"); }
		public boolean halted() { return halted; }
	}

	/**
	 * Config at 2.0 and a step by 3.0 give x = 5.0 after the step; each sequence id comes back in
	 * the next advance.
	 */
	static final String START = "{\"type\": \"EpisodeStart\", \"sequenceId\": 1, \"episodeStart\": {\"config\": {\"at\": 2.0}}}";
	static final String STEP = "{\"type\": \"EpisodeStep\", \"sequenceId\": 2, \"episodeStep\": {\"action\": {\"by\": 3.0}}}";
	static final String FINISH = "{\"type\": \"EpisodeFinish\", \"sequenceId\": 3, \"episodeFinish\": {\"reason\": \"Terminal\"}}";

	private final Recorder sim = new Recorder();
	private ServiceStandIn standIn;
	private SessionConfig config;

	/**
	 * Port 0 lets the server pick a free port, read back for the URL; the server expects "key", so
	 * another accessKey gets 401.
	 */
	private SimulatorSession session(String accessKey, String... events) throws IOException {
		standIn = new ServiceStandIn(0, Arrays.asList(events), "key");
		config = new SessionConfig(accessKey, "ws", "sim");
		config.setServer("http://127.0.0.1:" + standIn.server.getAddress().getPort());
		return new SimulatorSession(config, sim, Move.class, Begin.class);
	}

	/**
	 * Recorded requests read "METHOD path body", so the JSON starts at the first brace.
	 */
	private JSONObject body(int request) {
		String received = standIn.received.get(request);
		return new JSONObject(received.substring(received.indexOf('{')));
	}

	@AfterEach
	void stopStandIn() {
		standIn.server.stop(0);
	}

	@Test
	void wholeSession() throws IOException {
		session("key", START, STEP, FINISH).startSession();
		assertEquals(Arrays.asList("start 2.0", "step 3.0", "finish"), sim.calls);
		// register, four advances (the last one answered Unregister), unregister
		assertEquals(6, standIn.received.size());
		assertTrue(standIn.received.get(0).startsWith("POST /v2/workspaces/ws/simulatorSessions {\"name\": \"sim\""));
		// Request 3 is the advance sent after the step, carrying the step's sequence id and x = 2
		// + 3.
		JSONObject afterStep = body(3);
		assertEquals("session-1", afterStep.getString("sessionId"));
		assertEquals(2, afterStep.getInt("sequenceId"));
		assertFalse(afterStep.getBoolean("halted"));
		assertEquals(5.0, afterStep.getJSONObject("state").getDouble("x"));
		assertEquals("DELETE /v2/workspaces/ws/simulators/session-1 ", standIn.received.get(5));
	}

	@Test
	void wrongAccessKeyIsNotRegistered() throws IOException {
		// register returns false on the 401; startSession then fails to register too and stops,
		// giving two requests and no advance.
		SimulatorSession session = session("wrong", START);
		assertFalse(session.register("{}"));
		session.startSession();
		assertEquals(Collections.emptyList(), sim.calls);
		assertEquals(2, standIn.received.size());
	}

	@Test
	void gatewayErrorIsRetriedAndOtherErrorEndsSession() throws IOException {
		// Each bare status line in the event list is answered as that HTTP status with no body.
		session("key", "503", START, "500", STEP).startSession();
		assertEquals(Arrays.asList("start 2.0"), sim.calls);
		// register, 503, retry answered with the start, 500; then no advance and no unregister
		assertEquals(4, standIn.received.size());
	}

	@Test
	void gatewayErrorsPastTheLimitEndSession() throws IOException {
		int limit = SimulatorSession.MAX_RETRY_ATTEMPTS;
		// A mutable static, so it is restored in finally; with 1, only one retry follows the first
		// 503.
		SimulatorSession.MAX_RETRY_ATTEMPTS = 1;
		try {
			session("key", "503", "503", START).startSession();
		} finally {
			SimulatorSession.MAX_RETRY_ATTEMPTS = limit;
		}
		assertEquals(Collections.emptyList(), sim.calls);
		assertEquals(3, standIn.received.size());
	}

	@Test
	void eventThatDoesNotFitEndsSession() throws IOException {
		// Renaming by to speed makes the first event unreadable as a Move, so the session stops
		// after one advance and START is never delivered.
		session("key", STEP.replace("\"by\"", "\"speed\""), START).startSession();
		assertEquals(Collections.emptyList(), sim.calls);
		assertEquals(2, standIn.received.size());
	}

	@Test
	void schemaErrorIsNotRegistered() throws IOException {
		// Only for the server and config; the session made here is discarded. The array of Move
		// fails the schema before any request.
		session("key", START);
		new SimulatorSession(config, sim, Unsupported.class, Begin.class).startSession();
		assertEquals(Collections.emptyList(), standIn.received);
	}

	@Test
	void haltedIsReported() throws IOException {
		sim.halted = true;
		session("key", START).startSession();
		// The first advance reports halted; the server answers that with Unregister, so no event
		// reaches the simulator and a DELETE follows.
		assertTrue(body(1).getBoolean("halted"));
		assertEquals(Collections.emptyList(), sim.calls);
		assertTrue(standIn.received.get(2).startsWith("DELETE "));
	}

	@Test
	void stopSessionAndUnregister() throws IOException {
		SimulatorSession session = session("key");
		assertTrue(session.register("{}"));
		session.stopSession();
		session.unregister("other");
		assertEquals("DELETE /v2/workspaces/ws/simulators/session-1 ", standIn.received.get(1));
		assertEquals("DELETE /v2/workspaces/ws/simulators/other ", standIn.received.get(2));
	}

	@Test
	void observationAsJson() throws IOException {
		sim.position.x = 1.5;
		assertEquals(1.5, new JSONObject(session("key").observationJSON(sim.position)).getDouble("x"));
	}

	@Test
	void trafficIsPrinted() throws IOException {
		SimulatorSession session = session("key");
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Capture covers only register and is restored in finally; the server's own echo lacks the
		// registrationRequest prefix and the response body.
		System.setOut(new PrintStream(printed, true));
		try {
			session.register("{\"name\": \"printed\"}");
		} finally {
			System.setOut(out);
		}
		assertTrue(printed.toString().contains("registrationRequest: {\"name\": \"printed\"}"));
		assertTrue(printed.toString().contains("calling:" + "http://127.0.0.1:" + standIn.server.getAddress().getPort()));
		assertTrue(printed.toString().contains("{\"sessionId\": \"session-1\"}"));
	}
}
