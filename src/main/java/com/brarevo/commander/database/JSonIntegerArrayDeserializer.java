/*
 * Turns a JSON string holding a braced, comma-separated list into int[], removing an optional
 * single-digit "[d:d]=" prefix and storing 0 for empty or unparsable entries.
 */
package com.brarevo.commander.database;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;

public class JSonIntegerArrayDeserializer extends JsonDeserializer<int[]> {

	@Override
	public int[] deserialize(JsonParser jp, DeserializationContext ctxt)
			throws IOException, JsonProcessingException {
		String databaseString = jp.getText();
		String clearRegex = "(\\[[0-9]:[0-9]\\]=){0,1}\\{(.*)\\}";

		if (databaseString.matches(clearRegex))
			databaseString = databaseString.replaceAll(clearRegex, "$2");

		int intValues[];
		if (databaseString.length() == 0) {
			intValues = new int[0];
		} else {
			// Trailing empty pieces are dropped, and parseInt does not trim, so "1, 2,x," gives
			// [1, 0, 0].
			String values[] = databaseString.split(",");
			intValues = new int[values.length];

			for (int i = 0; i < values.length; i++) {
				try {
					if (values[i].length() != 0)
						intValues[i] = Integer.parseInt(values[i]);
				} catch (NumberFormatException e) {
					intValues[i] = 0;
				}
			}
		}

		return intValues;
	}

}
