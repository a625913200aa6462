/*
 * Reacts to connectivity broadcasts by recording connection and Wi-Fi state in Settings and
 * starting or stopping UpdaterService to match. With a connected network it stores the flags, then
 * starts the service only if the stored user flags allow it; otherwise it clears both flags and
 * stops the service. Any exception here is logged and otherwise ignored.
 */
package com.brarevo.commander;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

public class NetworkReceiver extends BroadcastReceiver {

    public static final String TAG = "NetworkReceiver";

    private Context mContext;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;

        try{
            ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo != null) {
                    int netType = networkInfo.getType();
                    // Both checks must pass; a network that is present but not yet connected takes
                    // the else branch and stops the service.
                    if (networkInfo.isAvailable() && networkInfo.isConnected()) {
                        //There is a connection.
                        Log.d(TAG, "conncetion active");
                        Settings.setActiveInternetConnection(mContext, true);
                        if(netType == ConnectivityManager.TYPE_WIFI) {
                        	// The stored Wi-Fi flag is read before being overwritten, so
                        	// wifiIsBackRefresh is raised only on a change from unavailable to
                        	// available.
                        	if(!Settings.getWifiAvailable(mContext)) {
                        		// wifi was unavailable before
                        		UpdaterService.wifiIsBackRefresh = true;
                        	}
                            Settings.setWifiAvailable(mContext,true);
                        }
                        else if(netType == ConnectivityManager.TYPE_MOBILE){
                            Settings.setWifiAvailable(mContext,false);
                        }


                        boolean backgroundUpdateFlag = Settings.getBackgroundUpdateFlag(mContext);
                        boolean applicationActiveFlag = Settings.getApplicationActiveFlag(mContext);
                        boolean manualModeFlag = Settings.getManualMode(mContext);
                        boolean onlyWiFiMode = Settings.getOnlyWIFI(mContext);
                        boolean wiFiAvailable = Settings.getWifiAvailable(mContext);

                        // start the updater Service when there is internet connection,
                        // automatic mode, only_wifiMode and wifi is available
                        // or update is enabled in the background or application is active
                        if ((backgroundUpdateFlag || applicationActiveFlag) && !manualModeFlag && (wiFiAvailable || !onlyWiFiMode)) {

                            // start the updaterService
                            Log.d(TAG,"starting UpdaterService");
                            context.startService(new Intent(context,UpdaterService.class));
                        }

                    } else {
                        //THere is no connection.
                        Log.d(TAG, "no active connection");
                        Settings.setActiveInternetConnection(mContext, false);
                        Settings.setWifiAvailable(mContext, false);
                        
                        //stop updater service
                        context.stopService(new Intent(context, UpdaterService.class));

                    }
                } else {
                    //Network connection is not available.
                    Log.d(TAG, "connetion is  not available");
                    Settings.setActiveInternetConnection(mContext, false);
                    Settings.setWifiAvailable(mContext, false);
                    
                    //stop updater service
                    context.stopService(new Intent(context, UpdaterService.class));

                    //Show Toast
                    Toast.makeText(mContext, mContext.getResources().getString(R.string.no_internet_con_error),  Toast.LENGTH_SHORT).show();
                }
            }

        } catch (Exception e) {
            Log.d(TAG, "checkNetworkConnection" + e.toString());
        }
    }
}
