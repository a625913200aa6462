/*
 * Turns a JSON string holding a braced, comma-separated list into String[], removing an optional
 * single-digit "[d:d]=" prefix; "{}" gives an empty array.
 */
package com.brarevo.commander.database;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;

public class JSonStringArrayDeserializer extends JsonDeserializer<String[]> {

	@Override
	public String[] deserialize(JsonParser jp, DeserializationContext ctxt)
			throws IOException, JsonProcessingException {
		String databaseString = jp.getText();
		String clearRegex = "(\\[[0-9]:[0-9]\\]=){0,1}\\{(.*)\\}";

		if (databaseString.matches(clearRegex))
			databaseString = databaseString.replaceAll(clearRegex, "$2");

		String stringValues[];
		if (databaseString.length() == 0) {
			stringValues = new String[0];
		} else {
			// Pieces are not trimmed, so "{a, b}" gives "a" and " b", and "a,b,," loses its
			// trailing empty pieces.
			stringValues = databaseString.split(",");
		}

		return stringValues;
	}

}
