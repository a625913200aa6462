/*
 * One point with a double X and a float Y coordinate.
 */
package com.brarevo.commander;

public class ChartXY {
	
	public double X;
	public float Y;
	
	public ChartXY(double coor1, float coor2) {
        X = coor1;
        Y = coor2;
    }
}
