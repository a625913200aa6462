/*
 * Application-wide state for the app: it keeps the device list, received messages, alerts and, in
 * taxi mode, the taxi device and its transfers, and any code can reach it through the static
 * instance set in onCreate. At start it reads preferences to pick taxi or normal mode. In taxi
 * mode it loads the single taxi device and asks the server whether that taxi is vacant; otherwise
 * it reloads saved devices from a private file and downloads each device's POIs. Every device edit
 * rewrites that file and raises devicesChanged for readers to clear. Network state is checked at
 * start and stored in Settings, where startService reads it to decide whether to launch
 * UpdaterService.
 */
package com.brarevo.commander;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.brarevo.commander.database.AlarmValidPoiData;
import com.brarevo.commander.database.Downloader;
import com.brarevo.commander.database.IsTaxiVacant;
import com.brarevo.commander.dataobjects.DataType;
import com.brarevo.commander.dataobjects.TaxiTransfer;
import com.brarevo.commander.dataobjects.VacantTaxi;
import com.brarevo.commander.dataobjects.ValidAndroidEvents;
import com.brarevo.commander.dataobjects.ValidPoiData;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

public class CommanderApplication extends Application {
	
	private static final String TAG = "CommanderApplication";
	
	private ArrayList<Message> messages = null;
	/**
	 * Stays null until set; getMessagesToGraphOrMap returns a fresh empty list in place of the
	 * null.
	 */
	private ArrayList<Message> messagesToGraphOrMap = null;
	private boolean ShowAlerts = false;
	private boolean applicationActive=false;

	private ArrayList<Device> devices = new ArrayList<Device>();
	/**
	 * Holds the single taxi device from setTaxiDevice; in taxi mode getDevices returns this list
	 * instead of devices, creating it empty if it is null.
	 */
	private ArrayList<Device> taxiDeviceArray;
	private ArrayList<Message> alerts;

	private boolean serviceRunning;
	/**
	 * Raised by every add, edit and delete of a device and cleared only when a caller uses
	 * setDevicesChanged.
	 */
	private boolean devicesChanged = false;
	private boolean taxiMode = false;
	private boolean taxiVacant;
	
	/**
	 * Keyed by transfer id and created only by init in taxi mode, so newTaxiTransfer and
	 * getFirstNewTransferId must only be called in taxi mode.
	 */
	private HashMap<Integer, TaxiTransfer> taxiTransfers;
	
	private String refreshTime;
	private String numberOfSignals;
	/**
	 * Set in onCreate, so getInstance returns null until the application object has been created.
	 */
	private static CommanderApplication instance;

	private TaxiTransferActivity taxiActivity;
	public void onCreate() {
		super.onCreate();
		Log.i(TAG, "onCreated");
		instance = this;
		init();
		// Stores the connection and Wi-Fi flags in Settings that startService later reads.
		refreshNetworkState();
	}

	public void onTerminate () {
    	super.onTerminate();
		Log.i(TAG, "onTerminated");
	}

	
	/**
	 * Rebuilds messages, alerts and devices from scratch, so everything held in memory is dropped;
	 * both branches call the server, one for the vacancy check and the other once per saved device
	 * for its POIs.
	 */
	private void init() {
		SharedPreferences preferences = getSharedPreferences(Settings.PREFS_NAME, MODE_PRIVATE);
		// a server short name ending in ";taxi" switches the app into taxi mode
		taxiMode = preferences.getString(getString(R.string.pref_key_server_shortname), "").trim().endsWith(";taxi");
		
		messages = new ArrayList<Message>();		
		alerts=new ArrayList<Message>();
		devices=new ArrayList<Device>();
		refreshTime = Settings.getRefreshTime(getApplicationContext());
		numberOfSignals=Settings.getNumberOfSignals(getApplicationContext());
		if (isTaxiMode()) {
			taxiTransfers = new HashMap<Integer, TaxiTransfer>();
			setTaxiDevice(Settings.getTaxiDevice(this));
			refreshTaxiStateFromServer();
		} else {
			readDevicesFromFile();
		}
	}
	
	/**
	 * Re-reads the preferences, so a changed server short name can switch between taxi and normal
	 * mode.
	 */
	public void restart() {
		init();
	}

	protected void startService() {
		Log.d(TAG, "startService");
		setApplicationActive(true);
		Settings.setApplicationActiveFlag(getApplicationContext(), true);
		boolean activeConnection = Settings.getInternetConnectionAvailable(getApplicationContext());
		boolean flagOnlyWIFI = Settings.getOnlyWIFI(getApplicationContext());
		boolean wifiIsActive = Settings.getWifiAvailable(getApplicationContext());
		boolean manualmode = Settings.getManualMode(getApplicationContext());
		
		// Starts UpdaterService only when it is not already running, a connection was recorded and
		// manual mode is off; with Wi-Fi-only set, a mobile connection is not enough (wifiIsActive
		// false and flagOnlyWIFI true make the inner test false).
		if(!isServiceRunning() && activeConnection && !manualmode)
		{
			if(wifiIsActive || !flagOnlyWIFI){
				Log.d(TAG, getResources().getString(R.string.start));
				getApplicationContext().startService(new Intent(getApplicationContext(), UpdaterService.class));
			}
		}
	}

	public void addNewDevice(Device newDevice) {
		// Downloads the POIs with the new device's credentials before storing it, then saves the
		// whole list to the file.
		newDevice.setPOIs( getPoisOnDeviceId(newDevice.getDeviceID(), newDevice.getDevicePasswd()));
		getDevices().add(newDevice);
		WriteDevicesToFile();
		setDevicesChanged(true);
	}
	
	/**
	 * position indexes getDevices(); the POIs are fetched again because the id or password may
	 * have changed.
	 */
	public void refreshDevice(int position, String deviceName, String deviceId, String devicePasswd) {
		Device deviceToUpdate = getDevices().get(position);
		deviceToUpdate.setDeviceName(deviceName);
		deviceToUpdate.setDeviceID(deviceId);
		deviceToUpdate.setDevicePasswd(devicePasswd);
		deviceToUpdate.setPOIs( getPoisOnDeviceId(deviceId, devicePasswd));
		
		WriteDevicesToFile();
		setDevicesChanged(true);
	}

	public void deleteDevice(int id) {
		// remove(int) removes by list index, not by device id.
		getDevices().remove(id);
		WriteDevicesToFile();
		setDevicesChanged(true);
	}

	/**
	 * Overwrites the file with one name|id|password line per device; readDevicesFromFile must read
	 * it back with the same "Unicode" charset. A write failure is only logged.
	 */
	private void WriteDevicesToFile() {
		try {
			FileOutputStream fOut = openFileOutput("my_devices.txt", MODE_PRIVATE);
			OutputStreamWriter osw = new OutputStreamWriter(fOut, "Unicode");
			
	        for(int i=0;i<getDevices().size();i++){
	        	Device current = getDevices().get(i);
	        	String line = current.getDeviceName() + "|" + current.getDeviceID() + "|" + current.getDevicePasswd()+"\n";
				osw.write(line);
			}
			
			osw.flush();
			osw.close();
		} 
		catch (IOException ioe) 
		{
			Log.d(TAG, getResources().getString(R.string.file_write_error));
		}
	}

	private void readDevicesFromFile() {
		// Cleared first, so a missing or unreadable file leaves an empty list rather than old
		// entries.
		getDevices().clear();
		try
		{
			FileInputStream fIn = openFileInput("my_devices.txt");
			BufferedReader buf = new BufferedReader(new InputStreamReader(fIn, "Unicode"));
			String readString = new String();
	
			while((readString = buf.readLine())!= null)
			{
				// each line: name|id|password
				String[] line = readString.split("\\|",3); 
				// The split limit of 3 keeps any further bars inside the password: "Car|42|a|b"
				// gives name Car, id 42 and password a|b, while a bar in the name or id would
				// shift the fields.
				String user = line[0];
				String id = line[1];
				String pass = line[2];
				
				// Each saved device triggers a POI download from the server while the file is
				// loaded.
				getDevices().add(new Device(user,id,pass, getPoisOnDeviceId(id, pass) ));
				
				Log.d("User,id,pass: ", user + " " + id + " " + "***");				
			}
			buf.close();
		}
		catch (IOException ioe)
		{
			Log.d(TAG, getResources().getString(R.string.file_read_error));

		}
	}
	/**
	 * Wraps the id and password in single quotes for the server query and turns each returned
	 * entry into a POI, passing longitude before latitude to GeoCoord.
	 */
	private ArrayList<POI> getPoisOnDeviceId(String id, String password) {
		ArrayList<POI> poilist=new ArrayList<POI>();
		
		Downloader<ValidPoiData> xmlDownloader = new AlarmValidPoiData<ValidPoiData>();
		ArrayList<ValidPoiData> validpoi = xmlDownloader.getServerData(getBaseContext(), DataType.POIDATA, "'"+ id +"'", "'" + password + "'", 
				Settings.getLanguage(this));
		
		for (ValidPoiData vaData : validpoi){						
			GeoCoord _loc=new GeoCoord(vaData.getLongitude(),vaData.getLatitude());
			POI newpoi = new POI(vaData.getAccount(), vaData.getIcon_ref(), _loc, vaData.getDescr());
			poilist.add(newpoi);
		}
		
		return poilist;
	}
	
	/**
	 * Records in Settings whether the active network is available and connected and whether it is
	 * Wi-Fi. Shows a toast when there is no network, or when only mobile data is up while
	 * Wi-Fi-only is set. Any exception is only logged.
	 */
	public void refreshNetworkState(){
		Context mContext = getApplicationContext();
		try { ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(CONNECTIVITY_SERVICE);
             if (connectivityManager != null) {
                  NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
                  if (netInfo != null) 
                  {
                	  int networkType = netInfo.getType();
                	  
                	  Log.d(TAG, "connetion is available");
                	  Settings.setActiveInternetConnection(mContext, netInfo.isAvailable() && netInfo.isConnected());
                	  
                	  if (netInfo.isAvailable() && netInfo.isConnected()){
	                      // Network types other than Wi-Fi and mobile leave the stored Wi-Fi flag
	                      // unchanged.
	                      if(networkType == ConnectivityManager.TYPE_WIFI)
	                      { Settings.setWifiAvailable(mContext,true);	}                      
	                      else if(networkType == ConnectivityManager.TYPE_MOBILE)
	                      { Settings.setWifiAvailable(mContext,false);
	                      	if(Settings.getOnlyWIFI(this)){
	                      		Log.d(TAG, "connetion is  not available");
	                      		Toast.makeText(mContext, mContext.getResources().getString(R.string.no_internet_con_error), Toast.LENGTH_SHORT).show();
	                      	}
	                      }
                      }
                  } else {	
						Log.d(TAG, "connetion is  not available");
						Toast.makeText(mContext, mContext.getResources().getString(R.string.no_internet_con_error), Toast.LENGTH_SHORT).show();
						Settings.setActiveInternetConnection(mContext, false);
				  }
             } 
		}catch (Exception ex) { Log.d("CommanderApplication", "checkNetworkConnection" + ex.toString()); }
	}
	
	
	/**
	 * Names come in list order, matching the indexes used by refreshDevice and deleteDevice.
	 */
	public ArrayList<String> getDeviceNames() {
		ArrayList<String> names = new ArrayList<String>();
		Log.d("CommanderApplication - getDeviceNames : ", "getDevices().size() = " + getDevices().size());
		for(int i=0; i<getDevices().size(); i++) {
			names.add(getDevices().get(i).getDeviceName());
			Log.d("CommanderApplication - getDeviceNames : ", "names.add = " + getDevices().get(i).getDeviceName());
		}
		Log.d("CommanderApplication - getDeviceNames : ", "names.size() = " + names.size());
		return names;
	}
	
	
	/**
	 * Fills the event's cu_name from the first device whose id equals its account, ignoring case;
	 * with no match the name is left unchanged. Returns null if building the Message throws.
	 */
	public Message getCurrentMessage(ValidAndroidEvents vaEvents) {
		try {
			String id = vaEvents.getCda_account();
			for( int j=0;j< getDevices().size();j++){
				Device d=getDevices().get(j);
				
				if(d.getDeviceID().equalsIgnoreCase(id)){
					vaEvents.setCu_name(d.getDeviceName());
	 				break;
 				}
			}
			return new Message(vaEvents);
		} catch (Exception ex) {
			ex.printStackTrace();
			Log.d(TAG, getResources().getString(R.string.event_process_error));
		}
		return null;
	}

	/**
	 * Collects type-2 fields in order, then appends the partition field (102) and the zone field
	 * (202); if either type occurs more than once, only the last one is kept. Names a,b,c,d with
	 * types 202,2,102,2 give [b, d, c, a]. A null array gives an empty list, and arrays of unequal
	 * length stop at the shorter one.
	 */
	public ArrayList<String> getChartNames(String[] fieldNames, int[] fieldTypes) {
		String partitionValueFatherField = null;
		String zoneValueFatherField = null;
		
		ArrayList <String> names = new ArrayList<String>();
		if(fieldNames != null && fieldTypes != null) {
			if(fieldTypes != null) {
				// type 2 is charted directly, 202 is the zone field, 102 the partition field
				for(int i = 0; i < fieldTypes.length && i < fieldNames.length; i++) {
					if(fieldTypes[i] == 2) 
						names.add(fieldNames[i]);
					else if (fieldTypes[i] == 202) {
						zoneValueFatherField = fieldNames[i];
					}
					else if (fieldTypes[i] == 102) {
						partitionValueFatherField = fieldNames[i];
					}
				}
				
			}
			 
			if (partitionValueFatherField != null) {
				names.add(partitionValueFatherField);
			}
			
			
			if (zoneValueFatherField != null) {
				names.add(zoneValueFatherField);
			}
		}
	
		return names;
	}
	
	public int getNbrOfAlerts(){
		return alerts.size();
	}

	/**
	 * Inserts at the given index, so NbrOfAlerts must lie between 0 and getNbrOfAlerts(); 0 puts
	 * the alert first.
	 */
	public void newAlert(Message message, int NbrOfAlerts) {
		alerts.add(NbrOfAlerts,message) ;
	}

	/**
	 * Stores the transfer and returns true only when its id is new; for a duplicate id the stored
	 * transfer stays and the method returns false.
	 */
	public boolean newTaxiTransfer(Message message) {
		boolean newTransfer;
		TaxiTransfer newTr = new TaxiTransfer(message);
		newTransfer = !taxiTransfers.containsKey(newTr.getId());
		if (newTransfer) {
			taxiTransfers.put(newTr.getId(), newTr);
				Log.d(TAG, "transfer added.");
		} else
			Log.d(TAG, "transfer already exists.");
		return newTransfer;
	}
	/**
	 * Walks the sorted ids from highest to lowest and overwrites firstId on each match, so it ends
	 * on the lowest id with status NEW: for ids 3, 7 and 9, with 7 and 9 NEW, it returns 7.
	 * Returns -1 when no transfer is NEW.
	 */
	public int getFirstNewTransferId() {

		Set<Integer> tempset = taxiTransfers.keySet();
		ArrayList<Integer> ids = new ArrayList<Integer>();
		ids.addAll(tempset);
		Collections.sort(ids);
		int firstId = -1;
		for ( int i = ids.size() - 1 ; i >=0 ; i--) {
			if (taxiTransfers.get(ids.get(i)).getStatus() == TaxiTransfer.Status.NEW)
				firstId = ids.get(i);
		}
		return firstId;
	}
	
	/**
	 * Marks every ACCEPTED transfer completed; outside taxi mode the map is null and nothing
	 * happens.
	 */
	public void completeAllAcceptedTransfer() {
		if ( taxiTransfers != null) {		
			for (Integer id : taxiTransfers.keySet())
				if(taxiTransfers.get(id).getStatus() == TaxiTransfer.Status.ACCEPTED )
					taxiTransfers.get(id).completed();
		}
		
	}

	public void setMessagesToGraphOrMap(ArrayList<Message> MessagesToMap) {
		this.messagesToGraphOrMap = MessagesToMap;
	}
	public ArrayList<Message> getMessagesToGraphOrMap() {
		// The fresh list is not stored, so items added to it do not reach messagesToGraphOrMap.
		return (messagesToGraphOrMap != null) ? messagesToGraphOrMap : new ArrayList<Message>();
	}

	/**
	 * Removes the first alert with the given timestamp; returning right after the remove means the
	 * loop never iterates over the changed list.
	 */
	public boolean deleteAlert(int tstamp) {
		
		for(Message m: alerts){
			if(m.getTimestamp()==tstamp)
			{
				alerts.remove(m);
				return true;
			}
		}
		
		return false;
	}

	public String getRefreshTime() {
		return refreshTime;
	}
	
	public String getNumberOfSignals() {
		return numberOfSignals;
	}
	
	public boolean isServiceRunning() {
		return serviceRunning;
	}

	public void setServiceRunning(boolean serviceRunning) {
		this.serviceRunning = serviceRunning;
	}

	public void setApplicationActive(boolean applicationActive) {
		this.applicationActive = applicationActive;
	}
	
	public boolean isApplicationActive() {
		return applicationActive;
	}
	
	/**
	 * Single access point for the device list: in taxi mode it returns the taxi list, creating an
	 * empty one if needed, so callers never get null.
	 */
	public ArrayList<Device> getDevices() {
		if (!isTaxiMode())
			return devices;
		else {
			if (taxiDeviceArray == null)
				taxiDeviceArray = new ArrayList<Device>();
			return taxiDeviceArray;
		}
	}
	
	/**
	 * A null device clears the taxi list; getDevices then hands out a new empty one.
	 */
	public void setTaxiDevice(Device taxiDevice) {
		if (taxiDevice != null) {
			taxiDeviceArray = new ArrayList<Device>();
			taxiDeviceArray.add(taxiDevice);	
		} else {
			taxiDeviceArray = null;
		}
	}
	public ArrayList<Message> getAlerts() {
		return alerts;
	}
	
	public void setShowAlerts(boolean showAlerts) {
		ShowAlerts = showAlerts;
	}
	
	public boolean isShowAlerts() {
		return ShowAlerts;
	}

	public boolean isDevicesChanged() {
		return devicesChanged;
	}



	public void setDevicesChanged(boolean devicesChanged) {
		this.devicesChanged = devicesChanged;
	}
	
	public boolean isTaxiMode() {
		return taxiMode;
	}

	public void setTaxiMode(boolean taxiMode) {
		this.taxiMode = taxiMode;
	}
	
	public ArrayList<Message> getMessages() {
		return messages;
	}
	
	public void setMessages(ArrayList<Message> messages) {
		this.messages = messages;
	}
	
	public HashMap<Integer,TaxiTransfer> getTaxiTransfers() {
		return this.taxiTransfers;
	}

	/**
	 * Sets the default locale and the resources' locale from Settings. With hardReset it finishes
	 * the given activity and starts a new instance of its class, which needs
	 * FLAG_ACTIVITY_NEW_TASK because the application context starts it.
	 */
	public void changeLanguageFromSettings(boolean hardReset, Activity context) {
		String newLang = Settings.getLanguage(this);
		Locale loc = new Locale(newLang);
		Locale.setDefault(loc);
		Configuration config = new Configuration();
		config.locale = loc;
		getResources().updateConfiguration(config, getResources().getDisplayMetrics());		
		if (hardReset) {
			context.finish();
			Intent restartIntent = new Intent(getApplicationContext(), context.getClass());
			restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(restartIntent);
		}
	}

	public void removeNotification() {
		NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
		// Cancels the notification posted with id 0.
		mNotificationManager.cancel(0);	
	}

	public boolean isTaxiVacant() {
		return taxiVacant;
	}

	public void setTaxiVacant(boolean taxiVacant) {
		this.taxiVacant = taxiVacant;
	}

	public void refreshTaxiStateFromServer() {	
		// Sends all device ids and passwords as quoted lists; the taxi device must already be set,
		// as init does before calling this.
		Downloader<VacantTaxi> dl = new IsTaxiVacant<VacantTaxi>();
		ArrayList<VacantTaxi> list = dl.getServerData(this, DataType.VACANT_TAXI, getDeviceIDList(), getDevicePswList());
		Log.d("####CommanderApplication", "" + list);
		// vacant only if the server reports exactly this taxi's device
		taxiVacant = list.size() == 1 && list.get(0).getValid_free_taxis().equals(getDevices().get(0).getDeviceID());
	}

	public void closeTaxiActivity() {
		// The reference is kept after finish until setTaxiActivity replaces it.
		if (taxiActivity != null)
			taxiActivity.finish();
		
	}

	public void setTaxiActivity(TaxiTransferActivity activity) {
		this.taxiActivity = activity;
	}
	
	// comma-separated list of quoted device ids
	private String getDeviceIDList() {
		// Ids 12 and 34 give '12','34' once the trailing comma is cut; with no devices the result
		// is an empty string.
		StringBuilder sb = new StringBuilder();
		for (Device d : getDevices())
			sb.append("'").append(d.getDeviceID()).append("',");
		if (sb.length() > 0)
			sb.setLength(sb.length() - 1);
		return sb.toString();
	}
	
	// comma-separated list of quoted device passwords
	private String getDevicePswList() {
		// Built in the same device order as the id list, so the n-th password belongs to the n-th
		// id.
		StringBuilder sb = new StringBuilder();
		for (Device d : getDevices())
			sb.append("'").append(d.getDevicePasswd()).append("',");
		if (sb.length() > 0)
			sb.setLength(sb.length() - 1);
		return sb.toString();
	}

	public static CommanderApplication getInstance() {
		return instance;
	}
	
}
