/*
 * Reacts to a broadcast by recording the current network state in Settings and, when the stored
 * flags allow it, starting UpdaterService. A missing active network clears the connection flag, an
 * available and connected one sets it and updates the Wi-Fi flag, and a network that exists but is
 * not connected changes nothing.
 */
package com.brarevo.commander;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class BootReceiver extends BroadcastReceiver {

	public final static String TAG = "BootReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {

		Log.d(TAG, "onReceived");

			//Ver el estado de la red
		
			ConnectivityManager cm;
			NetworkInfo ni;
			int netType;
			try {
				cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				if (cm != null) {
					ni = cm.getActiveNetworkInfo();
					if (ni == null) {
						Log.d(TAG, "connetion is  not available" );
						Settings.setActiveInternetConnection(context, false);
					} else {
						netType = ni.getType();
						/*
						 * The following are possible network types:
						 *
						 * TYPE_BLUETOOTH, TYPE_DUMMY, TYPE_ETHERNET,
						 * TYPE_MOBILE, TYPE_MOBILE_DUN, TYPE_MOBILE_HIPRI,
						 * TYPE_MOBILE_MMS, TYPE_MOBILE_SUPL, TYPE_WIFI,
						 * TYPE_WIMAX
						 */
						if (ni.isAvailable() && ni.isConnected()) {
							Log.d(TAG, "connection active");
							
							Settings.setActiveInternetConnection(context, true);
							
							// Only Wi-Fi and mobile types change the Wi-Fi flag; for other types
							// such as Ethernet the value stored earlier is kept and read back
							// below.
							if (netType == ConnectivityManager.TYPE_WIFI) {
								Settings.setWifiAvailable(context, true);
							} else if (netType  == ConnectivityManager.TYPE_MOBILE) {
								Settings.setWifiAvailable(context, false);
							} 

							boolean backgroundRunning = Settings.getBackgroundUpdateFlag(context);
							boolean applicationRunning = Settings.getApplicationActiveFlag(context);
							boolean manualMode = Settings.getManualMode(context);
							boolean onlyWifiMode = Settings.getOnlyWIFI(context);
							boolean wifiAvailable = Settings.getWifiAvailable(context);
							
							//Iniciar el servicio
							if ((backgroundRunning || applicationRunning) && !manualMode && (wifiAvailable||!onlyWifiMode)) {
							
								// Example: with background updates on, manual mode off and
								// Wi-Fi-only on, a mobile connection leaves wifiAvailable false,
								// so the service is not started.
								Log.d(TAG, "starting UpdaterService"); 
								context.startService(new Intent(context, UpdaterService.class));
								
								}

						} 
					}

				}
			} catch (Exception e) {
				// Exceptions thrown while reading the network or the flags are logged and not
				// rethrown.
				Log.d(TAG, "checkNetworkConnection" + e.toString());
			}

		
	}
	

}
