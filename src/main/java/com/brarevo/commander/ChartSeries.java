/*
 * Named chart series of X/Y points; the constructor seeds the list with one point, so a new series
 * is never empty.
 */
package com.brarevo.commander;

import java.util.ArrayList;

public class ChartSeries {
	
	public String name;
	public String displayName;
	public ArrayList<ChartXY> data;
	
	

	public ChartSeries(String _name, double currentXData, float currentYData, String _displayName) {
        name = _name;
        displayName=_displayName;
        data = new ArrayList<ChartXY>();
        data.add(new ChartXY(currentXData,currentYData));
    }
	
	
	
}
