/*
 * Small replacement of the old GraphView API (com.jjoe64.graphview 3.x), which no registry serves:
 * 4.x has another API. Only the members that GraphActivity calls: a View that draws its series
 * inside the viewport, axis labels through formatLabel, and a legend.
 */
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public abstract class GraphView extends View {

	public enum LegendAlign {
		TOP, MIDDLE, BOTTOM
	}

	public static class GraphViewData {
		public final double valueX;
		public final double valueY;

		public GraphViewData(double valueX, double valueY) {
			this.valueX = valueX;
			this.valueY = valueY;
		}
	}

	public static class GraphViewStyle {
		public int color;
		public int thickness;

		public GraphViewStyle(int color, int thickness) {
			this.color = color;
			this.thickness = thickness;
		}
	}

	public static class GraphViewSeries {
		final String description;
		final GraphViewStyle style;
		final GraphViewData[] values;

		public GraphViewSeries(String description, GraphViewStyle style, GraphViewData[] values) {
			this.description = description;
			this.style = style;
			this.values = values;
		}
	}

	private static final int LABELS = 4;

	protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final List<GraphViewSeries> series = new ArrayList<GraphViewSeries>();
	private final String title;
	private float textSize = 12f;
	private boolean showLegend;
	private LegendAlign legendAlign = LegendAlign.MIDDLE;
	private float legendWidth = 120f;
	private double viewportStart;
	private double viewportSize;

	public GraphView(Context context, String title) {
		super(context);
		this.title = title;
	}

	/**
	 * Draws one series; x and y map a data point to the canvas.
	 */
	protected abstract void drawSeries(Canvas canvas, GraphViewData[] values, GraphViewStyle style,
			float left, float top, float width, float height,
			double minX, double diffX, double minY, double diffY);

	/**
	 * Returns plain Double text such as 2.0. The library's default goes through a NumberFormat
	 * whose fraction digits depend on the axis range.
	 */
	protected String formatLabel(double value, boolean isValueX) {
		return String.valueOf(value);
	}

	public void addSeries(GraphViewSeries s) {
		series.add(s);
		invalidate();
	}

	/**
	 * Smallest X of all series, or the viewport's start unless ignoreViewport.
	 */
	public double getMinX(boolean ignoreViewport) {
		if (!ignoreViewport && viewportSize != 0)
			return viewportStart;
		double min = Double.MAX_VALUE;
		for (GraphViewSeries s : series)
			for (GraphViewData d : s.values)
				min = Math.min(min, d.valueX);
		return series.isEmpty() ? 0 : min;
	}

	public double getMaxX(boolean ignoreViewport) {
		if (!ignoreViewport && viewportSize != 0)
			return viewportStart + viewportSize;
		double max = -Double.MAX_VALUE;
		for (GraphViewSeries s : series)
			for (GraphViewData d : s.values)
				max = Math.max(max, d.valueX);
		return series.isEmpty() ? 0 : max;
	}

	private double[] rangeY(double minX, double maxX) {
		double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
		for (GraphViewSeries s : series)
			for (GraphViewData d : s.values)
				if (d.valueX >= minX && d.valueX <= maxX) {
					min = Math.min(min, d.valueY);
					max = Math.max(max, d.valueY);
				}
		if (min > max)
			return new double[] { 0, 0 };
		return new double[] { min, max };
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float border = textSize * 2;
		float legend = showLegend ? legendWidth : 0;
		float left = border * 2, top = border;
		float width = getWidth() - left - legend - border / 2;
		float height = getHeight() - 2 * border;
		if (width <= 0 || height <= 0)
			return;
		double minX = getMinX(false), maxX = getMaxX(false);
		double[] y = rangeY(minX, maxX);
		double diffX = maxX - minX, diffY = y[1] - y[0];

		paint.setTextSize(textSize);
		paint.setStrokeWidth(1);
		for (int i = 0; i <= LABELS; i++) {
			float gx = left + width * i / LABELS;
			float gy = top + height - height * i / LABELS;
			paint.setColor(Color.LTGRAY);
			canvas.drawLine(gx, top, gx, top + height, paint);
			canvas.drawLine(left, gy, left + width, gy, paint);
			paint.setColor(Color.GRAY);
			paint.setTextAlign(Paint.Align.CENTER);
			if (i % 2 == 0)
				canvas.drawText(formatLabel(minX + diffX * i / LABELS, true), gx, top + height + textSize, paint);
			paint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(formatLabel(y[0] + diffY * i / LABELS, false), left - 4, gy, paint);
		}
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(title, left + width / 2, textSize, paint);

		canvas.save();
		canvas.clipRect(left, top, left + width, top + height);
		for (GraphViewSeries s : series)
			drawSeries(canvas, s.values, s.style, left, top, width, height, minX, diffX, y[0], diffY);
		canvas.restore();

		if (showLegend)
			drawLegend(canvas, left + width + border / 2, top, height);
	}

	private void drawLegend(Canvas canvas, float x, float top, float height) {
		float line = textSize + 4;
		float legendHeight = line * series.size();
		float y;
		if (legendAlign == LegendAlign.TOP)
			y = top;
		else if (legendAlign == LegendAlign.MIDDLE)
			y = top + (height - legendHeight) / 2;
		else
			y = top + height - legendHeight;
		paint.setTextAlign(Paint.Align.LEFT);
		for (GraphViewSeries s : series) {
			paint.setColor(s.style.color);
			canvas.drawRect(x, y + 2, x + textSize, y + line - 2, paint);
			paint.setColor(Color.GRAY);
			canvas.drawText(s.description, x + textSize + 4, y + textSize, paint);
			y += line;
		}
	}

	public void setTextSize(float textSize) {
		this.textSize = textSize;
	}

	/** This replacement has no gestures: the viewport stays where setViewPort puts it. */
	public void setScalable(boolean scalable) {
	}

	public void setScrollable(boolean scrollable) {
	}

	public void setShowLegend(boolean showLegend) {
		this.showLegend = showLegend;
	}

	public void setLegendAlign(LegendAlign legendAlign) {
		this.legendAlign = legendAlign;
	}

	public void setLegendWidth(float legendWidth) {
		this.legendWidth = legendWidth;
	}

	/**
	 * Shows the X range from start to start + size.
	 */
	public void setViewPort(double start, double size) {
		viewportStart = start;
		viewportSize = size;
		invalidate();
	}
}
