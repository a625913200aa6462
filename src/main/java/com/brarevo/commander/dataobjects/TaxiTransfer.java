/*
 * Models one taxi transfer built from a server Message and tracks its status. The constructor
 * parses the text of a new-transfer message, "id, latitude, longitude, time, address", into
 * fields. Later event codes go through setStatus, which applies a transition only when the current
 * status allows it. The static helpers read the transfer id or reason text from any message, so
 * callers can find the matching transfer before updating it.
 */
package com.brarevo.commander.dataobjects;

import android.util.Log;

import com.brarevo.commander.Message;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class TaxiTransfer {

	private static final String TAG = "TaxiTransfer";

	public final static String NEW_TRANSFER_CODE = "F101";
	public final static String ACCEPTED_TRANSFER_CODE = "F102";
	public final static String REFUSED_TRANSFER_CODE = "F103";
	public final static String CANCELLED_TRANSFER_CODE = "F104";
	public final static String ASK_TRANSFER_CODE = "F105";
	public final static String CHANGE_OCCUPIED_CODE = "F106";
	public final static String COMPLETED_TRANSFER_CODE = "F107";

	/**
	 * ASK_TRANSFER_CODE and CHANGE_OCCUPIED_CODE are not listed, so isTaxiEvent returns false for
	 * them.
	 */
	private static final ArrayList<String> TAXI_EVENTS = new ArrayList<String>();
	static {
		TAXI_EVENTS.add(NEW_TRANSFER_CODE);
		TAXI_EVENTS.add(ACCEPTED_TRANSFER_CODE);
		TAXI_EVENTS.add(REFUSED_TRANSFER_CODE);
		TAXI_EVENTS.add(CANCELLED_TRANSFER_CODE);
		TAXI_EVENTS.add(COMPLETED_TRANSFER_CODE);
	}

	/**
	 * Incoming times use colons in the date part as well. Parsed values are re-rendered with
	 * timeFormat, so a 09:05 time displays as "9:05".
	 */
	public static final SimpleDateFormat dateAndTimeFormat = new SimpleDateFormat(
			"yyyy:MM:dd HH:mm");
	public static final SimpleDateFormat timeFormat = new SimpleDateFormat(
			"H:mm");

	private double latitude;
	private double longitude;
	private int id;
	private String time;
	private String address;
	private Status status;
	private String reasonMsg;
	private int timeStamp;

	public TaxiTransfer(Message message) {
		String eventCode = message.getEventCode();
		String textMessage = message.getTextMessage();
		timeStamp = message.getTimestamp();

		// Other codes leave status null and all parsed fields at their defaults.
		if (eventCode.equals(NEW_TRANSFER_CODE)) {
			status = Status.NEW;
			// The limit of 5 keeps commas inside the address. For example, "12, 47.5, 19.04,
			// 14:05, Main St 3, floor 2" gives id 12 and the address "Main St 3, floor 2".
			String messageArray[] = textMessage.split(",", 5);
			try {
				// A non-numeric id leaves it 0. Index 0 always exists because split never returns
				// an empty array.
				id = Integer.parseInt(messageArray[0].trim());
			} catch (NumberFormatException e) {
			}
			try {
				latitude = Double.parseDouble(messageArray[1].trim());
			} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
			}
			try {
				longitude = Double.parseDouble(messageArray[2].trim());
			} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
			}
			try {
				time = timeFormat.format(dateAndTimeFormat
						.parse(messageArray[3].trim()));
			} catch (ParseException | ArrayIndexOutOfBoundsException e) {
				// A time that isn't in the full date-and-time form is kept as sent, such as
				// "14:05" in the example above. A missing field gives an empty string.
				if (messageArray.length > 3) {
					time = messageArray[3].trim();
				} else {
					time = "";
				}
			}
			if (messageArray.length > 4) {
				// Only one leading space is removed. The address stays null when the text has
				// fewer than five fields.
				address = messageArray[4].replaceFirst("^ ", "");
			}
		}
		Log.d(TAG, latitude + " " + longitude + " " + id + " " + time + " "
				+ address);
	}

	public Status getStatus() {
		return status;
	}

	public void accept() {
		status = Status.ACCEPTED;
	}

	public void refuse() {
		status = Status.REFUSED;
	}

	public void cancel() {
		status = Status.CANCELLED;
	}

	public void completed() {
		status = Status.COMPLETED;
	}

	public void restore() {
		status = Status.RESTORED;
	}

	public void okToCancelled() {
		status = Status.CANCELLED_OK;
	}

	/**
	 * F101 always resets the status to NEW. F102 requires NEW, and F103 refuses a NEW transfer but
	 * turns an ACCEPTED one into RESTORED. F104 cancels a NEW or ACCEPTED transfer, F105 turns
	 * CANCELLED into CANCELLED_OK, and F107 completes an ACCEPTED one. Any other code or status
	 * pair leaves the status unchanged and returns false.
	 */
	public boolean setStatus(String eventCode) {
		boolean success = true;
		if (eventCode.equals(NEW_TRANSFER_CODE)) {
			status = Status.NEW;
		} else if (eventCode.equals(ACCEPTED_TRANSFER_CODE)) {
			if (status.equals(Status.NEW)) {
				status = Status.ACCEPTED;
			} else {
				success = false;
			}
		} else if (eventCode.equals(REFUSED_TRANSFER_CODE)) {
			if (status.equals(Status.NEW)) {
				status = Status.REFUSED;
			} else if (status.equals(Status.ACCEPTED)) {
				status = Status.RESTORED;
			} else {
				success = false;
			}
		} else if (eventCode.equals(CANCELLED_TRANSFER_CODE)) {
			if (status.equals(Status.NEW) || status.equals(Status.ACCEPTED)) {
				status = Status.CANCELLED;
			} else {
				success = false;
			}
		} else if (eventCode.equals(ASK_TRANSFER_CODE)) {
			if (status.equals(Status.CANCELLED)) {
				status = Status.CANCELLED_OK;
			} else {
				success = false;
			}
		} else if (eventCode.equals(COMPLETED_TRANSFER_CODE)) {
			if (status.equals(Status.ACCEPTED)) {
				status = Status.COMPLETED;
			} else {
				success = false;
			}
		} else {
			success = false;
		}
		return success;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public int getId() {
		return id;
	}

	public String getTime() {
		return time;
	}

	public String getAddress() {
		return address;
	}

	public String getReasonMsg() {
		return reasonMsg;
	}

	public void setReasonMsg(String eventCode, String textMessage) {
		reasonMsg = getReasonFromTextMessage(eventCode, textMessage);
	}

	public int getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(int timeStamp) {
		this.timeStamp = timeStamp;
	}

	/**
	 * An empty time is left out together with its space, giving "12 Main St 3" instead of "12
	 * 14:05 Main St 3".
	 */
	public String toString() {
		return id
				+ " "
				+ (!time.equals("") ? time + " " : "")
				+ address;
	}

	public static int getIdFromMessage(Message message) {
		return getIdFromEventCodeAndMessage(message.getEventCode(),
				message.getTextMessage());
	}

	public static int getIdFromEvent(ValidAndroidEvents event) {
		return getIdFromEventCodeAndMessage(event.getCda_event(),
				event.getCda_text_msg());
	}

	private static int getIdFromEventCodeAndMessage(String eventCode,
			String textMessage) {
		// The id is the first comma field for every event code, and eventCode is not consulted.
		String messageArray[] = textMessage.split(",");
		// Stays -1 when the first field is not a number.
		int id = -1;
		try {
			id = Integer.parseInt(messageArray[0].trim());
		} catch (NumberFormatException e) {
		}
		return id;
	}

	private static String getReasonFromTextMessage(String eventCode,
			String textMessage) {
		if (eventCode.equals(REFUSED_TRANSFER_CODE)
				|| eventCode.equals(CANCELLED_TRANSFER_CODE)
				|| eventCode.equals(COMPLETED_TRANSFER_CODE)) {
			// For F103, F104 and F107 the reason is everything after the first comma, minus one
			// leading space: "12, customer absent" gives "customer absent". Other codes, or text
			// with no comma, give null.
			String messageArray[] = textMessage.split(",", 2);
			if (messageArray.length > 1) {
				return messageArray[1].replaceFirst("^ ", "");
			}
		}
		return null;
	}

	public static boolean isTaxiEvent(String eventCode) {
		return TAXI_EVENTS.contains(eventCode);
	}

	public enum Status {
		NEW, ACCEPTED, REFUSED, CANCELLED, CANCELLED_OK, COMPLETED, RESTORED;
	}
}
