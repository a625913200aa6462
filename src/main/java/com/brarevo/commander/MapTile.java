/*
 * Plain data holder for one map tile: its image, grid indices, geographic bounds as bottom-left
 * and top-right longitude and latitude, pixel offset, zoom level and source address. Every member
 * is a field with a getter and setter that store and return it without checks, so nothing keeps
 * bounds, indices and pixels consistent with each other; callers must do that.
 */
package com.brarevo.commander;

import android.graphics.Bitmap;

public class MapTile {
	
	private Bitmap tile;
	private int xIndex;
	private int yIndex;
	/**
	 * The bounds are four separate fields, so a tile is only fully placed once all four are set.
	 */
	private double bottomLeftLongitude;
	private double topRightLongitude;
	private double bottomLeftLatitude;
	private double topRightLatitude;
	/**
	 * Pixel position of the tile, set independently of its geographic bounds.
	 */
	private int pxLeft;
	private int pxTop;
	private int zoomLevel;
	private String url;
	
	public Bitmap getTile() {
		return tile;
	}
	
	public void setTile(Bitmap tile) {
		this.tile = tile;
	}
	
	public int getxIndex() {
		return xIndex;
	}
	
	public void setxIndex(int xIndex) {
		this.xIndex = xIndex;
	}
	
	public int getyIndex() {
		return yIndex;
	}
	
	public void setyIndex(int yIndex) {
		this.yIndex = yIndex;
	}
	
	public double getBottomLeftLongitude() {
		return bottomLeftLongitude;
	}

	public void setBottomLeftLongitude(double bottomLeftLongitude) {
		this.bottomLeftLongitude = bottomLeftLongitude;
	}

	public double getTopRightLongitude() {
		return topRightLongitude;
	}

	public void setTopRightLongitude(double topRightLongitude) {
		this.topRightLongitude = topRightLongitude;
	}

	public double getBottomLeftLatitude() {
		return bottomLeftLatitude;
	}

	public void setBottomLeftLatitude(double bottomLeftLatitude) {
		this.bottomLeftLatitude = bottomLeftLatitude;
	}

	public double getTopRightLatitude() {
		return topRightLatitude;
	}

	public void setTopRightLatitude(double topRightLatitude) {
		this.topRightLatitude = topRightLatitude;
	}

	public int getPxLeft() {
		return pxLeft;
	}
	
	public void setPxLeft(int pxLeft) {
		this.pxLeft = pxLeft;
	}
	
	public int getPxTop() {
		return pxTop;
	}
	
	public void setPxTop(int pxTop) {
		this.pxTop = pxTop;
	}

	public int getZoomLevel() {
		return zoomLevel;
	}

	public void setZoomLevel(int zoomLevel) {
		this.zoomLevel = zoomLevel;
	}

	public void setURL(String tileURL) {
		this.url = tileURL;
	}
	
	public String getURL() {
		return url;
	}
	
}
