/*
 * Holds a longitude and latitude pair; isEmpty treats exactly 0,0 as no position.
 */
package com.brarevo.commander;

public class GeoCoord {
	public GeoCoord(double longitude, double latitude) {
		this.longitude = longitude;
		this.latitude = latitude;
	}
	
	/** Koordináták hossza / szélessége */
	public double longitude, latitude;
	
	public boolean isEmpty() {
		return longitude == 0.0 && latitude == 0.0;
	}
}
