/*
 * Parses a date string into Date, first at whole seconds with a numeric zone offset, then with a
 * fractional part; a string that fits neither yields the current time instead of an exception.
 */
package com.brarevo.commander.database;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonProcessingException;
import org.codehaus.jackson.map.DeserializationContext;
import org.codehaus.jackson.map.JsonDeserializer;

public class JsonDateDeserializer extends JsonDeserializer<Date> {

	/**
	 * Z expects a numeric offset such as +0100; a fraction after the seconds makes this pattern
	 * fail and sends parsing to format2.
	 */
	private static SimpleDateFormat format = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ssZ");
	private static SimpleDateFormat format2 = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss.SSSZ");
	@Override
	public Date deserialize(JsonParser jsonParser,
			DeserializationContext deserializationContext) throws IOException,
			JsonProcessingException {
		final String date = jsonParser.getText();
		Date d = null;
		try {
			d = format.parse(date);
		} catch (ParseException e) {
			try {
				// SSS counts milliseconds, so the fraction is cut or padded to three digits
				String millis = (date.replaceFirst(".*\\.(\\d+).*", "$1") + "00").substring(0, 3);
				// ".5" becomes ".500" and ".123456" becomes ".123"; with no dot nothing is
				// replaced, format2 fails and the current time is returned.
				d = format2.parse(date.replaceFirst("\\.\\d+", "." + millis));
			} catch (ParseException e2) {
				e2.printStackTrace();
				d = new Date(System.currentTimeMillis());
			}
		}
		return d;
	}

}
