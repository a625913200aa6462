/*
 * Holds one route for map drawing: its ordered coordinates, icons for the current position, base
 * and alerts, an alert flag and a name. Once the coordinates and route icon are set,
 * computeRotatedIcons walks coordinate steps and fills two parallel lists, a step length and a
 * copy of the route icon turned toward the next point, which callers read through getRotatedIcons
 * and getRouteLengths. setCoords, addCoord and deleteRoutes change only the coordinates, never
 * these derived lists.
 */
package com.brarevo.commander;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.util.ArrayList;

public class MapRoute {
	private String name;
	private ArrayList<GeoCoord> coords;
	private ArrayList<Bitmap> rotatedIcons; 
	private ArrayList<Double> routeLengths;
	private Bitmap routeIcon;
	private GeoCoord currentLocation;
	private GeoCoord baseLocation;
	private Bitmap currentIcon;
	private Bitmap baseIcon;
	private Bitmap alertIcon;
	private boolean alert;

	public MapRoute() {
		coords = new ArrayList<GeoCoord>();
		rotatedIcons = new ArrayList<Bitmap>();
		routeLengths = new ArrayList<Double>();
		name = null;
		setAlert(false);
	}
	
	
	/**
	 * routeIcon must be set first, because its size is read even when the route is empty; with
	 * fewer than two coordinates the loop never runs. Each call appends to rotatedIcons and
	 * routeLengths, so index j in both lists describes the same sampled step.
	 */
	public void computeRotatedIcons() {
		double lon1, lon2, lat1, lat2;
		int ic_h = routeIcon.getHeight();
		int ic_w = routeIcon.getWidth();
		
		// every x coord
		int k = 1;
		// Above 500 coordinates only every k-th step is sampled, keeping the icon count near 500:
		// 1250 coordinates give k = Math.round(2.5) = 3, so steps start at 0, 3, 6 and so on.
		if (coords.size() > 500)
			k = Math.round(coords.size() / 500f);
		k = Math.max(1, k);
		// compute rotated arrows
		for (int i = 0; i < coords.size() - 1; i = i + k) {
			// A sampled step still runs from point i to its direct neighbour i+1, not to point
			// i+k.
			lon1 = coords.get(i).longitude;
			lon2 = coords.get(i+1).longitude;
			lat1 = coords.get(i).latitude;
			lat2 = coords.get(i+1).latitude;
		
			/* compute vector length */
			double vec_length = Math.sqrt((lon1 - lon2) * (lon1 - lon2) + (lat1 - lat2) * (lat1 - lat2));
			routeLengths.add(vec_length);
			
			/* compute degree at atan */
			double amount;
			if (lon1 != lon2) {
				if (lat1 != lat2) {
				  amount = Math.toDegrees(Math.atan2(Math.abs(lat2-lat1), Math.abs(lon2-lon1)));
				} else {
				  if (lon1 < lon2) amount = 90;
				  else amount = -90;
				}
			} else {
				if (lat1 <= lat2) amount = 0;
				else amount = 180;
			}

			Matrix mtx = new Matrix();
			
			// Turns amount into a clockwise rotation where 0 leaves the icon as drawn for a
			// northward step: north-east with equal differences gives 90 - 45 = 45, south-east
			// gives 90 + 45 = 135, west quadrants use negative angles, and straight horizontal or
			// vertical steps take amount unchanged.
			if ((lon2 > lon1) && (lat2 > lat1)) {
			  mtx.postRotate((float) (90.0 - amount));
			} else if ((lon2 > lon1) && (lat2 < lat1)) {
			  mtx.postRotate((float) (90.0 + amount));
			} else if ((lon2 < lon1) && (lat2 > lat1)) {
			  mtx.postRotate((float) (-90.0 + amount));
			  
			} else if ((lon2 < lon1) && (lat2 < lat1)) {
			  mtx.postRotate((float) (-90.0 - amount));
			} else { 
			  mtx.postRotate((float) amount);

			}

			Bitmap resizedBitmap= Bitmap.createBitmap(routeIcon, 0, 0, ic_w, ic_h, mtx, true);

			rotatedIcons.add(resizedBitmap);
			
		}
	}
	
	public void setRouteIcon(Bitmap bitmap) {
		routeIcon = bitmap;
	}
	public Bitmap getRouteIcon() {
		return routeIcon;
	}
	
	public void setCoords(ArrayList<GeoCoord> _coords) {
		coords = _coords;
	}
	
	public ArrayList<GeoCoord> getCoords() {
		return coords;
	}
	
	public void addCoord(GeoCoord gc) {
		// Inserts at the front, so the newest coordinate starts the first step in
		// computeRotatedIcons.
		coords.add(0, gc);
	}

	public void deleteRoutes() {
		coords.clear();
	}
	
	public GeoCoord getCurrentLocation() {
		return currentLocation;
	}
	
	public void setCurrentLocation(GeoCoord currentLocation) {
		this.currentLocation = currentLocation;
	}
	
	public GeoCoord getBaseLocation() {
		return baseLocation;
	}

	
	public void setBaseLocation(GeoCoord baseLocation) {
		this.baseLocation = baseLocation;
	}

	
	public Bitmap getCurrentIcon() {
		return currentIcon;
	}

	
	public void setCurrentIcon(Bitmap currentIcon) {
		this.currentIcon = currentIcon;
	}
	
	public Bitmap getBaseIcon() {
		return baseIcon;
	}

	
	public void setBaseIcon(Bitmap baseIcon) {
		this.baseIcon = baseIcon;
	}

	
	public ArrayList<Bitmap> getRotatedIcons() {
		return rotatedIcons;
	}

	public ArrayList<Double> getRouteLengths() {
		return routeLengths;
	}

	public void setName(String name) {
		this.name = name;
	}

	
	public String getName() {
		return name;
	}
	
	public Bitmap getAlertIcon() {
		return alertIcon;
	}

	
	public void setAlertIcon(Bitmap alertIcon) {
		this.alertIcon = alertIcon;
	}


	public boolean isAlert() {
		return alert;
	}


	public void setAlert(boolean alert) {
		this.alert = alert;
	}
}
