/*
 * Turns a JSON string holding a braced, comma-separated list into float[], accepting an optional
 * "[d:d]=" prefix and storing 0 for empty or unparsable entries.
 */
package com.brarevo.commander.database;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;

public class JSonFloatArrayDeserializer extends JsonDeserializer<float[]> {

	@Override
	public float[] deserialize(JsonParser jp, DeserializationContext ctxt)
			throws IOException, JsonProcessingException {
		String databaseString = jp.getText();
		String clearRegex = "(\\[[0-9]:[0-9]\\]=){0,1}\\{(.*)\\}";

		// The prefix allows single digits only: "[1:3]={1.5,2}" reduces to "1.5,2", but
		// "[1:10]={1,2}" is left unchanged and both of its pieces parse as 0.
		if (databaseString.matches(clearRegex))
			databaseString = databaseString.replaceAll(clearRegex, "$2");

		float floatValues[];
		if (databaseString.length() == 0) {
			floatValues = new float[0];
		} else {
			// split drops trailing empty pieces, so "1,,x,2," gives four slots: [1.0, 0.0, 0.0,
			// 2.0].
			String values[] = databaseString.split(",");
			floatValues = new float[values.length];

			for (int i = 0; i < values.length; i++) {
				try {
					if (values[i].length() != 0)
						floatValues[i] = Float.parseFloat(values[i]);
				} catch (NumberFormatException e) {
					floatValues[i] = 0;
				}
			}
		}

		return floatValues;
	}

}
