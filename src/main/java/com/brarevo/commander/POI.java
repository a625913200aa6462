/*
 * Point of interest with an id, icon reference, location and description; the icon name is
 * "iconset_" plus the reference, so 7 gives "iconset_7".
 */
package com.brarevo.commander;

public class POI {
	private int id;
	private int icon_ref;
	private String iconname;
	private GeoCoord location;
	private String description;
	

	public POI(int id, int icon_ref, GeoCoord location, String descr) {
		this.id = id;
		this.icon_ref = icon_ref;
		this.iconname = "iconset_" + icon_ref;
		this.location = location;
		this.description = descr;
	}
	
	public void setId(int _id) {
		this.id = _id;
	}
	
	public int getId() {
		return id;
	}
	
	public void setIconRef(int _ic_ref) {
		this.icon_ref = _ic_ref;
		// Rebuilt here so the name keeps matching the new reference.
		this.iconname = "iconset_" + icon_ref;
	}
	
	public int getIconRef() {
		return icon_ref;
	}
	
	public String getIconName() {
		return iconname;
	}
	
	public void setLocation(GeoCoord _loc) {
		this.location = _loc;
	}
	
	public GeoCoord getLocation() {
		return this.location;
	}
	
	public void setDescr(String descr) {
		this.description = descr;
	}
	
	public String getDescr() {
		return this.description;
	}
}
