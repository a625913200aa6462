/*
 * Displays a pannable, pinch-zoomable map built from 256-pixel WMS tiles, with route lines, route
 * icons and optional POI markers drawn on top. Each onDraw either shifts the tiles already placed,
 * while dragging or while a download runs, or rebuilds the grid around myLon/myLat through initMap
 * and getMissingTilesAndDraw. A rebuild reuses earlier tiles or MapCache hits and queues the rest
 * for DownloadTilesTask, which fills tile bitmaps in the background and invalidates as each
 * arrives. Touch handling changes the drag offset, the center and zoomLevel, and the fields diffX,
 * diffY, topLeftLon and topLeftLat tie screen pixels to coordinates for all drawing and
 * conversion.
 */
package com.brarevo.commander;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

/**
 * Tile URLs are baseURL plus a bounding box, so setMapServer has to run before the first grid
 * build for requests to reach a server.
 */
public class MapGrid extends View{
	
	private static final String TAG = "MapGrid";
	
	private Context mContext;

	/** Touch modes */
	static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    static final int DOWNLOAD = 3;
	/**
	 * Current touch mode; DRAG makes onDraw shift the existing tiles instead of rebuilding, ZOOM
	 * lets finger movement change zoomLevel.
	 */
	int mode = NONE;
	/**
	 * When true, routes flagged as alert get their alert icon drawn over the current location;
	 * toggling it from outside between redraws shows and hides that icon.
	 */
	private boolean needToFlash;
	
	/**
	 * Map center in degrees; drag release, setMapCenter and zoomToAll move it, and each grid build
	 * starts from it.
	 */
	double myLat = 47.496792d;
	double myLon = 19.069061d;
	
	/**
	 * Index into resolutions; zoomPlus stops at 20 and zoomMinus at 0.
	 */
	private int zoomLevel = 4;
	/**
	 * Lowest alpha for route line icons; later segments get more opaque.
	 */
	private int minAlpha = 80;
	protected static Bitmap CIRCLE;
	protected final Point CIRCLE_SPOT = new Point(7, 7);
	private boolean autoZoom = false;
	
	/**
	 * True while DownloadTilesTask runs; onDraw then only redraws tilesOnMap, so no new grid or
	 * download starts until it is cleared.
	 */
	private boolean isDownloading = false;
		

	private MapCache mapCache;

	/**
	 * Tiles of the previous grid, searched by position and zoom so their bitmaps can be reused;
	 * refilled from tilesOnMap at each build.
	 */
	private ArrayList<MapTile> savedTiles;
	/**
	 * Tiles of the current grid with their pixel positions; the same objects the download task
	 * fills in.
	 */
	private ArrayList<MapTile> tilesOnMap;
	private ArrayList<POI> poistoshow;
	private ArrayList<MapRoute> routes;
	private ArrayList<Message> messages;
	/** Gesture detector. */
	protected final GestureDetector mGestureDetector = new GestureDetector(new myGestureDetectorListener());
	
	int tileSize = 256;
	private int numXTiles;
	private int numYTiles;
	/**
	 * baLon/baLat are the west and south edges of the tile holding the center, jfLon/jfLat its
	 * east and north edges.
	 */
	double lon, lat, baLat, baLon, jfLon, jfLat;
	/**
	 * Pixel offset of the center inside its tile: relLon from the tile's left edge, relLat from
	 * its top edge.
	 */
	int relLat, relLon;
	
	/**
	 * West edge of the grid and the south edge of its top row; the grid's north edge is topLeftLat
	 * plus one tile.
	 */
	private double topLeftLon, topLeftLat;
	/**
	 * Degrees per pixel for each level, halving per level. The constructor multiplies them by
	 * tileSize, so at runtime each entry is degrees per tile (level 0 becomes 180) and
	 * resolutions[z]/tileSize gives degrees per pixel again.
	 */
	double[] resolutions = { 0.703125, 0.3515625, 0.17578125, 0.087890625, 0.0439453125,
			0.02197265625, 0.010986328125, 0.0054931640625,  0.00274658203125, 0.001373291015625, 
			0.0006866455078125, 0.00034332275390625, 0.000171661376953125, 0.0000858306884765625, 
			0.00004291534423828125, 0.000021457672119140625, 0.000010728836059570312, 0.000005364418029785156, 
			0.000002682209014892578, 0.000001341104507446289, 0.0000006705522537231445, 0.00000033527612686157227, };
	URL url;
	String baseURL;
	public final Paint mPaint = new Paint();
	Paint paint = new Paint();
	private DownloadTilesTask downloadTilesTask;
	/**
	 * Pixel position of the grid's top-left tile corner, zero or negative, set on each grid build.
	 */
	int diffX=0;
	int diffY=0;
	int refresh=0;
	int download=0;
	
	int maxSize = 20;
	
	int deviceWidth;
	int deviceHeight;
	
	PointF mid = new PointF();
	float oldDist = 1f;
	PointF last = new PointF();
	
	private int mTouchDownX;
	private int mTouchDownY;
	/**
	 * Current drag distance in pixels, added to every tile and icon position while dragging;
	 * folded into the center and reset to zero on release.
	 */
	private int mTouchMapOffsetX;
	private int mTouchMapOffsetY;
	private Bitmap loadingTile;
	
	/**
	 * Downloads the queued tiles in order and writes each bitmap into its MapTile, which is also
	 * in tilesOnMap, so an invalidate shows it.
	 */
	private class DownloadTilesTask extends AsyncTask <ArrayList<MapTile>, MapTile, Void > {

		protected Void doInBackground(ArrayList<MapTile>... passed) {
			Bitmap currentBitmap;
			ArrayList<MapTile> tiles = passed[0];
			int count = tiles.size();
	        // isCancelled is checked between tiles, so a new grid build, drag or zoom stops the
	        // remaining fetches.
	        for (int i = 0; i < count && !isCancelled(); i++) {
	        	MapTile currentTile = tiles.get(i);
	        	try{
	        		URL url = new URL(currentTile.getURL());
	        		Log.d(TAG, currentTile.getURL());
	    			InputStream input = url.openStream();
	    			
	        		currentBitmap = BitmapFactory.decodeStream(input);
	        		input.close();
	        		// An answer that is no image, such as a service error, counts as a failed tile
	        		if (currentBitmap == null)
	        			throw new IOException("no image: " + currentTile.getURL());
	        		currentTile.setTile(currentBitmap);
	        		 
	        	} catch (Exception e) {
	        		// If fetching the bitmap fails, the tile shows the "no map" image
	        		int resourceImage = getResources().getIdentifier("nomap", "drawable", "com.brarevo.commander");
	        		Drawable myImage = getResources().getDrawable(resourceImage);
	        		// Once holding this placeholder the tile no longer shows the loading bitmap,
	        		// so later grid builds reuse it instead of queuing it again.
	        		currentTile.setTile(((BitmapDrawable) myImage).getBitmap());
	    			
	        		if (e.getMessage() != null) {
	        			Log.e(TAG, e.getMessage());
	        		}
	        	}           
	            // Send notice for the tile to be drawn
	            publishProgress(currentTile);                           
	        }

	        return null;
	    }
		
	    /**
	     * Runs on the UI thread for each finished tile; invalidate lets onDraw paint the new
	     * bitmap while isDownloading keeps the grid unchanged.
	     */
	    protected void onProgressUpdate(MapTile... downloadedTile) {
	    	Log.d("Cache", Integer.toString(mapCache.cache.size()));
	    	invalidate();
	    }

		/**
		 * AsyncTask skips this after a cancel, so every cancel site in this class clears
		 * isDownloading itself. Clearing it here lets the next draw rebuild the grid and reuse the
		 * tiles now loaded.
		 */
		protected void onPostExecute(Void result) {
			isDownloading  = false;
			invalidate();
			Log.d(TAG, "Download finished");
		}
	}
	
	public MapGrid(Context context, AttributeSet attrs){
		super(context,attrs);
		mContext  = context;
		// Scales resolutions in place to degrees per tile; the array is an instance field, so this
		// happens once per view.
		for (int i = 0; i < resolutions.length; i++){
			resolutions[i] = resolutions[i] * tileSize;
		}
		savedTiles = new ArrayList<MapTile>();
		tilesOnMap = new ArrayList<MapTile>();
		routes = new ArrayList<MapRoute>();
		mapCache = new MapCache();
		
		// loadingTile is later compared by identity to tell placeholder tiles from real ones.
		int resource = getResources().getIdentifier("loading", "drawable", "com.brarevo.commander");
		Drawable myImage = getResources().getDrawable(resource);
		loadingTile = ((BitmapDrawable) myImage).getBitmap();
	}
	
	/**
	 * Keeps the given list; showMapDrawables reads it when the show-POIs setting is on.
	 */
	public void setPOIs (ArrayList<POI> poi) {
		poistoshow = poi;
	}
	
	/**
     * Sets the center of the map.
     */

    protected void setMapCenter(double _lon, double _lat) {
    	// Takes effect on the next grid build; nothing here invalidates the view.
    	this.myLon = _lon;
    	this.myLat = _lat;
    }

    @Override
	public void onDraw(Canvas c){
        
        Log.d(TAG, "onDraw");
        // Runs inside onDraw, where getWidth and getHeight give the size the fit is computed for;
        // the flag is cleared so it runs once per setAutoZoom(true).
        if (autoZoom) {
			zoomToAll();
        	autoZoom = false;
        }
        
        try{
        	// While dragging or downloading, tiles are only shifted by the drag offset, so no
        	// rebuild or new download starts mid-gesture.
        	if (mode == DRAG || isDownloading == true) {
        		for (MapTile mt : tilesOnMap) {
        			c.drawBitmap(mt.getTile(), mt.getPxLeft()+mTouchMapOffsetX, mt.getPxTop()+mTouchMapOffsetY, mPaint);      			
        		}
        	} else {
        		getMissingTilesAndDraw(c);
        	}
        	// Overlays use diffX and diffY from the latest grid build.
        	showMapDrawables(c, diffX, diffY);		
        } catch (Exception e){
        	Log.e(TAG, "onDraw", e);
        }
	}

    /**
     * Rebuilds the grid covering the view around the center, drawing every tile it already has and
     * queuing the rest for download.
     */
    public void getMissingTilesAndDraw(Canvas c) {
    	initMap(myLon, myLat, zoomLevel);
    	  	
		double width = this.getWidth();
		double height = this.getHeight();
		
		// Width 480 with relLon 100: the center tile's left edge sits at 140 px, so one column
		// lies left of it and ceil(340/256) = 2 columns run from it rightward, three in all.
		int tilesToLeft  = (int) Math.ceil((width/2 - relLon)/tileSize);
		int tilesToRight  = (int) Math.ceil((width - (width/2 - relLon))/(tileSize));
		int tilesToTop  = (int) Math.ceil((height/2 - relLat)/tileSize);
		int tilesToBottom  = (int) Math.ceil((height - (height/2 - relLat))/tileSize);
		
		// With those numbers diffX = 140 - 256 = -116, so the columns span -116 to 652 px and
		// cover the 480-px width.
		diffX = (int) ((width/2 - relLon) - (tileSize * tilesToLeft));
		diffY = (int) ((height/2 - relLat) - (tileSize * tilesToTop));
		
		// topLeftLat is the south edge of the top row, since tile y's south edge is topLeftLat
		// minus y tiles.
		topLeftLon = baLon - (tilesToLeft * resolutions[zoomLevel]);
		topLeftLat = baLat + (tilesToTop * resolutions[zoomLevel]);
		
		numXTiles = tilesToLeft + tilesToRight;
		numYTiles = tilesToTop + tilesToBottom;
		
		// Keep the tiles of the previous draw for reuse
		savedTiles.clear();
		for (MapTile mt : tilesOnMap) {
			savedTiles.add(mt);
		}
		tilesOnMap.clear();
		ArrayList<MapTile> tilesToDownload = new ArrayList<MapTile>();
		// Columns outer, rows inner; each tile gets its bounding box and a grid pixel position not
		// yet offset by dragging.
		for (int x = 0; x < (numXTiles); x++){
			for (int y = 0; y < (numYTiles); y++){ 
				MapTile currentMapTile = new MapTile();
				
				currentMapTile.setBottomLeftLongitude(topLeftLon + (x * resolutions[zoomLevel]));
				currentMapTile.setBottomLeftLatitude(topLeftLat - (y * resolutions[zoomLevel]));
				currentMapTile.setTopRightLongitude(topLeftLon + ((x+1) * resolutions[zoomLevel]));
				// (y-1) puts the north edge one tile above the south edge.
				currentMapTile.setTopRightLatitude(topLeftLat - ((y-1) * resolutions[zoomLevel]));
				currentMapTile.setPxLeft(diffX + x * tileSize);
				currentMapTile.setPxTop(diffY + y * tileSize);
				currentMapTile.setZoomLevel(zoomLevel);
				
				// Search for bitmap in cache
				int indexInCache = -1;
				// Matches the south-west corner by exact double equality plus zoom; tiles still
				// showing the loading bitmap are skipped so they are requested again.
				for (int i=0; i < savedTiles.size(); i++) {
					if (savedTiles.get(i).getBottomLeftLatitude() == currentMapTile.getBottomLeftLatitude() && 
							savedTiles.get(i).getBottomLeftLongitude() == currentMapTile.getBottomLeftLongitude() &&
							savedTiles.get(i).getZoomLevel() == zoomLevel &&
							savedTiles.get(i).getTile() != loadingTile) {
						
						indexInCache = i;
						break;
					}						
				}
				if (indexInCache >= 0) { // found in cache
					// Draw the cached tile at its new position
						c.drawBitmap(savedTiles.get(indexInCache).getTile(), 
							mTouchMapOffsetX+diffX+x * tileSize, 
							diffY+mTouchMapOffsetY+y * tileSize, mPaint);
						// The stored pixel position is updated because the grid may have moved
						// since the tile was placed.
						savedTiles.get(indexInCache).setPxLeft(diffX+x * tileSize);
						savedTiles.get(indexInCache).setPxTop(diffY+y * tileSize);
						tilesOnMap.add(savedTiles.get(indexInCache));
				} else {
					// not in cache
					// => Download it from the server
					// => Show the loading tile while downloading
					String StringURL = baseURL + Double.toString((topLeftLon + ( x * resolutions[zoomLevel]))) + "," +
							Double.toString((topLeftLat - (y * resolutions[zoomLevel]))) + "," +
							Double.toString((topLeftLon + ((x+1) * resolutions[zoomLevel]))) + "," +
							Double.toString((topLeftLat - ((y-1) * resolutions[zoomLevel])));
					
					currentMapTile.setURL(StringURL);										
					
					// Now we can draw tiles from internal cache, too				
					Bitmap bm = mapCache.getTile(StringURL);
					if (bm != null) {
						currentMapTile.setTile(bm);
						c.drawBitmap(bm, 
								mTouchMapOffsetX+diffX+x * tileSize, diffY+mTouchMapOffsetY+y * tileSize, mPaint);
					} else {						
						// This pass leaves the tile undrawn; its loading bitmap shows in later
						// draws that only shift tilesOnMap, such as during the download or a drag.
						tilesToDownload.add(currentMapTile);
						currentMapTile.setTile(loadingTile);
					}
					tilesOnMap.add(currentMapTile);
				}
			}	
		
		}
		// Downloads start only with a connection and either Wi-Fi or the Wi-Fi-only setting off;
		// otherwise queued tiles keep the loading bitmap and are queued again on the next build.
		// Any earlier task is cancelled so one task at a time fills tiles.
		if (tilesToDownload.size() > 0 && Settings.getInternetConnectionAvailable(mContext) && (Settings.getWifiAvailable(mContext) || Settings.getOnlyWIFI(mContext)==false)) { 
			if (downloadTilesTask != null) 
				downloadTilesTask.cancel(true);
			downloadTilesTask = new DownloadTilesTask();
			downloadTilesTask.execute(tilesToDownload);
			Log.d(TAG, "Downloading: " + tilesToDownload.size());
			isDownloading  = true;
		}	
    }
	
	
	public void  clearContent(){
		if (routes != null) {
			for (MapRoute route: routes) {
				// deleteRoutes is MapRoute's own; savedTiles is refilled from tilesOnMap at the
				// start of each grid build anyway.
				route.deleteRoutes();
			}
		}
		if (savedTiles != null && savedTiles.size() > 0) {
			savedTiles.clear();
		}
	}
	
	
	/**
	 * For each route draws its line as repeated rotated icons, then its base and current icons,
	 * then POIs with labels, all placed through drawIcon with the given grid offsets.
	 */
	public void showMapDrawables(Canvas c, int diffX, int diffY){
		for (MapRoute route: routes) {
			if (route == null) continue;
			
			// First lets draw route
			if (route.getRouteLengths().size() > 0){
				ArrayList<Double> routeLengths = route.getRouteLengths();
				ArrayList<Bitmap> rotatedIcons = route.getRotatedIcons(); 
				// Each segment gets one step more alpha: minAlpha 80 and five segments give a step
				// of 35 and alphas 80, 115, 150, 185, 220.
				int alphaUnit = (255 - minAlpha )/rotatedIcons.size();
				for (int i = 0; i < rotatedIcons.size(); i++){
					// Segment length divided by degrees per pixel gives pixels; that divided by
					// the icon height sets how many icons tile the segment, at least one.
					int routeLengthInPixel = (int)(routeLengths.get(i) / (resolutions[zoomLevel]/tileSize));
					Bitmap rotatedIcon = rotatedIcons.get(i);
					int lineIconsToDraw = routeLengthInPixel / ((route.getRouteIcon()).getHeight());
					if (lineIconsToDraw < 1) lineIconsToDraw = 1;
					Log.d("Map",Integer.toString(lineIconsToDraw));
					// Segment i runs from coords i to i+1, so coords needs one more entry than
					// rotatedIcons.
					GeoCoord start = route.getCoords().get(i);
					GeoCoord end = route.getCoords().get(i+1);
					// Icons are spaced evenly from the start point and j stops before
					// lineIconsToDraw, so no icon sits on the end point itself.
					double lonUnit = (end.longitude - start.longitude) / lineIconsToDraw;
					double latUnit = (end.latitude - start.latitude) / lineIconsToDraw;
					for (int j = 0; j < lineIconsToDraw; j++){	
						mPaint.setAlpha(minAlpha + (i*alphaUnit));
						GeoCoord currentCoord = new GeoCoord(start.longitude + (j*lonUnit), start.latitude + (j*latUnit));
						drawIcon(c, currentCoord, (rotatedIcon), diffX, diffY);	
					}
				}
			}
			
			// Draw route icons
			mPaint.setAlpha(255);
			Bitmap baseIcon = route.getBaseIcon();
			GeoCoord baseLocation = route.getBaseLocation();
			Bitmap currentIcon = route.getCurrentIcon();
			GeoCoord currentLocation = route.getCurrentLocation();
			drawIcon(c, baseLocation, baseIcon, diffX, diffY);	
			drawIcon(c, currentLocation, currentIcon, diffX, diffY);
			if (needToFlash && route.isAlert()){
				Bitmap alertIcon = route.getAlertIcon();
				drawIcon(c, currentLocation, alertIcon, diffX, diffY);
			}
		}
		// POIs
		if (Settings.getShowPois(mContext)) {
			for (POI p: poistoshow) {
				Bitmap icon;
				try {				
					int resourceLine = getResources().getIdentifier(p.getIconName(), "drawable", "com.brarevo.commander");
					Drawable myImageLine = getResources().getDrawable(resourceLine);
					
					icon = ((BitmapDrawable) myImageLine).getBitmap();
				} catch (Exception e) {
					int resource = getResources().getIdentifier("iconset_822", "drawable", "com.brarevo.commander");
					Drawable myImage = getResources().getDrawable(resource);
					icon = ((BitmapDrawable) myImage).getBitmap();
					
				}
				drawIcon(c, p.getLocation(), icon, diffX, diffY);
				// Draw poi label
				// Only at bigger zoom level
				if (zoomLevel > 15) {
					if ((p.getLocation().longitude > topLeftLon) 
							&& (p.getLocation().longitude < topLeftLon + ( numXTiles	* resolutions[zoomLevel]))
							&& (p.getLocation().latitude < topLeftLat + ( 1* resolutions[zoomLevel])) 
							&& (p.getLocation().latitude > topLeftLat - ( numYTiles * resolutions[zoomLevel]))
							&& (p.getLocation().isEmpty() == false)) {
						Point middlepoint = getScreenFromCoord(p.getLocation().longitude, p.getLocation().latitude, diffX, diffY);
						// Rough text width of four pixels per two characters: a 10-character label
						// gives 20, and the label starts that far plus half the icon size left of
						// the point, 6 px below the icon's lower half.
						int textwidth = (getLocalisedPOIText(p).length() / 2) * 4;
						int x = middlepoint.x - icon.getHeight() / 2 - textwidth;
						int y = middlepoint.y + icon.getWidth() / 2 + 6;
						drawMyText(c, x, y, getLocalisedPOIText(p));
					}
				}
			}
		}
	}
	
	public String getLocalisedPOIText(POI p) {
		String retString = "N/A";
		// Description when it is non-null and non-empty, otherwise N/A.
		if (p.getDescr() != null && !p.getDescr().equals("")) {
				retString  = p.getDescr();							
		}
		return retString;
	}
	
	/**
	 * Inverse of getScreenFromCoord: pixels from the grid corner times degrees per pixel, east
	 * from topLeftLon and south from the grid's north edge. At zoom 4 one pixel is 0.0439453125
	 * degrees, so 100 px right of the corner is topLeftLon + 4.39.
	 */
	public GeoCoord getCoordFromScreen (int x, int y) {
		GeoCoord actcoord = new GeoCoord(0d,0d);
		actcoord.longitude = ((x-diffX-mTouchMapOffsetX) * (resolutions[zoomLevel] / tileSize)) + topLeftLon;
		actcoord.latitude = (topLeftLat + resolutions[zoomLevel]) - ((y-diffY-mTouchMapOffsetY) * (resolutions[zoomLevel] / tileSize));
		return actcoord;
	}
	
	public Point getScreenFromCoord (double _long, double _lat, int diffX, int diffY) {
		Point pointOnScreen = new Point();
		// Adds the drag offset but takes diffX and diffY from the caller; the north edge used is
		// topLeftLat plus one tile.
		pointOnScreen.x = mTouchMapOffsetX+diffX +  (int)((_long - topLeftLon) / (( resolutions[zoomLevel]) / tileSize));
		pointOnScreen.y = mTouchMapOffsetY+diffY	+ (int)(((topLeftLat + (resolutions[zoomLevel])) - _lat) / (( resolutions[zoomLevel])/tileSize));
		return pointOnScreen;
	}
	
	public void drawIcon(Canvas c, GeoCoord location, Bitmap icon, int diffX, int diffY){
		// Only draw those coordinates on the map grid
		if ((location.longitude > topLeftLon ) && (location.longitude < topLeftLon + (numXTiles*resolutions[zoomLevel])) && 
				(location.latitude < topLeftLat + (1*resolutions[zoomLevel])) && (location.latitude > topLeftLat - (numYTiles * resolutions[zoomLevel]))) {
			if (location.isEmpty() == false) {				
				int x = (int)((location.longitude-topLeftLon)/(resolutions[zoomLevel]/tileSize));
				int y = (int)(((topLeftLat+(resolutions[zoomLevel]))-(location.latitude))/(resolutions[zoomLevel]/tileSize));	
				c.drawBitmap(icon, mTouchMapOffsetX+diffX+x-(icon.getWidth()/2), mTouchMapOffsetY+diffY+y-(icon.getHeight()/2), mPaint);
			}
		}
	}
	
	public void drawMyText(Canvas c, int x, int y, String text){
	    // A fresh Paint per call keeps mPaint's route alpha off the labels.
	    Paint textPaint = new Paint();
	    textPaint.setColor(Color.BLACK);
	    textPaint.setTextSize(16);
	    textPaint.setTypeface(Typeface.DEFAULT_BOLD);
	    c.drawText(text, x, y, textPaint);
	}
	
	public void initMap(double lon, double lat, int zoom) {
		// Finds the tile holding the point and the point's pixel offset in it. At zoom 4 (11.25
		// degrees per tile) lon 19.069061 gives index 1, baLon 11.25 and relLon 177; lat 47.496792
		// gives baLat 45 and 56 px above the south edge.
		int baLonIndex = (int) (lon / resolutions[zoom]);
		baLon = baLonIndex * resolutions[zoom];
		int baLatIndex = (int)(lat / resolutions[zoom]);	
		baLat = baLatIndex * resolutions[zoom];
		
		// At zoom 0 one tile spans 180 degrees, so the single row is placed from -90 and relLat
		// measured from there: lat 47.5 gives (0.264 + 0.5) * 256 = 195.
		if (zoomLevel == 0) {
			baLatIndex = (int)(lat / resolutions[zoom]);
			baLat = -90;
		}
		jfLon = baLon + resolutions[zoom];
		jfLat = baLat + resolutions[zoom];
		relLon = (int) (((lon / resolutions[zoom]) - baLonIndex) * tileSize);
		relLat = (int) (((lat / resolutions[zoom]) - baLatIndex) * tileSize);
		if (zoomLevel == 0) {
			relLat = (int) (((lat / resolutions[zoom]) + 0.5d) * tileSize);
		}
		// Converts to pixels from the tile's top since screen y grows downward; the zoom 4 example
		// above ends at 256 - 56 = 200.
		relLat = tileSize - relLat;
	   }
	
	public void zoomPlus () {
		// The highest level reached is 20 of the 22 entries. The download is cancelled and
		// isDownloading cleared so the next draw rebuilds the grid at the new level.
		int realLength = resolutions.length;
		if (zoomLevel < realLength -2) {
			if (downloadTilesTask != null) {
				downloadTilesTask.cancel(true);
			}
			isDownloading = false;
			savedTiles.clear();
			zoomLevel++;
		}
	}
	
	public void zoomMinus(){
		// Same steps as zoomPlus, down to level 0.
		if (zoomLevel > 0) {
			if (downloadTilesTask != null) {
				downloadTilesTask.cancel(true);
			}
			isDownloading = false;
			zoomLevel--;			
			savedTiles.clear();
		}
	}
	
	public void setMapServer(String ip, String layer) {
		// Set my base URL:
		baseURL="http://" + ip + "/geoserver/gwc/service/wms?" +
		"LAYERS="+ layer +"&FORMAT=image/png&SERVICE=WMS&VERSION=1.1.1&REQUEST=GetMap&SRS=EPSG:4326&WIDTH=256&HEIGHT=256&BBOX=";		
	}
	
	private void zoomToAll () {
		// Determine bbox
		if (routes != null && routes.size() > 0) {
			double minLatitude = 90d;
			double maxLatitude = -90d;
			double minLongitude = 180d;
			double maxLongitude = -180d;
			int changecount = 0;
			boolean isItBaseOrigo;
			
			for (MapRoute route: routes) {				
				isItBaseOrigo = false;
				if (route.getBaseLocation().latitude==0 && route.getBaseLocation().longitude == 0) {
					  isItBaseOrigo = true; 
				}
				ArrayList<GeoCoord> coords = route.getCoords();
				for (GeoCoord gc : coords) {						
					boolean isItOrigo = false;
					if (gc.latitude==0 && gc.longitude == 0) {
						  isItOrigo = true; 
					}
					   
					if (gc.latitude < minLatitude && !isItOrigo) {
						minLatitude = gc.latitude;
						changecount++;
					}
					if (gc.latitude > maxLatitude && !isItOrigo) {
						maxLatitude = gc.latitude;
						changecount++;
					}
					if (gc.longitude < minLongitude && !isItOrigo) {
						minLongitude = gc.longitude;
						changecount++;
					}
					if (gc.longitude > maxLongitude && !isItOrigo) {
						maxLongitude = gc.longitude;
						changecount++;
					}
				}
				if (route.getBaseLocation().latitude < minLatitude && !isItBaseOrigo) {
					minLatitude = route.getBaseLocation().latitude;
					changecount++;
				}
				if (route.getBaseLocation().latitude > maxLatitude && !isItBaseOrigo) {
					maxLatitude = route.getBaseLocation().latitude;
					changecount++;
				}
				if (route.getBaseLocation().longitude < minLongitude && !isItBaseOrigo) {
					minLongitude = route.getBaseLocation().longitude;
					changecount++;
				}
				if (route.getBaseLocation().longitude > maxLongitude && !isItBaseOrigo) {
					maxLongitude = route.getBaseLocation().longitude;
					changecount++;
				}
			}
			
			// changecount stays 0 only when every point was at (0,0); then the default center and
			// zoom 4 are used.
			if (changecount != 0) {
				setMapCenter((minLongitude + maxLongitude)/2,(minLatitude + maxLatitude)/2);			
				double diffLon = maxLongitude - minLongitude;
				double diffLat = maxLatitude - minLatitude;
				// Calculate the best zoom level for our needs				
				// Work with Width first:			
				if (diffLon == 0 && diffLat == 0) {
					diffLon = 0.005;
					diffLat = 0.005;
				}
					
				int mapWidth = this.getWidth();
				int currentWidth;
				int i=0;
				double threshold = 1.1;
				int fittingZoomLevel=0;
				// Searches from the deepest level down: a 0.1-degree span is about 582 px at level
				// 12, which times 1.1 exceeds a 480-px width, while level 11 gives 291 px, so
				// width picks 11. If no level fits, 0 is kept.
				for (i=(resolutions.length-1); i >= 0; i--) {
					currentWidth = (int)(diffLon / (resolutions[i] / tileSize));
					if ((currentWidth * threshold) < mapWidth) {
						fittingZoomLevel=i;
						break;
					}
				}
				int mapHeight = this.getHeight();
				int currentHeight;
				
				// Height can only lower the level chosen for width.
				for (i=(resolutions.length-1); i >= 0; i--) {
					currentHeight = (int)(diffLat/(resolutions[i]/tileSize));
					if ((currentHeight * threshold) < mapHeight) {
						if (i < fittingZoomLevel) {
							fittingZoomLevel=i;
						}
						break;
					}
				}
				zoomLevel = fittingZoomLevel;	
			} else {
				setMapCenter(19.069061d, 47.496792d);
				zoomLevel = 4;
			} 
		} else if (messages != null && messages.size() != 0) {
			double minLatitude = 90d;
			double maxLatitude = -90d;
			double minLongitude = 180d;
			double maxLongitude = -180d;
			int changecount = 0;
			boolean isItBaseOrigo;
			for (Message msg : messages) {
				isItBaseOrigo = false;
				if (msg.getBaseLatitude() == 0 && msg.getBaseLongitude() == 0) {
					  isItBaseOrigo = true; 
				}
				if (msg.getBaseLatitude() < minLatitude && !isItBaseOrigo) {
					minLatitude = msg.getBaseLatitude();
					changecount++;
				}
				if (msg.getBaseLatitude() > maxLatitude && !isItBaseOrigo) {
					maxLatitude = msg.getBaseLatitude();
					changecount++;
				}
				if (msg.getBaseLongitude() < minLongitude && !isItBaseOrigo) {
					minLongitude = msg.getBaseLongitude();
					changecount++;
				}
				if (msg.getBaseLongitude() > maxLongitude && !isItBaseOrigo) {
					maxLongitude = msg.getBaseLongitude();
					changecount++;
				}
			}
			
			if (changecount != 0) {
				setMapCenter((minLongitude + maxLongitude)/2,(minLatitude + maxLatitude)/2);			
				double diffLon = Math.abs(maxLongitude - minLongitude);
				double diffLat = Math.abs(maxLatitude - minLatitude);
				// Calculate the best zoom level for our needs				
				// Work with Width first:			
				if (diffLon == 0 && diffLat == 0) {
					diffLon = 0.005;
					diffLat = 0.005;
				}
					
				int mapWidth = this.getWidth();
				int currentWidth;
				int i=0;
				double threshold = 1.1;
				int fittingZoomLevel=0;
				for (i=(resolutions.length-1); i >= 0; i--) {
					currentWidth = (int)(diffLon / (resolutions[i] / tileSize));
					if ((currentWidth * threshold) < mapWidth) {
						fittingZoomLevel=i;
						break;
					}
				}
				int mapHeight = this.getHeight();
				int currentHeight;
				
				for (i=(resolutions.length-1); i >= 0; i--) {
					currentHeight = (int)(diffLat/(resolutions[i]/tileSize));
					if ((currentHeight * threshold) < mapHeight) {
						if (i < fittingZoomLevel) {
							fittingZoomLevel=i;
						}
						break;
					}
				}
				zoomLevel = fittingZoomLevel;	
			} else {
				setMapCenter(19.069061d, 47.496792d);
				zoomLevel = 4;
			} 
		} else {
			// Reached with no routes and no messages, where zoom 10 is set without moving the
			// center.
			if ((routes != null && routes.size() != 0) || (messages != null && messages.size() != 0)) {
				zoomLevel = 4;				
			} else {
				zoomLevel = 10;
			}
		} 
	}
	
	
	@Override
    public boolean onTouchEvent(MotionEvent event) {
        try {   
        	// Every event reaches the gesture detector, whose listener returns false for each
        	// callback. Exceptions here are swallowed, and unhandled actions fall through to View.
        	mGestureDetector.onTouchEvent(event);
        	switch (event.getAction() & MotionEvent.ACTION_MASK) {
        		case MotionEvent.ACTION_DOWN:
        			mTouchDownX = (int) event.getX();
        			mTouchDownY = (int) event.getY();
        			// DRAG makes onDraw shift the current tiles instead of rebuilding.
        			mode=DRAG;
        			return true;	
        		case MotionEvent.ACTION_UP:
        			// Converts the drag offset to degrees and moves the center against it: 100 px
        			// right at zoom 4 moves it 4.39 degrees west, 100 px down moves it 4.39
        			// degrees north.
        			double lonDiff = mTouchMapOffsetX * (resolutions[zoomLevel] / tileSize);
        			double latDiff = mTouchMapOffsetY * (resolutions[zoomLevel] / tileSize);
        			myLon -= lonDiff;
        			myLat += latDiff;
        			// Offsets return to zero before invalidate, so the rebuild around the new
        			// center replaces the shifted drawing.
        			mTouchMapOffsetX = 0;
        			mTouchMapOffsetY = 0;
        			mode=NONE;
        			if (downloadTilesTask != null) {
        				downloadTilesTask.cancel(true);
        			}
        			isDownloading  = false;
        			invalidate();
        			return true;
        		case MotionEvent.ACTION_POINTER_DOWN:
        			oldDist = spacing(event);
        			last.set(event.getX(), event.getY());
        			// Pinch zoom only starts with fingers over 10 px apart, which also keeps the
        			// later scale from dividing by a tiny distance.
        			if (oldDist > 10f) {
        				midPoint(mid, event);
        				mode = ZOOM;
        				Log.d(TAG, "mode=ZOOM" );
        			}
        			return true;
        		case MotionEvent.ACTION_POINTER_UP:
        			mode = NONE;
        			Log.d(TAG, "mode=NONE" );
        			return true;
        		
        		case MotionEvent.ACTION_MOVE:
        			if (mode == DRAG) {	
        				// Measured from the touch-down point, not from the previous move.
        				mTouchMapOffsetX = (int)event.getX() - mTouchDownX;
        				mTouchMapOffsetY = (int)event.getY() - mTouchDownY;
        				// Cancel current download, and finish with invalidating
        				if (downloadTilesTask != null) {
        					downloadTilesTask.cancel(true);
        				}
        				isDownloading  = false;
        				invalidate();
        			} else if (mode == ZOOM) {
        				if (downloadTilesTask != null) {
        					downloadTilesTask.cancel(true);
        				}
        				isDownloading  = false;
        				float newDist = spacing(event);
        				Log.d(TAG, "newDist=" + newDist);
        				if (newDist > 10f) {
        					// oldDist is reset after each step, so each further 20% change in
        					// finger spread zooms one more level.
        					float scale = (newDist / oldDist);
        					if (scale > 1.2f) {
        						zoomPlus();
        						oldDist = newDist;
        					} else if (scale < 0.8f) {
        						zoomMinus();
        						oldDist = newDist;
        					}
        				}
        				invalidate();
        			}
        			return true;
        		default:
        			break;
        	 	}  
        } catch (Exception e) {
        	
        }                
        return super.onTouchEvent(event);
    }
	
	 /** Determine the space between the first two fingers */
    private float spacing(MotionEvent event) {
       float x = event.getX(0) - event.getX(1);
       float y = event.getY(0) - event.getY(1);
       return FloatMath.sqrt(x * x + y * y);
    }

    /** Calculate the mid point of the first two fingers */
    private void midPoint(PointF point, MotionEvent event) {
       float x = event.getX(0) + event.getX(1);
       float y = event.getY(0) + event.getY(1);
       point.set(x / 2, y / 2);
    }

	/** Gesture detector private class to handle touch screen gestures. */
    private class myGestureDetectorListener implements GestureDetector.OnGestureListener {

        @Override
        public boolean onDown(final MotionEvent e) {
            return false;
        }

        @Override
        public boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
            return false;
        }

        @Override
        public void onLongPress(final MotionEvent e) {
        }

        @Override
        public boolean onScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX,
                final float distanceY) {
            return false;
        }

        @Override
        public void onShowPress(final MotionEvent e) {

        }

        @Override
        public boolean onSingleTapUp(final MotionEvent e) {
        	return false;    	
        }

    }
    
	public void setRoutes(ArrayList<MapRoute> routes) {
		// Keeps the caller's list; showMapDrawables and zoomToAll read it on later draws.
		this.routes = routes;
	}
	
	public ArrayList<MapRoute> getRoutes() {
		return this.routes;
	}
	
	public void setMessages(ArrayList<Message> msgs) {
		messages = msgs;
	}
	
	public ArrayList<Message> getMessages() {
		return messages;
	}
		
	public void setAutoZoom(boolean autoZo) {
		// True makes the next onDraw fit routes or messages once, after which the flag is cleared.
		this.autoZoom = autoZo;
	}
	
	public boolean isAutoZoom() {
		return this.autoZoom;
	}

	public boolean isNeedToFlash() {
		return needToFlash;
	}

	public void setNeedToFlash(boolean needToFlash) {
		this.needToFlash = needToFlash;
	}
	
}
