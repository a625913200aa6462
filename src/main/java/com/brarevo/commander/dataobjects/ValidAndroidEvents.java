/*
 * Holds one event record as a flat set of fields, filled either by the all-arguments constructor
 * or by the codehaus Jackson mapper through the no-argument constructor and the setters. Setters
 * marked @JsonDeserialize pass their JSON value to the named custom deserializer (string, integer
 * and float arrays, a Date, a Boolean). All other properties use Jackson's default conversion,
 * keyed by the name each setter implies, so setCu_name maps to "cu_name". The array getters return
 * an empty array in place of null, and the intervention flag reads as false when unset, so callers
 * can iterate or test without null checks.
 */
package com.brarevo.commander.dataobjects;

import com.brarevo.commander.database.JSonBooleanDeserializer;
import com.brarevo.commander.database.JSonFloatArrayDeserializer;
import com.brarevo.commander.database.JSonIntegerArrayDeserializer;
import com.brarevo.commander.database.JSonStringArrayDeserializer;
import com.brarevo.commander.database.JsonDateDeserializer;

import java.util.Date;

import org.codehaus.jackson.map.annotate.JsonDeserialize;

/**
 * Mutable bean with no validation; every setter stores its argument as given, except that the
 * Boolean setter turns null into false.
 */
public class ValidAndroidEvents {
	
	     private int cda_id;
	     private String cda_account;
	     private String cda_sec_account;
	     private int cu_unitid;
	     private String cu_name;
	     private String cu_address;
	     private int cu_mapprofile_ref;
	     /**
	      * The base coordinates are doubles kept apart from cda_longitude and cda_latitude;
	      * nothing in this class relates the two pairs.
	      */
	     private double cu_base_longitude;
	     private double cu_base_latitude;
	     private String cda_active;
	     private String cda_event;
	     private String ev_category_ref;

	     private String ev_descr;
	     
	     /**
	      * Array fields stay null until a setter or the constructor assigns them; their getters
	      * hide that null from callers.
	      */
	     private String[] ev_fields;
	     /**
	      * This field is not among the constructor's parameters, so only setEv_fields_lang fills
	      * it.
	      */
	     private String[] ev_fields_lang;
	     
	     private int[] ev_types;
	     
	     /**
	      * Kept as raw text; unlike cda_sent, it is never parsed into a Date here.
	      */
	     private String cda_arrived;
	     private String cda_arrived_orig;
	     /**
	      * The only Date field; JSON input reaches it through JsonDateDeserializer on its setter.
	      */
	     private Date cda_sent;
	     private String cda_zone;
	     private String zn_place;
	     private String us_name;
	     private String rt_code;
	     private String rt_place;
	     private String cda_grp;
	     private String gr_description;
	     private float  cda_meas_data;
	     private String cda_text_msg;
	     
	     private String[] cda_rfids;
	     private String[] cda_texts;

	     private float[] cda_floats;
	     
	     private double cda_longitude;
	     private double cda_latitude;
	     /**
	      * Boxed, so a bean built by the no-argument constructor holds null here until the setter
	      * runs.
	      */
	     private Boolean ec_intervention_needed;
	     private int ec_sound_ref;
	     private int ec_color_r;
	     private int ec_color_g;
	     private int ec_color_b;
	     private int it_id;
	     private int it_session_ref;
	     private String it_close_time;
	     private int mp_icon;
	     private int mp_track_icon;
	     private int mp_line_icon;
	     private int mp_base_icon;
	     private int mp_alarm_icon;

	/**
	 * Jackson creates the bean through this constructor and then calls a setter for each JSON
	 * property present; fields with no matching property keep Java defaults (0, 0.0, false or
	 * null).
	 */
	public ValidAndroidEvents()
	{
		
	}
	
	/**
	 * Arguments are positional, in field declaration order, so swapping two values of the same
	 * type still compiles silently, for example the longitude/latitude doubles or the five int
	 * mp_* icon values.
	 */
	public ValidAndroidEvents(int cda_id, String cda_account, String cda_sec_account,
			int cu_unitid, String cu_name, String cu_address,
			int cu_mapprofile_ref, double cu_base_longitude,
			double cu_base_latitude, String cda_active, String cda_event,
			String ev_category_ref, String ev_descr, String[] ev_fields, int[] ev_types, 
			String cda_arrived, String cda_arrived_orig, Date cda_sent, String cda_zone, String zn_place,
			String us_name, String rt_code, String rt_place, String cda_grp, String gr_description,
			float cda_meas_data, String cda_text_msg,
			String[] cda_rfids, String[] cda_texts, float[] cda_floats,
			double cda_longitude, double cda_latitude,
			boolean ec_intervention_needed, int ec_sound_ref, int ec_color_r, int ec_color_g, int ec_color_b,
			int it_id, int it_session_ref, String it_close_time,
			int mp_icon, int mp_track_icon, int mp_line_icon, int mp_base_icon, int mp_alarm_icon) {
		super();
		this.cda_id = cda_id;
		this.cda_account = cda_account;
		this.cda_sec_account = cda_sec_account;
		this.cu_unitid = cu_unitid;
		this.cu_name = cu_name;
		this.cu_address = cu_address;
		this.cu_mapprofile_ref = cu_mapprofile_ref;
		this.cu_base_longitude = cu_base_longitude;
		this.cu_base_latitude = cu_base_latitude;
		this.cda_active = cda_active;
		this.cda_event = cda_event;
		this.ev_category_ref = ev_category_ref;
		this.ev_descr = ev_descr;
		// Arrays are stored by reference, so later changes to the caller's array show through this
		// object's getters.
		this.ev_fields = ev_fields;
		this.ev_types = ev_types;
		this.cda_arrived = cda_arrived;
		this.cda_arrived_orig = cda_arrived_orig;
		this.cda_sent = cda_sent;
		this.cda_zone = cda_zone;
		this.zn_place = zn_place;
		this.us_name = us_name;
		this.rt_code = rt_code;
		this.rt_place = rt_place;
		this.cda_grp = cda_grp;
		this.gr_description = gr_description;
		this.cda_meas_data = cda_meas_data;
		this.cda_text_msg = cda_text_msg;
		this.cda_rfids = cda_rfids;
		this.cda_texts = cda_texts;
		this.cda_floats = cda_floats;
		this.cda_longitude = cda_longitude;
		this.cda_latitude = cda_latitude;
		// The primitive boolean argument is autoboxed, so a bean built here never holds null in
		// this field.
		this.ec_intervention_needed = ec_intervention_needed;
		this.ec_sound_ref = ec_sound_ref;
		this.ec_color_r = ec_color_r;
		this.ec_color_g = ec_color_g;
		this.ec_color_b = ec_color_b;
		this.it_id = it_id;
		this.it_session_ref = it_session_ref;
		this.it_close_time = it_close_time;
		this.mp_icon = mp_icon;
		this.mp_track_icon = mp_track_icon;
		this.mp_line_icon = mp_line_icon;
		this.mp_base_icon = mp_base_icon;
		this.mp_alarm_icon = mp_alarm_icon;
	}

	public int getCda_id() {
		return cda_id;
	}

	public void setCda_id(int cda_id) {
		this.cda_id = cda_id;
	}

	public String getCda_account() {
		return cda_account;
	}

	public void setCda_account(String cda_account) {
		this.cda_account = cda_account;
	}

	public String getCda_sec_account() {
		return cda_sec_account;
	}

	public void setCda_sec_account(String cda_sec_account) {
		this.cda_sec_account = cda_sec_account;
	}

	public int getCu_unitid() {
		return cu_unitid;
	}

	public void setCu_unitid(int cu_unitid) {
		this.cu_unitid = cu_unitid;
	}

	public String getCu_name() {
		return cu_name;
	}

	public void setCu_name(String cu_name) {
		this.cu_name = cu_name;
	}

	public String getCu_address() {
		return cu_address;
	}

	public void setCu_address(String cu_address) {
		this.cu_address = cu_address;
	}

	public int getCu_mapprofile_ref() {
		return cu_mapprofile_ref;
	}

	public void setCu_mapprofile_ref(int cu_mapprofile_ref) {
		this.cu_mapprofile_ref = cu_mapprofile_ref;
	}

	public double getCu_base_longitude() {
		return cu_base_longitude;
	}

	public void setCu_base_longitude(double cu_base_longitude) {
		this.cu_base_longitude = cu_base_longitude;
	}

	public double getCu_base_latitude() {
		return cu_base_latitude;
	}

	public void setCu_base_latitude(double cu_base_latitude) {
		this.cu_base_latitude = cu_base_latitude;
	}

	public String getCda_active() {
		return cda_active;
	}

	public void setCda_active(String cda_active) {
		this.cda_active = cda_active;
	}

	public String getCda_event() {
		return cda_event;
	}

	public void setCda_event(String cda_event) {
		this.cda_event = cda_event;
	}

	public String getEv_category_ref() {
		return ev_category_ref;
	}

	public void setEv_category_ref(String ev_category_ref) {
		this.ev_category_ref = ev_category_ref;
	}

	public String getEv_descr() {
		return ev_descr;
	}

	public void setEv_descr(String ev_descr) {
		this.ev_descr = ev_descr;
	}

	/**
	 * When the field is null this returns a new zero-length array on each call, otherwise the
	 * stored array itself, so writing into the result changes this object only in the non-null
	 * case.
	 */
	public String[] getEv_fields() {
		return (ev_fields == null) ? new String[]{} : ev_fields;
	}

	/**
	 * Jackson routes the JSON value for "ev_fields" through JSonStringArrayDeserializer instead of
	 * its default array handling.
	 */
	@JsonDeserialize(using = JSonStringArrayDeserializer.class)
	public void setEv_fields(String[] ev_fields) {
		this.ev_fields = ev_fields;
	}

	public String[] getEv_fields_lang() {
		return ev_fields_lang == null ? new String[]{} : ev_fields_lang;
	}
	
	@JsonDeserialize(using = JSonStringArrayDeserializer.class)
	public void setEv_fields_lang(String[] ev_fields_lang) {
		this.ev_fields_lang = ev_fields_lang;
	}
	
	/**
	 * Follows the same null-to-empty rule as the String array getters and returns a primitive
	 * int[], never an Integer[].
	 */
	public int[] getEv_types() {
		return ev_types == null ? new int[]{} : ev_types;
	}

	/**
	 * The parameter type fixes what JSonIntegerArrayDeserializer has to produce: an int[].
	 */
	@JsonDeserialize(using = JSonIntegerArrayDeserializer.class)
	public void setEv_types(int[] objects) {
		this.ev_types = objects;
	}

	public String getCda_arrived() {
		return cda_arrived;
	}

	public void setCda_arrived(String cda_arrived) {
		this.cda_arrived = cda_arrived;
	}

	public String getCda_arrived_orig() {
		return cda_arrived_orig;
	}

	public void setCda_arrived_orig(String cda_arrived_orig) {
		this.cda_arrived_orig = cda_arrived_orig;
	}

	public Date getCda_sent() {
		return cda_sent;
	}

	/**
	 * JsonDateDeserializer converts the JSON value to a Date. The getter returns that same Date
	 * instance, so mutating it changes this bean.
	 */
	@JsonDeserialize(using = JsonDateDeserializer.class)
	public void setCda_sent(Date cda_sent) {
		this.cda_sent = cda_sent;
	}

	public String getCda_zone() {
		return cda_zone;
	}

	public void setCda_zone(String cda_zone) {
		this.cda_zone = cda_zone;
	}

	public String getZn_place() {
		return zn_place;
	}

	public void setZn_place(String zn_place) {
		this.zn_place = zn_place;
	}

	public String getUs_name() {
		return us_name;
	}

	public void setUs_name(String us_name) {
		this.us_name = us_name;
	}

	public String getRt_code() {
		return rt_code;
	}

	public void setRt_code(String rt_code) {
		this.rt_code = rt_code;
	}

	public String getRt_place() {
		return rt_place;
	}

	public void setRt_place(String rt_place) {
		this.rt_place = rt_place;
	}

	public String getCda_grp() {
		return cda_grp;
	}

	public void setCda_grp(String cda_grp) {
		this.cda_grp = cda_grp;
	}

	public String getGr_description() {
		return gr_description;
	}

	public void setGr_description(String gr_description) {
		this.gr_description = gr_description;
	}

	/**
	 * A primitive float, so an absent JSON value leaves 0.0f, which cannot be told apart from a
	 * real zero.
	 */
	public float getCda_meas_data() {
		return cda_meas_data;
	}

	public void setCda_meas_data(float cda_meas_data) {
		this.cda_meas_data = cda_meas_data;
	}

	public String getCda_text_msg() {
		return cda_text_msg;
	}

	public void setCda_text_msg(String cda_text_msg) {
		this.cda_text_msg = cda_text_msg;
	}

	public String[] getCda_rfids() {
		return cda_rfids == null ? new String[]{} : cda_rfids;
	}

	/**
	 * cda_rfids and cda_texts use the same string array deserializer as ev_fields.
	 */
	@JsonDeserialize(using = JSonStringArrayDeserializer.class)
	public void setCda_rfids(String[] objects) {
		this.cda_rfids = objects;
	}

	public String[] getCda_texts() {
		return cda_texts == null ? new String[]{} : cda_texts;
	}

	@JsonDeserialize(using = JSonStringArrayDeserializer.class)
	public void setCda_texts(String[] objects) {
		this.cda_texts = objects;
	}
	
	/**
	 * Returns an empty float[] for null, matching the other array getters.
	 */
	public float[] getCda_floats() {
		return cda_floats == null ? new float[]{} : cda_floats;
	}

	/**
	 * Float array input goes through JSonFloatArrayDeserializer.
	 */
	@JsonDeserialize(using = JSonFloatArrayDeserializer.class)
	public void setCda_floats(float[] objects) {
		this.cda_floats = objects;
	}
	
	public double getCda_longitude() {
		return cda_longitude;
	}

	public void setCda_longitude(double cda_longitude) {
		this.cda_longitude = cda_longitude;
	}

	public double getCda_latitude() {
		return cda_latitude;
	}

	public void setCda_latitude(double cda_latitude) {
		this.cda_latitude = cda_latitude;
	}

	/**
	 * The "is" prefix with a primitive return means callers never see the boxed null.
	 */
	public boolean isEc_intervention_needed() {
		// unset (never deserialized) counts as false, like a null passed to the setter
		return ec_intervention_needed != null && ec_intervention_needed.booleanValue();
	}

	@JsonDeserialize(using = JSonBooleanDeserializer.class)
	public void setEc_intervention_needed(Boolean b) {
		// Turning null into false here, together with the getter's null check, makes an explicit
		// null and an absent value read the same. Example: a null argument stores false, so
		// isEc_intervention_needed() returns false, the same as on a bean whose setter never ran.
		this.ec_intervention_needed = b == null ? Boolean.valueOf(false) : b;
	}

	public int getEc_sound_ref() {
		return ec_sound_ref;
	}

	public void setEc_sound_ref(int ec_sound_ref) {
		this.ec_sound_ref = ec_sound_ref;
	}

	/**
	 * The three ec_color_* values accept any int; no range check is applied.
	 */
	public int getEc_color_r() {
		return ec_color_r;
	}

	public void setEc_color_r(int ec_color_r) {
		this.ec_color_r = ec_color_r;
	}

	public int getEc_color_g() {
		return ec_color_g;
	}

	public void setEc_color_g(int ec_color_g) {
		this.ec_color_g = ec_color_g;
	}

	public int getEc_color_b() {
		return ec_color_b;
	}

	public void setEc_color_b(int ec_color_b) {
		this.ec_color_b = ec_color_b;
	}

	/**
	 * it_id and it_session_ref are plain ints, so they read 0 when never set.
	 */
	public int getIt_id() {
		return it_id;
	}

	public void setIt_id(int it_id) {
		this.it_id = it_id;
	}

	public int getIt_session_ref() {
		return it_session_ref;
	}

	public void setIt_session_ref(int it_session_ref) {
		this.it_session_ref = it_session_ref;
	}

	/**
	 * Stored as an unparsed String, like cda_arrived.
	 */
	public String getIt_close_time() {
		return it_close_time;
	}

	public void setIt_close_time(String it_close_time) {
		this.it_close_time = it_close_time;
	}

	/**
	 * The mp_* icon values are stored unchanged, and their constructor order must stay mp_icon,
	 * mp_track_icon, mp_line_icon, mp_base_icon, mp_alarm_icon.
	 */
	public int getMp_icon() {
		return mp_icon;
	}

	public void setMp_icon(int mp_icon) {
		this.mp_icon = mp_icon;
	}

	public int getMp_track_icon() {
		return mp_track_icon;
	}

	public void setMp_track_icon(int mp_track_icon) {
		this.mp_track_icon = mp_track_icon;
	}

	public int getMp_line_icon() {
		return mp_line_icon;
	}

	public void setMp_line_icon(int mp_line_icon) {
		this.mp_line_icon = mp_line_icon;
	}

	public int getMp_base_icon() {
		return mp_base_icon;
	}

	public void setMp_base_icon(int mp_base_icon) {
		this.mp_base_icon = mp_base_icon;
	}

	public int getMp_alarm_icon() {
		return mp_alarm_icon;
	}

	/**
	 * Last setter; like the other int setters it performs no conversion.
	 */
	public void setMp_alarm_icon(int mp_alarm_icon) {
		this.mp_alarm_icon = mp_alarm_icon;
	}
}
