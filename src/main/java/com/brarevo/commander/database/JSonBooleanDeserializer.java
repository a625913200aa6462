/*
 * Maps loosely typed JSON values to Boolean, accepting true and false, null, integers and a few
 * short strings; anything else, including floats and unlisted strings, gives false.
 */
package com.brarevo.commander.database;

import java.io.IOException;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.JsonToken;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;

public class JSonBooleanDeserializer extends JsonDeserializer<Boolean> {

	@Override
	public Boolean deserialize(JsonParser jp, DeserializationContext ctxt)
			throws IOException, JsonProcessingException {
		JsonToken t = jp.getCurrentToken();
		Boolean value = false;

		if (t == JsonToken.VALUE_TRUE) {
			value = true;
		} else if (t == JsonToken.VALUE_FALSE) {
			value = false;
		} else if (t == JsonToken.VALUE_NULL) {
			value = false;
		} else if (t == JsonToken.VALUE_NUMBER_INT) {
			// Any nonzero integer is true: 1 and -3 give true, 0 gives false.
			value = jp.getIntValue() != 0 ? true : false;
		} else if (t == JsonToken.VALUE_STRING) {
			// Trimmed and case-sensitive, so " t " is true but "True" or "yes" falls through to
			// false.
			String str = jp.getText().trim();
			if (str.equals("true") || str.equals("t"))
				return true;
			if (str.equals("false") || str.equals("f") || str.length() == 0)
				return false;
			if (str.equals("n") || str.length() == 0)
				return false;
			if (str.equals("y"))
				return true;
		}
		return value;
	}

}
