package com.brarevo.commander.dataobjects;

/**
 * Plain bean for one point of interest. Bean-mapping code can fill it through the no-arg
 * constructor and setters, while the full constructor sets every field at once.
 */
public class ValidPoiData {
    private int account;
    private int icon_ref;
    private double longitude;
    private double latitude;
    private String descr;
    
    
    
	public ValidPoiData() {
		super();
	}
	
	/**
	 * Longitude comes before latitude. Both are double, so swapped arguments compile without any
	 * error.
	 */
	public ValidPoiData(int account, int icon_ref, double longitude, double latitude, String descr) {
		super();
		this.account = account;
		this.icon_ref = icon_ref;
		this.longitude = longitude;
		this.latitude = latitude;
		this.descr = descr;
	}

	/**
	 * @return the account
	 */
	public int getAccount() {
		return account;
	}

	/**
	 * @param account the account to set
	 */
	public void setAccount(int account) {
		this.account = account;
	}
	
	/**
	 * @return the icon_ref
	 */
	public int getIcon_ref() {
		return icon_ref;
	}
	
	/**
	 * @param icon_ref the icon_ref to set
	 */
	public void setIcon_ref(int icon_ref) {
		this.icon_ref = icon_ref;
	}
	
	/**
	 * @return the longitude
	 */
	public double getLongitude() {
		return longitude;
	}
	
	/**
	 * @param longitude the longitude to set
	 */
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	
	/**
	 * @return the latitude
	 */
	public double getLatitude() {
		return latitude;
	}
	
	/**
	 * @param latitude the latitude to set
	 */
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	
	/**
	 * @return the descr
	 */
	public String getDescr() {
		return descr;
	}
	
	/**
	 * @param descr the descr to set
	 */
	public void setDescr(String descr) {
		this.descr = descr;
	}
}
