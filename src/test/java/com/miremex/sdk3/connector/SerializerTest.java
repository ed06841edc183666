/*
 * Checks that Serializer turns annotated classes into JSON schemas carrying every number
 * annotation, arrays, nested structs and comments. It also checks that a field with two number
 * annotations keeps only one, and that an unsupported type or mismatched named values throws.
 * Every assertion reaches a field through the type helper.
 */
package com.miremex.sdk3.connector;

import com.miremex.sdk3.types.AnnotationException;
import com.miremex.sdk3.types.ArrayType;
import com.miremex.sdk3.types.FieldComment;
import com.miremex.sdk3.types.NumberExactValues;
import com.miremex.sdk3.types.NumberNamedValues;
import com.miremex.sdk3.types.NumberRange;
import com.miremex.sdk3.types.NumberRangeStep;
import com.miremex.sdk3.types.UnsupportedTypeException;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class SerializerTest {

	public static class Inner {
		@NumberRangeStep(start = 0, end = 4, step = 2)
		public int step;
	}

	/**
	 * One field per annotation kind, so a single schema carries them all; inner adds a nested
	 * struct with its own comment.
	 */
	public static class Everything {
		@NumberRange(start = -1, end = 1) @FieldComment(comment = "ranged")
		public double range;
		@NumberExactValues(values = {1, 2, 3})
		public int exact;
		@NumberNamedValues(names = {"off", "on"}, values = {0, 1})
		public int named;
		@ArrayType(length = 3)
		public double[] array;
		@FieldComment(comment = "nested")
		public Inner inner;
	}

	/**
	 * Range is written first on speed and exact values first on gains, so the test can tell which
	 * of two annotations is kept.
	 */
	public static class Motor {
		@NumberRange(start = 0, end = 1) @NumberExactValues(values = {1}) @FieldComment(comment = "speed")
		public double speed;
		@ArrayType(length = 2) @NumberExactValues(values = {1}) @NumberRange(start = 0, end = 1)
		public double[] gains;
		public int gear;
	}

	public static class Names {
		public String[] names;
	}

	public static class Unequal {
		@NumberNamedValues(names = {"a"}, values = {1, 2})
		public int n;
	}

	/**
	 * Finds a field by name in a Struct's fields array and returns its type object; a missing
	 * field fails with the whole struct in the message.
	 */
	static JSONObject type(JSONObject struct, String field) {
		for (Object f : struct.getJSONArray("fields")) {
			if (((JSONObject) f).getString("name").equals(field)) {
				return ((JSONObject) f).getJSONObject("type");
			}
		}
		throw new AssertionError("no field " + field + " in " + struct);
	}

	@Test
	void schemaCarriesEveryAnnotationPlainAndPrettified() throws Exception {
		// Pretty output comes from an instance and plain output from the class; the loop below
		// runs the same checks on both, so they must carry the same schema.
		String pretty = new Serializer().prettify().serialize(new Everything());
		assertTrue(pretty.contains(System.lineSeparator()));
		for (String schema : new String[] {new Serializer().serializeClass(Everything.class), pretty}) {
			JSONObject struct = new JSONObject(schema);
			assertEquals("Struct", struct.getString("category"));
			JSONObject range = type(struct, "range");
			assertEquals("Number", range.getString("category"));
			assertEquals(-1, range.getDouble("start"));
			assertEquals(1, range.getDouble("end"));
			assertEquals("ranged", range.getString("comment"));
			assertEquals(3, type(struct, "exact").getJSONArray("values").getDouble(2));
			assertEquals("on", type(struct, "named").getJSONArray("namedValues").getJSONObject(1).getString("name"));
			JSONObject array = type(struct, "array");
			assertEquals("Array", array.getString("category"));
			assertEquals(3, array.getInt("length"));
			assertEquals("Number", array.getJSONObject("type").getString("category"));
			JSONObject inner = type(struct, "inner");
			assertEquals("Struct", inner.getString("category"));
			assertEquals("nested", inner.getString("comment"));
			assertEquals(2, type(inner, "step").getDouble("step"));
		}
	}

	@Test
	void secondNumberAnnotationIsIgnoredAndSchemaStaysValid() throws Exception {
		JSONObject struct = new JSONObject(new Serializer().serializeClass(Motor.class));
		JSONObject speed = type(struct, "speed");
		// The test expects the first-written annotation to win: speed keeps end 1 and has no
		// values, and each gains element keeps values [1] without a start.
		assertEquals(1, speed.getDouble("end"));
		assertFalse(speed.has("values"));
		assertEquals("speed", speed.getString("comment"));
		JSONObject gain = type(struct, "gains").getJSONObject("type");
		assertEquals(1, gain.getJSONArray("values").getDouble(0));
		assertFalse(gain.has("start"));
		// An unannotated int still gets a Number type.
		assertEquals("Number", type(struct, "gear").getString("category"));
	}

	@Test
	void schemaErrors() {
		// A String[] field has no supported type, and one name for two values is a malformed
		// annotation.
		assertThrows(UnsupportedTypeException.class, () -> new Serializer().serializeClass(Names.class));
		assertThrows(AnnotationException.class, () -> new Serializer().serializeClass(Unequal.class));
	}
}
