/*
 * Plots numeric chart values from the messages the application currently holds for graphing, one
 * line per sender and value name, against each message's arrival time. onCreate puts a placeholder
 * graph with a single point at (0, 0) into the layout. Each onResume builds a fresh graph from the
 * application's message list and swaps it in, or only shows a toast when that list is empty. Both
 * graphs label the X axis as dates through MyDateFormat, and the rebuilt graph also cuts Y labels
 * to two decimals.
 */
package com.brarevo.commander;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.jjoe64.graphview.GraphView;
import com.jjoe64.graphview.LineGraphView;

import java.text.DateFormat;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

public class GraphActivity extends Activity {
	static final String TAG = "GraphActivity";
	/**
	 * Replaced by a new graph in each onResume that finds messages; the onCreate instance serves
	 * only as the placeholder.
	 */
	private GraphView mGraph;
	private LinearLayout baseLay;
	private CommanderApplication commander;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		commander = ((CommanderApplication) getApplication());

		if (!Locale.getDefault().getLanguage()
				.equals(Settings.getLanguage(this)))
			commander.changeLanguageFromSettings(false, this);

		setContentView(R.layout.graph_activity);

		// X values are epoch milliseconds, so X labels are formatted as dates; Y labels use the
		// full Double.toString text.
		mGraph = new LineGraphView(this, "") {
			@Override
			protected String formatLabel(double value, boolean isValueX) {
				String label;
				if (isValueX)
					label = (new MyDateFormat()).format(value);
				else
					label = Double.toString(value);
				return label;
			}
		};
		mGraph.setTextSize(16f);
		mGraph.setScalable(true);
		mGraph.setScrollable(true);
		mGraph.setShowLegend(true);
		mGraph.setLegendAlign(GraphView.LegendAlign.BOTTOM);

		// graphLay holds whichever graph is currently shown; onResume clears it before adding the
		// rebuilt graph.
		baseLay = (LinearLayout) findViewById(R.id.graphLay);
		GraphView.GraphViewSeries se = new GraphView.GraphViewSeries("",
				new GraphView.GraphViewStyle(Color.BLUE, (int) Settings.getLineWidth(commander)),
				new GraphView.GraphViewData[] { new GraphView.GraphViewData(0, 0) });

		mGraph.addSeries(se);
		baseLay.addView(mGraph);
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		final ArrayList<Message> messagesToGraph = commander
				.getMessagesToGraphOrMap();

		Log.d("##GraphActivity", "messagesToGraph.size() "
				+ messagesToGraph.size());

		for (Message m : messagesToGraph) {

			if (m.getChartData() != null && m.getChartData().size() > 0) {
				Log.d("##GraphActivity", "m.getChartData() "
						+ m.getChartData().get(0).name);
			} else {
				Log.d("##GraphActivity",
						"m.getChartData() is empty. " + m.getChartData());
			}

		}

		ArrayList<ChartSeries> series = new ArrayList<ChartSeries>();

		// With nothing to plot, the layout keeps whatever graph it already holds, which after
		// onCreate is the placeholder.
		if (messagesToGraph == null || messagesToGraph.isEmpty()) {
			Toast.makeText(this,
					getResources().getString(R.string.displayable_data_missing),
					Toast.LENGTH_SHORT).show();
		} else {

			mGraph = new LineGraphView(this, "") {
				@Override
				protected String formatLabel(double value, boolean isValueX) {
					String stringval;
					if (isValueX)
						stringval = (new MyDateFormat()).format(value);
					else {
						stringval = Double.toString(value);
						// Cuts, without rounding, to at most two digits after the point: 3.14159
						// becomes "3.14", while 2.0 stays "2.0".
						String[] pieces = stringval.split("\\.");
						if (pieces.length > 1) {
							if (pieces[1].length() > 2) {
								pieces[1] = pieces[1].substring(0, 2);
							}
							stringval = pieces[0] + "." + pieces[1];
						}
					}
					return stringval;
				}
			};

			// Initializing X-axis
			int j;
			// Arrival strings must match this pattern, e.g. "2013.05.04 14:30:00"; a message whose
			// string fails to parse is skipped by the catch below.
			DateFormat df = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss");
			// Walks messages from last to first, so series are created in the order their names
			// first appear from the end of the list; point order is fixed later by sorting.
			for (j = messagesToGraph.size() - 1; j >= 0; j--) {

				Message message = messagesToGraph.get(j);

				String stringArrival = message.getStringArrival();

				try {

					Date dateArrival = df.parse(stringArrival);

					double currentX = dateArrival.getTime();

					String senderName = message.getId();

					for (ChartData cd : message.getChartData()) {

						String dataName = cd.name;

						float value = cd.value;

						// Series are keyed by sender id plus value name, so the same value name
						// from two senders gives two separate lines.
						String seriesName = senderName + "-" + dataName;

						ChartSeries currentSeries = null;

						for (ChartSeries cs : series) {

							if (cs.name.equals(seriesName)) {
								currentSeries = cs;
								break;
							}

						}

						if (currentSeries == null) {

							// The first point for a name creates the series, and later points are
							// appended to it, so each series gets one point per message that
							// carries that name.
							ChartSeries newSeries = new ChartSeries(seriesName,
									currentX, value, seriesName);

							series.add(newSeries);

						} else {
							currentSeries.data
									.add(new ChartXY(currentX, value));
						}

					}

				} catch (ParseException e) {
					e.printStackTrace();
				}

			}

			Random rnd;

			for (ChartSeries cs : series) {

				GraphView.GraphViewData[] serie = new GraphView.GraphViewData[cs.data
						.size()];

				ChartComparator cc = new ChartComparator();

				// Sorting by ChartComparator fixes the point order before the GraphView data array
				// is filled.
				Collections.sort(cs.data, cc);

				for (j = 0; j < cs.data.size(); j++) {

					serie[j] = new GraphView.GraphViewData(cs.data.get(j).X,
							cs.data.get(j).Y);

				}

				rnd = new Random();
				// Each series gets a fresh random opaque colour, so colours can differ on every
				// resume.
				int color = Color.argb(255, rnd.nextInt(256), rnd.nextInt(256),
						rnd.nextInt(256));
				String dispName = cs.displayName;
				Log.d("###GraphActivity", "serie.length " + serie.length);
				// A series with exactly one point is only logged and never added to the graph.
				if (serie.length == 1) {

					Log.d("###GraphActivity",
							(serie[0].valueX + 1) + "  " + serie[0].valueY);
				} else {
					GraphView.GraphViewSeries ser = new GraphView.GraphViewSeries(dispName,
							new GraphView.GraphViewStyle(color, (int) Settings.getLineWidth(commander)), serie);
					mGraph.addSeries(ser);

				}

			}

			mGraph.setTextSize(16f);
			mGraph.setShowLegend(true);
			mGraph.setLegendAlign(GraphView.LegendAlign.BOTTOM);
			mGraph.setLegendWidth(170f);
			mGraph.setScalable(true);
			mGraph.setScrollable(true);
			// Shows the full X range at start: with minX 1000 and maxX 5000 the viewport starts at
			// 1000 and spans 4000.
			mGraph.setViewPort(mGraph.getMinX(false),
					mGraph.getMaxX(false) - mGraph.getMinX(false));

			// Removes the placeholder or the previous graph so only the newly built one stays in
			// the layout.
			baseLay.removeAllViews();
			baseLay.addView(mGraph);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	private class MyDateFormat extends Format {

		private static final long serialVersionUID = 1L;

		private SimpleDateFormat dateFormat;

		public MyDateFormat() {
			// Labels show day of month and time, e.g. "05.-14:30"; month and year are left out.
			dateFormat = new SimpleDateFormat("dd.-HH:mm");
		}

		@Override
		public StringBuffer format(Object obj, StringBuffer toAppendTo,
				FieldPosition pos) {
			// GraphView passes the X value as a double, so it is cut to whole milliseconds before
			// becoming a Date.
			long timestamp = ((Number) obj).longValue();
			Date date = new Date(timestamp);
			return dateFormat.format(date, toAppendTo, pos);
		}

		@Override
		public Object parseObject(String source, ParsePosition pos) {
			// Parsing is not supported; only formatting is used for labels.
			return null;
		}

		/**
		 * Millisecond value of 1970-01-01 00:00 in the default zone. In UTC+2 this is -7,200,000,
		 * so convertLocalTimeToUtcTime moves a timestamp back two hours.
		 */
		public long getLocalToUtcDelta() {
			Calendar local = Calendar.getInstance();

			local.clear();
			local.set(1970, 0, 1, 0, 0, 0);

			return local.getTimeInMillis();
		}

		public long convertLocalTimeToUtcTime(long timeSinceLocalEpoch) {
			// Adds the offset from getLocalToUtcDelta; in UTC+2, 10,000,000 becomes 2,800,000.
			return getLocalToUtcDelta() + timeSinceLocalEpoch;
		}

	}
	
	@Override 
	public void onBackPressed() 
	{ 
		// Back is handled by the parent activity that hosts this screen.
		getParent().onBackPressed(); 
	}

}
