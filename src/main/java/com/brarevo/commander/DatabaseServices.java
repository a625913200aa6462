/*
 * Static helpers that query the server through Downloader implementations, wrapping the device id
 * and password in single quotes, to check whether an account exists and to fetch its name.
 */
package com.brarevo.commander;

import android.content.Context;
import android.util.Log;

import com.brarevo.commander.database.AlarmValidAccounts;
import com.brarevo.commander.database.AlarmValidAccountsData;
import com.brarevo.commander.database.Downloader;
import com.brarevo.commander.dataobjects.DataType;
import com.brarevo.commander.dataobjects.ValidAccountsData;

import java.util.ArrayList;

public class DatabaseServices {
	/**
	 * Returns true when the server returns at least one account for these credentials; any
	 * exception while checking the result counts as invalid.
	 */
	public static boolean isDeviceValid(String deviceId, String passwd, Context context){
		boolean result=false;
		
		Downloader<String> xmlDownloader = new AlarmValidAccounts<String>();
		Log.d("deviceId=", deviceId);
		Log.d("passwd=", "***");
		ArrayList<String> validacc = xmlDownloader.getServerData(context, DataType.ACCOUNTS, "'" + deviceId + "'", "'" + passwd + "'");
		try{if(validacc.size()>0)
		{result=true;}}
		catch(Exception e){result=false;}
		return result;
}
	/**
	 * Returns an empty string when the server returns no entry.
	 */
	public static String getNameFromDB(String deviceId, String devicePasswd, Context context) {
		String result = "";
		Downloader<ValidAccountsData> xmlDownloader = new AlarmValidAccountsData<ValidAccountsData>();
		ArrayList<ValidAccountsData> validacc = xmlDownloader.getServerData(context, DataType.ACCOUNTSDATA, "'" + deviceId +
		"'", "'" + devicePasswd + "'");
		
		// the last returned entry wins
		for (int i=0; i<validacc.size();i++)  
		{
			result=validacc.get(i).getName();
					 
		}
		
		return result;
}
}
