/*
 * Covers the map and chart tabs after a full load. Views are drawn onto a fixed 480 by 640 bitmap
 * canvas, and Robolectric's canvas record is read back. In that record bitmaps appear as
 * description lines naming their drawable, and texts and lines appear as events. Map tiles are
 * counted and sized through the BackendStub's log of tile requests, whose entries are bounding
 * boxes, so the tile width in degrees reveals the zoom level. The tile cache, tiles that fail, and
 * chart timing and labels are checked as well.
 */
package com.brarevo.commander;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.LinearLayout;

import com.jjoe64.graphview.GraphView;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

public class MapAndChartTest extends AppTest {

	private static Canvas draw(View view) {
		// A fixed canvas size, so the view draws at the same size in every call.
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		return canvas;
	}

	/** What the view draws: one line a bitmap, naming the drawable it came from. */
	private static String drawn(View view) {
		return Shadows.shadowOf(draw(view)).getDescription();
	}

	private MapGrid openMap() throws Exception {
		CommanderAndroidActivity tabs = startWithDevices();
		runService();
		// Tab 2 is the map. The short settle lets its first layout and posted work run.
		tabs.switchTab(2);
		settle(100);
		return (MapGrid) tabs.getCurrentActivity().findViewById(R.id.myMap);
	}

	/** The texts drawn on the canvas, in order. */
	private static List<String> texts(ShadowCanvas canvas) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < canvas.getTextHistoryCount(); i++)
			texts.add(canvas.getDrawnTextEvent(i).text);
		return texts;
	}

	/** Once the tiles are answered, each shows nomap and none is left loading. */
	private static void tilesShowNoMap(MapGrid map) throws InterruptedException {
		draw(map);
		settle(500);
		String drawn = drawn(map);
		// Both checks are needed: nomap must appear, and no tile may still show the loading image.
		assertTrue(drawn.contains("drawable/nomap at"));
		assertFalse(drawn.contains("drawable/loading at"));
	}

	/** The widths, in degrees, of the tiles asked for since the given count. */
	private List<Double> tileWidthsSince(int asked) {
		List<Double> widths = new ArrayList<>();
		List<String> tiles = backend.getTileRequests();
		for (String tile : tiles.subList(asked, tiles.size())) {
			// Fields 0 and 2 of a box are its x bounds, so their difference is the width. Example:
			// 18.28125 and 19.6875 give 1.40625.
			String[] bbox = tile.split(",");
			widths.add(Double.parseDouble(bbox[2]) - Double.parseDouble(bbox[0]));
		}
		return widths;
	}

	@Test
	public void mapDrawsRoutesIconsPoisAndTiles() throws Exception {
		commander.getSharedPreferences(Settings.PREFS_NAME, 0).edit()
				.putBoolean(commander.getString(R.string.pref_key_pois), true).commit();
		MapGrid map = openMap();
		// One route per device, in device order, so index 0 is Truck 12.
		assertEquals(2, map.getRoutes().size());
		MapRoute truck = map.getRoutes().get(0);
		assertEquals("Truck 12", truck.getName());
		// Truck 12's four points come with three rotated icons, one fewer than the points.
		assertEquals(4, truck.getCoords().size());
		assertEquals(3, truck.getRotatedIcons().size());
		assertTrue(truck.isAlert());
		// the store's icon 9999 has no drawable: the default is shown, with a toast
		assertTrue(ShadowToast.showedToast(commander.getString(R.string.invalid_icon)));

		draw(map);
		// while the tiles download, they show the loading image
		assertTrue(drawn(map).contains("drawable/loading at"));
		// At least six tile requests must arrive before the tiles are checked.
		waitUntil(() -> backend.getTileRequests().size() >= 6);
		settle(300);
		String drawn = drawn(map);
		// Splitting on the tile bitmap line gives one piece more than the bitmaps drawn, so every
		// requested tile must have been drawn once.
		assertEquals(backend.getTileRequests().size(), drawn.split("\nBitmap at ").length - 1);
		// A rotated icon is drawn through a matrix, at the origin and 12 by 12.
		assertTrue(drawn.contains("drawable/iconset_1023 at (0,0) with width 12 and height 12 using matrix"));
		assertTrue(drawn.contains("drawable/iconset_1000 at"));
		assertTrue(drawn.contains("drawable/iconset_1338 at"));
		assertTrue(drawn.contains("drawable/iconset_822 at"));

		// the alert icon flashes
		waitUntil(map::isNeedToFlash);
		// While the flash is on, the alert icon appears in the drawing, and it is gone again when
		// the flash ends.
		assertTrue(drawn(map).contains("drawable/iconset_1233"));
		waitUntil(() -> !map.isNeedToFlash());
		assertFalse(drawn(map).contains("drawable/iconset_1233"));

		// zoom level 7 fits both routes; each button steps one level
		assertEquals(1.40625, tileWidthsSince(0).get(0), 0);
		View buttons = (View) map.getParent();
		assertTrue(zoomAndDraw(map, buttons.findViewById(R.id.btnZoomIn)).contains(0.703125));
		// This extra zoom-out brings the map back to the first level, so the next click lands one
		// level further out.
		buttons.findViewById(R.id.btnZoomOut).performClick();
		assertTrue(zoomAndDraw(map, buttons.findViewById(R.id.btnZoomOut)).contains(2.8125));
	}

	private List<Double> zoomAndDraw(MapGrid map, View button) throws InterruptedException {
		// The count before the click, so only the tiles asked for after it are measured.
		int asked = backend.getTileRequests().size();
		button.performClick();
		draw(map);
		waitUntil(() -> backend.getTileRequests().size() > asked);
		return tileWidthsSince(asked);
	}

	@Test
	public void autoZoomFitsRoutesOnBothSidesOfZero() throws Exception {
		MapGrid map = openMap();
		// the same routes moved so that they cross the prime meridian and the equator
		Set<GeoCoord> places = Collections.newSetFromMap(new IdentityHashMap<>());
		for (MapRoute route : map.getRoutes()) {
			places.addAll(route.getCoords());
			places.add(route.getBaseLocation());
		}
		for (GeoCoord place : places)
			if (!place.isEmpty()) {
				place.longitude -= 19.5;
				place.latitude -= 47;
			}
		draw(map);
		waitUntil(() -> !backend.getTileRequests().isEmpty());
		// The fitted tile width is the same as before the shift, so the span of the points, not
		// their sign, picks the zoom.
		assertEquals(1.40625, tileWidthsSince(0).get(0), 0);
	}

	@Test
	public void aPoiWithoutDescriptionIsLabelledWhenZoomedIn() throws Exception {
		commander.getSharedPreferences(Settings.PREFS_NAME, 0).edit()
				.putBoolean(commander.getString(R.string.pref_key_pois), true).commit();
		MapGrid map = openMap();
		draw(map);
		// The POI loses its description after the first draw. Nine zoom steps in around it then
		// bring the N/A label.
		commander.getDevices().get(0).getPOIs().get(0).setDescr(null);
		map.setMapCenter(19.06, 47.50);
		for (int i = 0; i < 9; i++)
			map.zoomPlus();
		assertTrue(texts(Shadows.shadowOf(draw(map))).contains("N/A"));
	}

	@Test
	public void theTileCacheKeepsTheRecentlyUsedTiles() {
		MapCache cache = new MapCache();
		Bitmap tile = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
		// 200 tiles fill the cache. Reading tile0 marks it as recently used, so adding tile200
		// pushes out tile1, the least recently used one.
		for (int i = 0; i < 200; i++)
			cache.addTile(tile, "tile" + i);
		cache.getTile("tile0");
		cache.addTile(tile, "tile200");
		assertEquals(tile, cache.getTile("tile200"));
		assertEquals(tile, cache.getTile("tile0"));
		assertNull(cache.getTile("tile1"));
	}

	@Test
	public void anAnswerThatIsNoImageShowsNoMap() throws Exception {
		ShadowBitmapFactory.setAllowInvalidImageData(false); // as on Android: no bitmap from such bytes
		commander.getSharedPreferences(Settings.PREFS_NAME, 0).edit()
				.putString(commander.getString(R.string.pref_key_map_layer), "roads").commit();
		tilesShowNoMap(openMap());
	}

	@Test
	public void aTileThatFailsShowsNoMap() throws Exception {
		// Another map server address, from which no tile arrives.
		Settings.setMapserverAddress(commander, "maps.example:8099");
		tilesShowNoMap(openMap());
	}

	@Test
	public void chartDrawsOneLinePerDeviceAndValue() throws Exception {
		CommanderAndroidActivity tabs = startWithDevices();
		runService();
		tabs.switchTab(3);
		settle(100);
		LinearLayout graphLayout = (LinearLayout) tabs.getCurrentActivity().findViewById(R.id.graphLay);
		ShadowCanvas canvas = Shadows.shadowOf(draw(graphLayout.getChildAt(0)));
		int seriesSegments = 0;
		// Series lines are told apart from the axes and grid by their 5-pixel stroke width.
		for (int i = 0; i < canvas.getLinePaintHistoryCount(); i++)
			if (canvas.getDrawnLine(i).paint.getStrokeWidth() == 5f)
				seriesSegments++;
		// three values of the store (temperature, humidity, the measurement), three points each
		assertEquals(6, seriesSegments);
		List<String> texts = texts(canvas);
		// Each legend text is the device id and the value's name joined by a dash.
		assertTrue(texts.contains("1002-temperature"));
		assertTrue(texts.contains("1002-humidity"));
		assertTrue(texts.contains("1002-event M200"));
	}

	@Test
	public void chartPointsKeepTheirArrivalTimeAndAreLabelledInTheLocalZone() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		// Changes the JVM default zone. The finally block restores it so that other tests keep
		// theirs.
		TimeZone.setDefault(TimeZone.getTimeZone("Europe/Budapest"));
		try {
			// Parsed in the zone just set. The M200 events then get sent times one minute apart,
			// starting at this moment.
			long noon = new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").parse("2026.12.16 12:10:37").getTime();
			int minutes = 0;
			for (Map<String, Object> event : backend.events("1002", "M200"))
				event.put("sent", noon + 60000L * minutes++);
			CommanderAndroidActivity tabs = startWithDevices();
			runService();
			tabs.switchTab(3);
			settle(100);
			GraphView graph = (GraphView) ((LinearLayout) tabs.getCurrentActivity().findViewById(R.id.graphLay)).getChildAt(0);
			// The first x value is the sent time itself, not shifted by any zone.
			assertEquals(noon, graph.getMinX(true), 0);
			// The axis label reads the day of month and a dash, then hour and minute in the local
			// zone.
			assertTrue(texts(Shadows.shadowOf(draw(graph))).contains("16.-12:10"));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void chartWithoutMessagesSaysSo() {
		CommanderAndroidActivity tabs = start(CommanderAndroidActivity.class);
		tabs.switchTab(3);
		// With no messages loaded, opening the chart tab only shows the missing-data toast.
		assertEquals(commander.getString(R.string.displayable_data_missing), ShadowToast.getTextOfLatestToast());
	}
}
