/*
 * Part of the small replacement of the old GraphView API (see GraphView): draws each series as
 * a line in its style's colour and thickness.
 */
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;

public class LineGraphView extends GraphView {

	public LineGraphView(Context context, String title) {
		super(context, title);
	}

	@Override
	protected void drawSeries(Canvas canvas, GraphViewData[] values, GraphViewStyle style,
			float left, float top, float width, float height,
			double minX, double diffX, double minY, double diffY) {
		paint.setColor(style.color);
		paint.setStrokeWidth(style.thickness);
		float lastX = 0, lastY = 0;
		for (int i = 0; i < values.length; i++) {
			float x = left + (float) (diffX == 0 ? width / 2 : (values[i].valueX - minX) / diffX * width);
			float y = top + height - (float) (diffY == 0 ? height / 2 : (values[i].valueY - minY) / diffY * height);
			if (i > 0)
				canvas.drawLine(lastX, lastY, x, y, paint);
			lastX = x;
			lastY = y;
		}
	}
}
