package com.brarevo.commander;

/**
 * A single chart point; ChartComparator sorts these by X.
 */
public class ChartXY {
	
	public float X;
	public float Y;
	
	public ChartXY(float coor1, float coor2) {
        X = coor1;
        Y = coor2;
    }
}
