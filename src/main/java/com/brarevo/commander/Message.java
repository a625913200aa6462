/*
 * Flattens one ValidAndroidEvents record into a message for lists and charts. The event
 * constructor copies the fields once, prefixes each icon reference with "iconset_" to form icon
 * names, formats the description through EventFormatter and builds the chart entries; later
 * setters change only these copies. The event itself is kept, and getTextMessage reads from it on
 * demand. The no-argument constructor leaves every field at its default, the event included.
 */
package com.brarevo.commander;

import com.brarevo.commander.dataobjects.ValidAndroidEvents;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class Message {
	private static final String TAG = "Message";
	private String id;
	private String name;
	private double baseLatitude;
	private double baseLongitude;
	private double currentLatitude;
	private double currentLongitude;
	private Date sent;
	private String eventCode;
	private Date arrival;
	private String stringArrival;
	private String address;
	private  String description;
	private boolean isAlert;
	private int timestamp;
	private String iconName;
	private String lineIconName;
	private String baseIconName;
	private String alarmIconName;
	private float measuredData; 
	private ValidAndroidEvents event;
	private ArrayList<ChartData> chartData;
	
	
	public Message(ValidAndroidEvents event) {
		this.event = event;
		id = event.getCda_account();
		name = event.getCu_name();
		stringArrival = event.getCda_arrived();
		eventCode = event.getCda_event();
		sent = event.getCda_sent();
		address = event.getCu_address();
		currentLatitude = event.getCda_latitude();
		currentLongitude = event.getCda_longitude();
		baseLatitude = event.getCu_base_latitude();
		baseLongitude = event.getCu_base_longitude();
		isAlert = event.isEc_intervention_needed();
		measuredData = event.getCda_meas_data();
		// timestamp takes the record id from getCda_id, not the sent or arrival time.
		timestamp = event.getCda_id();
		iconName = "iconset_" + event.getMp_icon();
		lineIconName = "iconset_" + event.getMp_line_icon(); 
		baseIconName = "iconset_" + event.getMp_base_icon();
		alarmIconName = "iconset_" + event.getMp_alarm_icon();
		description = EventFormatter.getFormattedEventDescription(event);
		
		chartData = new ArrayList<ChartData>();
		List<String> chartDataNames;
		// Localized field names are preferred; the raw names are used only when the localized
		// array is empty.
		if (event.getEv_fields_lang().length == 0)
			chartDataNames = Arrays.asList(event.getEv_fields()); 
		else
			chartDataNames = Arrays.asList(event.getEv_fields_lang());
		float[] chartDataValues = event.getCda_floats();
		String chartDataName;
		// One chart entry per float value, in order; a value past the end of the name list is
		// labelled with its event type as text, so three values with two names label the third
		// entry String.valueOf(getEv_types()[2]).
		for (int i = 0; i < chartDataValues.length; i++) {
			if (chartDataNames.size() > i)
				chartDataName = chartDataNames.get(i);
			else 
				chartDataName = String.valueOf(event.getEv_types()[i]);
			chartData.add(new ChartData(chartDataName, chartDataValues[i]));
		}
		// A nonzero measured value adds one more entry after the float values, labelled "event "
		// plus the event code; zero adds none.
		if (measuredData != 0.0)
			chartData.add(new ChartData("event " + eventCode, measuredData));
	}

	public ArrayList<ChartData> getChartData() {
		return chartData;
	}
	
	public Message() {}

	public void setId(String id) {
		this.id = id;
	}
	
	public String getId() {
		return id;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	
	public void setArrival(Date arrival) {
		this.arrival = arrival;
	}
	
	public Date getArrival() {
		return arrival;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public String getDescription() {
		return description;
	}

	public String getEventCode() {
		return eventCode;
	}

	public void setEventCode(String eventCode) {
		this.eventCode = eventCode;
	}

	public Date getSent() {
		return sent;
	}

	public void setSent(Date sent) {
		this.sent = sent;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
	
	public double getCurrentLongitude() {
		return currentLongitude;
	}

	public void setCurrentLongitude(double currentLongitude) {
		this.currentLongitude = currentLongitude;
	}

	public double getCurrentLatitude() {
		return currentLatitude;
	}

	public void setCurrentLatitude(double currentLatitude) {
		this.currentLatitude = currentLatitude;
	}

	public double getBaseLongitude() {
		return baseLongitude;
	}

	public void setBaseLongitude(double d) {
		this.baseLongitude = d;
	}

	public double getBaseLatitude() {
		return baseLatitude;
	}

	public void setBaseLatitude(double baseLatitude) {
		this.baseLatitude = baseLatitude;
	}

	public void setStringArrival(String stringArrival) {
		this.stringArrival = stringArrival;
	}

	public String getStringArrival() {
		return stringArrival;
	}

	public boolean isAlert() {
		return isAlert;
	}

	public void setAlert(boolean isAlert) {
		this.isAlert = isAlert;
	}
	
	public void setIconName(String iconName) {
		this.iconName = iconName;
	}

	public String getIconName() {
		return iconName;
	}
	
	public float getMeasuredData() { 
		return measuredData;
	}
	
	/**
	 * Same test the constructor uses for the extra chart entry, but setMeasuredData changes this
	 * answer without touching the chart list.
	 */
	public boolean hasGraphData() {
		return measuredData != 0.0;
	}

	public void setMeasuredData(float measuredData) {
		this.measuredData = measuredData;
	}

	public int getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(int timestamp) {
		this.timestamp = timestamp;
	}

	public void setLineIconName(String lineIconName) {
		this.lineIconName = lineIconName;
	}

	public String getLineIconName() {
		return lineIconName;
	}

	public String getBaseIconName() {
		return baseIconName;
	}

	public void setBaseIconName(String baseIconName) {
		this.baseIconName = baseIconName;
	}

	public String getAlarmIconName() {
		return alarmIconName;
	}

	public void setAlarmIconName(String alarmIconName) {
		this.alarmIconName = alarmIconName;
	}
	
	/**
	 * Reads from the wrapped event rather than a stored copy, so it needs an instance made with
	 * the event constructor.
	 */
	public String getTextMessage() {
		return event.getCda_text_msg();
	}
	
}
