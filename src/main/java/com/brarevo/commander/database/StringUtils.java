/*
 * Turns brace-wrapped, comma-separated text such as "k={1,2,3}" into arrays: stringToArray keeps
 * only the text after the first '=' (up to any second '='), drops the braces and splits on commas.
 * The numeric variants then parse each piece, storing 0 for any piece that fails.
 */
package com.brarevo.commander.database;

public class StringUtils {
	public static Integer[] stringToIntegerArray(String string) {
		String array[] = stringToArray(string);
		Integer intArray[] = new Integer[array.length];
		for (int i = 0; i < array.length; i++) {
			try {
				// Pieces are not trimmed, so " 2" fails here and becomes 0, while Float.parseFloat
				// accepts the same piece.
				intArray[i] = Integer.parseInt(array[i]);
			} catch (NumberFormatException e) {
				intArray[i] = 0;
			}
		}
		return intArray;
	}

	public static Float[] stringToFloatArray(String string) {
		String array[] = stringToArray(string);
		Float floatArray[] = new Float[array.length];
		for (int i = 0; i < array.length; i++) {
			try {
				floatArray[i] = Float.parseFloat(array[i]);
			} catch (NumberFormatException e) {
				floatArray[i] = 0f;
			}
		}
		return floatArray;
	}

	public static String[] stringToArray(String string) {
		String stringToSplit = string;
		if (string.contains("=")) {
			stringToSplit = string.split("=")[1].replace("{", "").replace("}",
					"");
		} else {
			stringToSplit = stringToSplit.replace("{", "").replace("}", "");
		}
		String array[] = stringToSplit.split(",");
		return array;

	}
}
