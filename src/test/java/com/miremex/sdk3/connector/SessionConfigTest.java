/*
 * Checks the server URL that SessionConfig builds and the JSON body it makes to register a
 * simulator.
 */
package com.miremex.sdk3.connector;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

class SessionConfigTest {

	@Test
	void registrationRequest() throws Exception {
		SessionConfig config = new SessionConfig("key", "ws", "sim");
		config.setServer("http://127.0.0.1:1");
		// setServer adds /v2 once; reading it twice gives the same value.
		assertEquals("http://127.0.0.1:1/v2", config.getServer());
		assertEquals("http://127.0.0.1:1/v2", config.getServer());

		// Arguments are the action, config and state classes: action gets Inner's step, plain
		// Config has no fields, and Everything's five fields make the state.
		JSONObject request = new JSONObject(config.getRegistrationRequest(SerializerTest.Inner.class, Config.class, SerializerTest.Everything.class));
		assertEquals("sim", request.getString("name"));
		assertEquals(60, request.getInt("timeout"));
		// SIM_CONTEXT is set by the surefire configuration in pom.xml
		assertEquals("context \"quoted\"", request.getString("simulatorContext"));
		JSONObject description = request.getJSONObject("description");
		assertEquals(2, SerializerTest.type(description.getJSONObject("action"), "step").getDouble("step"));
		assertEquals(5, description.getJSONObject("state").getJSONArray("fields").length());
		assertEquals(0, description.getJSONObject("config").getJSONArray("fields").length());
	}
}
