package com.brarevo.commander;

import java.util.Comparator;

public class ChartComparator implements Comparator<ChartXY>{

	@Override
	public int compare(ChartXY o1, ChartXY o2) {
		// Orders points by ascending X using Double.compare, so NaN sorts after every number.
		return Double.compare(o1.X, o2.X);
	}
	
	

}
