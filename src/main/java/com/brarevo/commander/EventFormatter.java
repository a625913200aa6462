/*
 * Expands placeholder codes in an event description template into event data. Indexed codes such
 * as %I0, %T0 and %D0 take entries of the rfid, text and float arrays. Single codes such as %Y,
 * %P, %C, %L, %N, %X, %G, %M, %F and %K take the zone, places, token, user, partition,
 * measurement, message and position. Both entry points follow the same sequence: one takes loose
 * arguments, and the other reads a ValidAndroidEvents record and can swap %F for a taxi transfer
 * summary from getTaxiInfo. When a value is missing, its code is dropped only if the template
 * wraps it in parentheses, such as "(%P)", so optional parts are marked that way.
 */
package com.brarevo.commander;

import com.brarevo.commander.dataobjects.TaxiTransfer;
import com.brarevo.commander.dataobjects.ValidAndroidEvents;

import java.text.ParseException;

/**
 * Statikus metódusok az esemény leírás formázásához
 * (%I0, %T0, %D0, %Y, %P, %C, %L...)
 *
 */
public class EventFormatter 
{
	/**
	 * Substitutions run one after another on the same string, so a value inserted early that
	 * itself contains placeholder text can be rewritten by a later step. A null template yields an
	 * empty string.
	 */
	public static String getFormattedEventDescription(
			String eventDescription, String eventCode, 
			String[] rfids, String[] texts, float[] floats,	String textMessage, String secondaryAccount, 
			String zone, String zonePlace, String rfidTokenCode, String rfidTokenPlace, 
			String userName, String partition, String partitionDescription, 
			float measData, double latitude, double longitude)
	{
		if (eventDescription == null)
		{
			return "";
		}
		String result = eventDescription;
		// A null rfid entry only strips its parenthesized "(%Jn)" marker; this method does not
		// fill %Jn with a value.
		if (rfids != null)
		{
			for (int i = 0; i < rfids.length; i++)
			{
				if (rfids[i] == null)
				{
					result = result.replaceAll("\\(%J" + i + "\\)", "");
				}
			}
		}
		if (rfids != null)
		{
			for (int i = 0; i < rfids.length; i++)
			{
				// For a null entry only the parenthesized form, for example "(%I1)", is deleted
				// together with its parentheses; a bare %I1 stays in the text.
				if (rfids[i] == null)
				{
					result = result.replaceAll("\\(%I" + i + "\\)", "");
				}	
				else
				{
					result = result.replace("%I" + i, rfids[i]);
				}
			}
		}
		if (texts != null)
		{
			for (int i = 0; i < texts.length; i++)
			{
				if (texts[i] == null)
				{
					result = result.replaceAll("\\(%T" + i + "\\)", "");
				}
				else
				{
					result = result.replace("%T" + i, texts[i]);
				}
			}
		}
		if (floats != null)
		{
			for (int i = 0; i < floats.length; i++)
			{
				// Each float fills five codes: %Dn with six decimals and %0Dn to %3Dn with that
				// many decimals, so 2.5f at index 0 gives "2.500000" for %D0 and "2.5" for %1D0.
				// String.format uses the default locale, so the decimal mark may be a comma.
				String formattedData = String.format("%f", floats[i]);
				result = result.replaceAll("%D" + i, formattedData);
				formattedData = String.format("%.0f", floats[i]);
				result = result.replaceAll("%0D" + i, formattedData);
				formattedData = String.format("%.1f", floats[i]);
				result = result.replaceAll("%1D" + i, formattedData);
				formattedData = String.format("%.2f", floats[i]);
				result = result.replaceAll("%2D" + i, formattedData);
				formattedData = String.format("%.3f", floats[i]);
				result = result.replaceAll("%3D" + i, formattedData);
			}
		}
		if (textMessage != null)
		{
			// %S is filled or dropped only when a text message exists; with no message any %S is
			// left untouched.
			if (secondaryAccount == null)
			{
				result = result.replaceAll("\\(%S\\)", "");
			}
			else
			{
				result = result.replace("%S", secondaryAccount);
			}
		}
		if (zone != null)
		{
			// Leading zeros are stripped, so "007" becomes "7", while "000" is kept as "0"; the
			// one result fills all four codes %Y, %R, %U and %Z.
			if (zone.equals("000"))
				zone = zone.replaceAll("^000", "0"); // If it was 000, fills with 0
			else
				zone = zone.replaceAll("^0+","");
			result = result.replaceAll("%Y", zone);
			result = result.replaceAll("%R", zone);
			result = result.replaceAll("%U", zone);
			result = result.replaceAll("%Z", zone);
		}
		if (zonePlace == null)
		{
			result = result.replaceAll("\\(%P\\)", "");
		}
		else
		{
			result = result.replace("%P", zonePlace);
		}
		if (rfidTokenCode == null)
		{
			result = result.replaceAll("\\(%C\\)", "");
		}
		else
		{
			result = result.replace("%C", rfidTokenCode);
		}
		if (rfidTokenPlace == null)
		{
			result = result.replaceAll("\\(%L\\)", "");
		}
		else
		{
			result = result.replace("%L", rfidTokenPlace);
		}
		if (userName == null)
		{
			result = result.replaceAll("\\(%N\\)", "");
		}
		else
		{
			result = result.replace("%N", userName);
		}
		if (partition != null)
		{
			// As with the zone, "05" becomes "5" and "00" stays "0"; a null partition leaves %X in
			// the text.
			if (partition.equals("00"))
				partition = partition.replaceAll("^00", "0"); // If it was 00, fills with 0
			else
				partition = partition.replaceAll("^0+","");
			result = result.replaceAll("%X", partition);
		}
		if (partitionDescription == null)
		{
			result = result.replaceAll("\\(%G\\)", "");
		}
		else
		{
			result = result.replace("%G", partitionDescription);
		}
		// The measurement is always substituted, because a primitive float has no missing state;
		// %M gets six decimals and %0M to %3M get zero to three.
		String formattedMeasData = String.format("%f", measData);
		result = result.replaceAll("%M", formattedMeasData);
		formattedMeasData = String.format("%.0f", measData);
		result = result.replaceAll("%0M", formattedMeasData);
		formattedMeasData = String.format("%.1f", measData);
		result = result.replaceAll("%1M", formattedMeasData);
		formattedMeasData = String.format("%.2f", measData);
		result = result.replaceAll("%2M", formattedMeasData);
		formattedMeasData = String.format("%.3f", measData);
		result = result.replaceAll("%3M", formattedMeasData);
		if (textMessage == null)
		{
			result = result.replaceAll("\\(%F\\)", "");
		}
		else
		{
			result = result.replace("%F", textMessage);
		}

		// A position of exactly 0,0 counts as none and removes "(%K)"; getCoordinateString takes
		// longitude before latitude.
		if ((longitude == 0) && (latitude == 0))
		{
			result = result.replaceAll("\\(%K\\)", "");
		}
		else
		{
			result = result.replaceAll("%K", getCoordinateString(longitude, latitude));
		}
		
		return result;
	}

	/**
	 * Performs the same substitutions as the argument-based overload, reading each value from the
	 * event's getters; only the %F step differs.
	 */
	public static String getFormattedEventDescription(ValidAndroidEvents event)
	{
		String rawDescription = event.getEv_descr();
		if (rawDescription == null)
		{
			return "";
		}
		String result = rawDescription;
		String[] rfids = event.getCda_rfids();
		if (rfids != null)
		{
			for (int i = 0; i < rfids.length; i++)
			{
				if (rfids[i] == null)
				{
					result = result.replaceAll("\\(%J" + i + "\\)", "");
				}
			}
		}
		if (rfids != null)
		{
			for (int i = 0; i < rfids.length; i++)
			{
				if (rfids[i] == null)
				{
					result = result.replaceAll("\\(%I" + i + "\\)", "");
				}	
				else
				{
					result = result.replace("%I" + i, rfids[i]);
				}
			}
		}
		String[] texts = event.getCda_texts();
		if (texts != null)
		{
			for (int i = 0; i < texts.length; i++)
			{
				if (texts[i] == null)
				{
					result = result.replaceAll("\\(%T" + i + "\\)", "");
				}
				else
				{
					result = result.replace("%T" + i, texts[i]);
				}
			}
		}
		float[] floats = event.getCda_floats();
		if (floats != null)
		{
			for (int i = 0; i < floats.length; i++)
			{
				String formattedData = String.format("%f", floats[i]);
				result = result.replaceAll("%D" + i, formattedData);
				formattedData = String.format("%.0f", floats[i]);
				result = result.replaceAll("%0D" + i, formattedData);
				formattedData = String.format("%.1f", floats[i]);
				result = result.replaceAll("%1D" + i, formattedData);
				formattedData = String.format("%.2f", floats[i]);
				result = result.replaceAll("%2D" + i, formattedData);
				formattedData = String.format("%.3f", floats[i]);
				result = result.replaceAll("%3D" + i, formattedData);
			}
		}
		String textMessage = event.getCda_text_msg();
		if (textMessage != null)
		{
			String secondaryAccount = event.getCda_sec_account();
			if (secondaryAccount == null)
			{
				result = result.replaceAll("\\(%S\\)", "");
			}
			else
			{
				result = result.replace("%S", secondaryAccount);
			}
		}
		String zone = event.getCda_zone();
		if (zone != null)
		{
			if (zone.equals("000"))
				zone = zone.replaceAll("^000", "0"); // If it was 000, fills with 0
			else
				zone = zone.replaceAll("^0+","");
			result = result.replaceAll("%Y", zone);
			result = result.replaceAll("%R", zone);
			result = result.replaceAll("%U", zone);
			result = result.replaceAll("%Z", zone);
		}
		String zonePlace = event.getZn_place();
		if (zonePlace == null)
		{
			result = result.replaceAll("\\(%P\\)", "");
		}
		else
		{
			result = result.replace("%P", zonePlace);
		}
		String rfidTokenCode = event.getRt_code();
		if (rfidTokenCode == null)
		{
			result = result.replaceAll("\\(%C\\)", "");
		}
		else
		{
			result = result.replace("%C", rfidTokenCode);
		}
		String rfidTokenPlace = event.getRt_place();
		if (rfidTokenPlace == null)
		{
			result = result.replaceAll("\\(%L\\)", "");
		}
		else
		{
			result = result.replace("%L", rfidTokenPlace);
		}
		String userName = event.getCu_name();
		if (userName == null)
		{
			result = result.replaceAll("\\(%N\\)", "");
		}
		else
		{
			result = result.replace("%N", userName);
		}
		String partition = event.getCda_grp();
		if (partition != null)
		{
			if (partition.equals("00"))
				partition = partition.replaceAll("^00", "0"); // If it was 00, fills with 0
			else
				partition = partition.replaceAll("^0+","");
			result = result.replaceAll("%X", partition);
		}
		String partitionDescription = event.getGr_description();
		if (partitionDescription == null)
		{
			result = result.replaceAll("\\(%G\\)", "");
		}
		else
		{
			result = result.replace("%G", partitionDescription);
		}
		float measData = event.getCda_meas_data();
		String formattedData = String.format("%f", measData);
		result = result.replaceAll("%M", formattedData);
		formattedData = String.format("%.0f", measData);
		result = result.replaceAll("%0M", formattedData);
		formattedData = String.format("%.1f", measData);
		result = result.replaceAll("%1M", formattedData);
		formattedData = String.format("%.2f", measData);
		result = result.replaceAll("%2M", formattedData);
		formattedData = String.format("%.3f", measData);
		result = result.replaceAll("%3M", formattedData);

		if (textMessage == null)
		{
			result = result.replaceAll("\\(%F\\)", "");
		}
		else
		{
			// In taxi mode, or when no application instance exists, "%F" gets the taxi summary
			// instead of the raw message. A trailing ": " left by an empty summary is cut. A
			// description ending in "restore" is replaced entirely by the restored_transfer
			// string, which needs the application instance.
			if (CommanderApplication.getInstance() == null || CommanderApplication.getInstance().isTaxiMode())
			{
				result = result.replace("%F", getTaxiInfo(event));
				if (result.endsWith(": "))
				{
					result = result.substring(0, result.length() - ": ".length());
				}
				else if (result.endsWith("restore") && CommanderApplication.getInstance() != null)
				{
					result = CommanderApplication.getInstance().getString(R.string.restored_transfer);
				}
			}
			else
			{
				result = result.replace("%F", textMessage);
			}
		}
		
		double longitude = event.getCda_longitude();
		double latitude = event.getCda_latitude();

		if ((longitude == 0) && (latitude == 0))
		{
			result = result.replaceAll("\\(%K\\)", "");
		}
		else
		{
			result = result.replaceAll("%K", getCoordinateString(longitude, latitude));
		}
		
		return result;
	}

	/**
	 * Returns an empty string for 0,0. Otherwise longitude comes first with E or W, then latitude
	 * with N or S, each with six decimals, so 19.04 and 47.5 give "E19.040000 N47.500000". A
	 * negative value keeps its minus sign after the letter.
	 */
	public static String getCoordinateString(double longitude, double latitude)
	{
		String coordinateString = "";
		if ((0.0 != longitude) || (0.0 != latitude))
		{
			if (longitude < 0.0)
				coordinateString += "W";
			else
				coordinateString += "E";
			coordinateString += String.format("%.6f", longitude);
			coordinateString += " ";
			if (latitude < 0.0)
				coordinateString += "S";
			else
				coordinateString += "N";
			coordinateString += String.format("%.6f", latitude);
		}
		return coordinateString;
	}

	/**
	 * Builds the %F text for taxi events from the comma-separated message; any other event code
	 * yields an empty string. The caller invokes it only with a non-null message.
	 */
	private static String getTaxiInfo(ValidAndroidEvents event)
	{
		StringBuilder info = new StringBuilder();
		String eventCode = event.getCda_event();
		String textMessage = event.getCda_text_msg();
		if (eventCode.equals(TaxiTransfer.NEW_TRANSFER_CODE))
		{
			// With limit 5 the message splits into at most five fields, so commas inside the last
			// field stay there. Field 3, a date and time, is shown as time only, and field 4 is
			// appended unchanged; "a,b,c,<datetime>,Main St, 5" yields the formatted time, ", "
			// and "Main St, 5".
			String [] data = textMessage.split(",", 5);
			if (data.length > 3 && !data[3].equals(""))
			{
				try
				{
					info.append(TaxiTransfer.timeFormat.format(TaxiTransfer.dateAndTimeFormat.parse(data[3]))).append(", ");
				} 
				catch (ParseException e)
				{
					// A date that fails to parse is shown as received instead of being dropped.
					info.append(data[3]).append(", ");
				}
			}
			if (data.length > 4)
				info.append(data[4]);
		}
		else if (eventCode.equals(TaxiTransfer.REFUSED_TRANSFER_CODE) || eventCode.equals(TaxiTransfer.CANCELLED_TRANSFER_CODE))
		{
			// Refused and cancelled messages keep everything after the first comma; a message
			// without a comma gives an empty summary.
			String [] data = textMessage.split(",", 2);
			if (data.length > 1)
				info.append(data[1]);
		}
		return info.toString();
	}
}
