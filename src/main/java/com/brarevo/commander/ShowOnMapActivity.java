/*
 * Shows every tracked unit from the application's current messages on a MapGrid view, together
 * with the points of interest of all devices. onResume rebuilds everything from the start on each
 * visit. It groups message positions into one MapRoute per message name and picks each route's
 * icons from drawable resource names. It then hands routes, messages and POIs to the map. If any
 * route is in alert, a Timer posts a toggle of the map's flash flag to the UI thread once a second
 * until onPause cancels it.
 */
package com.brarevo.commander;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class ShowOnMapActivity extends Activity{
	final static String TAG = "ShowOnMapActivity";
	private MapGrid myMap;
	private CommanderApplication commander;
	/**
	 * A new Timer is created on every onResume, and onPause cancels it, so each resume and pause
	 * pair owns exactly one timer.
	 */
	private Timer flashTimer;

	/**
	 * Changes the MapGrid view, so it must run on the UI thread; TimerMethod posts it there. Each
	 * run flips the flash flag and redraws, so alert markers alternate once a second.
	 */
	private Runnable Timer_Tick = new Runnable() {
		public void run() {
			myMap.setNeedToFlash(!myMap.isNeedToFlash());
			myMap.invalidate();
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    commander = (CommanderApplication) getApplication();
	    // Reapplies the language stored in Settings when it differs from the device default,
	    // before the layout is inflated, so the strings come out in that language.
	    if (!Locale.getDefault().getLanguage().equals(Settings.getLanguage(this)))
	    	commander.changeLanguageFromSettings(false, this);
	    setContentView(R.layout.map_activity);
	    myMap = (MapGrid)findViewById(R.id.myMap);
	    myMap.setAutoZoom(true);
	}
	
	@Override
   	protected void onStart() {
       	super.onStart();
       	// Paired with activityStop in onStop, so analytics see the activity's visible span.
       	EasyTracker.getInstance(this).activityStart(this);
   	}
	
	@Override
	protected void onResume(){
        super.onResume();
        // The map is emptied before new content is set, so each resume shows only the current
        // messages.
        myMap.clearContent();
        String ip = Settings.getMapserverAddress(getApplicationContext());
        String layer = Settings.getMapserverLayer(getApplicationContext());
        myMap.setMapServer(ip, layer);
        
		ArrayList<Message> toMap = commander.getMessagesToGraphOrMap();
		ArrayList<MapRoute> routes = new ArrayList<MapRoute>();
		MapRoute route;
		
		double lastLatitude = 0;
		double lastLongitude = 0;
		// Example: names and positions A(1,2), A(1,2), B(3,4), A(5,6). The second A is skipped
		// because it equals the message just before it. B starts its own route, and A(5,6) is
		// appended to route A, which ends up with two coordinates.
		for (int i = 0; i< toMap.size();i++){
			double lat = toMap.get(i).getCurrentLatitude();
			double lon = toMap.get(i).getCurrentLongitude();
			// A message is ignored when either its latitude or its longitude is exactly zero.
			if ((lat != 0) && (lon != 0)){
				//eliminate duplicates
				if ((lat != lastLatitude) || (lon != lastLongitude)){
					String name = toMap.get(i).getName();
					boolean found = false;
					for (MapRoute _route : routes){
						// Names are compared null-safely, so messages with a null name share one
						// route. The search is linear over the routes built so far.
						if (name == null ? _route.getName() == null : name.equals(_route.getName())){
							found = true;
							_route.addCoord(new GeoCoord(toMap.get(i).getCurrentLongitude(),toMap.get(i).getCurrentLatitude()));
							break;
						}
					}
					if (!found) {
						// Only the first message seen for a name sets the route's icons, current
						// location, alert flag and base location. Later messages with that name
						// only add coordinates.
						Message lastMessage = toMap.get(i);
						route = new MapRoute();
						route.setName(name);
						route.addCoord(new GeoCoord(lastMessage.getCurrentLongitude(),lastMessage.getCurrentLatitude()));
						routes.add(route);
						String iconName = lastMessage.getIconName();
						String baseName = lastMessage.getBaseIconName();
						String footprintName = lastMessage.getLineIconName();
						String notifName = lastMessage.getAlarmIconName();
						Bitmap icon;
						Bitmap base;
						Bitmap footprint; 
						Bitmap notif;
						int drawableId;
						try{
							// getIdentifier returns 0 for an unknown name, and getDrawable then
							// throws. The catch also covers a null name and non-bitmap drawables.
							// Each failure falls back to a fixed drawable and shows a toast, once
							// per new route.
							drawableId = getResources().getIdentifier(iconName, "drawable", "com.brarevo.commander");
							Drawable drawable = getResources().getDrawable(drawableId);
							icon = ((BitmapDrawable)drawable).getBitmap();
						} catch (Exception ex) {
							drawableId = getResources().getIdentifier("iconset_1338", "drawable", "com.brarevo.commander");
							Drawable drawable = getResources().getDrawable(drawableId);
							icon = ((BitmapDrawable)drawable).getBitmap();
							Toast.makeText(this, getResources().getString(R.string.invalid_icon), Toast.LENGTH_SHORT).show();
						}
						try{
							drawableId = getResources().getIdentifier(baseName, "drawable", "com.brarevo.commander");
							Drawable drawable = getResources().getDrawable(drawableId);
							base = ((BitmapDrawable)drawable).getBitmap();
						} catch (Exception ex) {
							drawableId = getResources().getIdentifier("iconset_1338", "drawable", "com.brarevo.commander");
							Drawable drawable = getResources().getDrawable(drawableId);
							base = ((BitmapDrawable)drawable).getBitmap();
							Toast.makeText(this, getResources().getString(R.string.invalid_base_icon), Toast.LENGTH_SHORT).show();
						}
						try{
							drawableId = getResources().getIdentifier(footprintName, "drawable", "com.brarevo.commander");
							Drawable drawable = getResources().getDrawable(drawableId);
							footprint = ((BitmapDrawable)drawable).getBitmap();
						} catch (Exception ex) {
							drawableId = getResources().getIdentifier("iconset_1023", "drawable", "com.brarevo.commander");
							Drawable drawable = getResources().getDrawable(drawableId);
							footprint = ((BitmapDrawable)drawable).getBitmap();
							Toast.makeText(this, getResources().getString(R.string.invalid_footprint), Toast.LENGTH_SHORT).show();
						}
						try{
							drawableId = getResources().getIdentifier(notifName, "drawable", "com.brarevo.commander");
							Drawable drawable = getResources().getDrawable(drawableId);
							notif = ((BitmapDrawable)drawable).getBitmap();
						} catch (Exception ex) {
							drawableId = getResources().getIdentifier("iconset_1233", "drawable", "com.brarevo.commander");
							Drawable drawable = getResources().getDrawable(drawableId);
							notif = ((BitmapDrawable)drawable).getBitmap();
							Toast.makeText(this, getResources().getString(R.string.invalid_notif), Toast.LENGTH_SHORT).show();
						}
						route.setRouteIcon(footprint);
						route.setCurrentIcon(icon);
						route.setCurrentLocation(new GeoCoord(lastMessage.getCurrentLongitude(),lastMessage.getCurrentLatitude()));
						route.setBaseIcon(base);
						route.setAlertIcon(notif);
						if (lastMessage.isAlert()){
							route.setAlert(true);
						}
						double latitude = lastMessage.getBaseLatitude();
						double longitude = lastMessage.getBaseLongitude();
						route.setBaseLocation(new GeoCoord(longitude,latitude));
					}
				}
			}
			// Updated even for skipped zero positions, so the duplicate test always compares with
			// the message immediately before.
			lastLatitude = lat;
			lastLongitude = lon;
		}
		// Becomes true if any route is in alert; it decides below whether the flash timer is
		// scheduled.
		boolean isAlert = false;
		for (MapRoute _route : routes) {
			// Rotated icons are computed before the routes reach the map; the log line reports how
			// many each route has.
			_route.computeRotatedIcons();
			if (_route.isAlert()){
				isAlert = true;
			}
			Log.d(TAG,  getResources().getString(R.string.route)+":"+_route.getName()+getResources().getString(R.string.section_length)+":"+Integer.toString(_route.getRotatedIcons().size()));
		}
		ArrayList<POI> poistoShow = new ArrayList<POI>();
		// POIs from all devices are merged into one flat list for the map.
		for (Device d : commander.getDevices()){
			for (POI p: d.getPOIs()){
				poistoShow.add(p);
			}
		}
		myMap.setPOIs(poistoShow);
		myMap.setRoutes(routes);
		myMap.setMessages(toMap);
		myMap.setAutoZoom(true);
		myMap.invalidate();
		// The timer is created even without an alert, so onPause can always cancel it. When
		// scheduled, it fires at once and then every 1000 ms.
		flashTimer = new Timer();
		if (isAlert)
			flashTimer.schedule(	new TimerTask() {
			public void run() {
				TimerMethod();
            }
        }, 0, 1000);
	}
			
	@Override
	protected void onPause(){
		super.onPause();
		// A cancelled Timer cannot be scheduled again, which is why onResume builds a new one.
		flashTimer.cancel();
	}

	@Override
   	protected void onStop() {
	  super.onStop();
	  EasyTracker.getInstance(this).activityStop(this);
   	}
	
	private void TimerMethod()
	{
	       //This method is called directly by the timer
	       //and runs in the same thread as the timer.

	       //We call the method that will work with the UI
	       //through the runOnUiThread method.
	       runOnUiThread(Timer_Tick);
	}

	@Override
	public void onBackPressed(){
		// Back presses go to the parent activity that hosts this one rather than closing it
		// directly.
		getParent().onBackPressed();
	}

	
	/**
	 * Public with a single View parameter, the form a layout onClick handler needs; the map is
	 * redrawn after the zoom change.
	 */
	public void pos_btn_click(View v){
		myMap.zoomPlus();
		myMap.invalidate();
	}
	
	public void neg_btn_click(View v){
		myMap.zoomMinus();
		myMap.invalidate();
	}
}
