package com.brarevo.commander;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.util.Log;

import com.brarevo.commander.database.AlarmValidAndroidEventsWithLimitBme;
import com.brarevo.commander.database.AlarmValidAndroidEventsWithTimestampAlertOnly;
import com.brarevo.commander.database.Downloader;
import com.brarevo.commander.dataobjects.DataType;
import com.brarevo.commander.dataobjects.TaxiTransfer;
import com.brarevo.commander.dataobjects.ValidAndroidEvents;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * UpdaterService
 * This is a service. It is used to make the download from DBServer. 
 */
public class UpdaterService extends Service {
	
	private CommanderApplication commander;
	private List<String> eventFilter;
	private Updater updater;
	private volatile boolean runFlag = false;
	static final String NEW_STATUS_INTENT = "com.brarevo.commander.NEW_STATUS";
	private boolean totalRefresh = false;
	/**
	 * determines if an automatic refresh shall be started after a wifi network has recovered
	 */
	public static boolean wifiIsBackRefresh = false;
	
	private static int lastNbrOfSignals = 0;
	
	final static String TAG = "UpdaterService";

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	
	public void onCreate() {

		super.onCreate();

		commander = (CommanderApplication) getApplication();

		updater = new Updater();
		Log.d(TAG, "onCreated");
	}

	public int onStartCommand(Intent intent, int flags, int startId) {

		super.onStartCommand(intent, flags, startId);

		// The guard keeps the thread from being started twice. Calling Thread.start a second time
		// throws IllegalThreadStateException, so a start that comes after the thread has stopped
		// itself in manual mode, before onDestroy, gets a new thread.
		// runFlag is set before the thread starts: a thread that read it false would leave its loop at once.
		if(!runFlag) {
			runFlag = true;
			if (updater.getState() != Thread.State.NEW)
				updater = new Updater();
			updater.start();
			commander.setServiceRunning(true);
			Log.d(TAG, "onStarted - start updater");
		} else {
			Log.d(TAG, "onStarted - resume, no need to start again");
		}

		// START_STICKY asks the system to recreate the service after it has been killed.
		return START_STICKY;
	}

	public void onDestroy() {

		super.onDestroy();

		runFlag = false;
		// runFlag is cleared first, so the thread leaves its loop after the interrupt wakes it.
		updater.interrupt();
		updater = null;
		commander.setServiceRunning(false);
		Log.d(TAG, "onDestroyed");
	}
	
	private void sendNotification() {
		NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
		
		Notification notification = new Notification(R.drawable.mercurio,"",0);

		Log.d(TAG, "sending Notification");
		

		Intent intent = new Intent(this,StartActivity.class);
		intent.putExtra("notification", true);
		
		// FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent instead of
		// keeping the old ones.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, -1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		notification.when=System.currentTimeMillis();
	
		notification.flags|=Notification.FLAG_AUTO_CANCEL;
		
		CharSequence notificationTitle = getText(R.string.msgNotificationTitle);
		CharSequence notificationSummary = getString(R.string.msgNotificationMessage);
		
		notification.setLatestEventInfo(this, notificationTitle, notificationSummary, pendingIntent);
		Uri ringUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION); // this is the default notification sound
		notification.sound = ringUri;
		// The pattern alternates off and on durations in ms: wait 1 s, vibrate 1 s, wait 1 s,
		// vibrate 1 s.
		notification.vibrate = new long[] {1000, 1000, 1000, 1000};
		
		// A fixed id of 0 makes each notification replace the previous one.
		notificationManager.notify(0, notification);
		Log.d(TAG, "Notification sent");
	}
	
	/**
	 * Returns true only when a process named after the package has foreground importance. A null
	 * process list gives false.
	 */
	private boolean isAppOnForeground(Context context) {
		boolean foreground = false;
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		if (appProcesses != null) {
			String packageName = context.getPackageName();
			for (ActivityManager.RunningAppProcessInfo	appProcess : appProcesses) {
				if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && appProcess.processName.equals(packageName)) {
					foreground = true;
					break;
				}
			}
		}
		
		
		return foreground;
	}

	
	private class Updater extends Thread {

		private int intNbrOfSignals;
		private int lastTimeStamp;
		boolean needToAlert = false;

		public Updater() {
			super("UpdaterService-Updater");
		}

		@Override
		public void run() {

			Log.d(TAG, "runflag: " + runFlag);
			
			while(runFlag) {

				Log.d(TAG, "Updater running");
				try {
					needToAlert = false;
					ArrayList<Device> devices = commander.getDevices();
					int nbrOfNewMessages = 0;
					int nbrOfAlerts = 0;
					
					ArrayList<ValidAndroidEvents> validevents = downloadEvents(devices);

					Log.d(TAG, "Data retrieved from database");

					
					// The mechanism: add ALL new messages and alerts.
					// Afterwards delete as many entries from the end as needed to leave
					// "intNbrOfSignals" entries.
					int newMessageIndex = 0;
					try {
						// A null or empty filter lets every event through.
						boolean doFilter = (eventFilter != null && !eventFilter.isEmpty());
						for (ValidAndroidEvents vaEvents : validevents) {
							Message message = commander.getCurrentMessage(vaEvents);
								if(message != null) { // !=null >>> if message == null, all information of the registry are disregarded
									if(!doFilter || eventFilter.contains(message.getEventCode())) {
										if(commander.isTaxiMode()) {
											if(message.getEventCode().equals(TaxiTransfer.NEW_TRANSFER_CODE)) {
												commander.newTaxiTransfer(message);
											} else if (message.getEventCode().equals(TaxiTransfer.REFUSED_TRANSFER_CODE)) {
												message.setAlert(false);
											} else if(message.getEventCode().equals(TaxiTransfer.CANCELLED_TRANSFER_CODE)) {
												message.setAlert(true);
											}
							
										}
										// Now this one is a new message for sure.
										// Nothing to compare or add up, just pop it into the front and mark whether it has an associated pop-up.
										commander.getMessages().add(newMessageIndex++, message);
										++nbrOfNewMessages;
										if(message.isAlert()) {
											// lastTimeStamp is read in downloadEvents before this
											// pass, so it is compared against the timestamp of the
											// previous pass.
											if (message.getTimestamp() > lastTimeStamp) { // i.e. it's not already been seen
												needToAlert=true;
												commander.newAlert(message,nbrOfAlerts++);
											}

										}
									}
								}
						}
						if(commander.isTaxiMode()) {
							removeUnnecessaryMessagesAndAlerts(validevents);
							// update the taxi transfer status from the messages, oldest first
							for (int i = commander.getMessages().size() - 1; i >= 0; i--) {
								Message message = commander.getMessages().get(i);
								if (TaxiTransfer.isTaxiEvent(message.getEventCode())) {
									int id = TaxiTransfer.getIdFromMessage(message);
									// Walking from oldest to newest means the newest taxi event
									// decides each transfer's final status.
									commander.getTaxiTransfers().get(id).setStatus(message.getEventCode());
								} else if (message.getEventCode().equals(TaxiTransfer.ASK_TRANSFER_CODE)) {
									// F105 applies to every taxi transfer
									for (Integer id : commander.getTaxiTransfers().keySet()) {
										commander.getTaxiTransfers().get(id).setStatus(message.getEventCode());
									}
								}
							}
						}
					} catch(Exception ex) {
						ex.printStackTrace();
					}
					

					if (commander.getMessages().size() > 0) {
						// Index 0 holds the first message of the latest batch. Its timestamp
						// becomes the start point of the next incremental download.
						int currentLastTimestamp = commander.getMessages().get(0).getTimestamp();
						Settings.setLastTimeStamp(getApplicationContext(),Integer.toString(currentLastTimestamp));						
					}
					
					if (totalRefresh) { // on a complete reload keep at most as many signals as were downloaded
						totalRefresh = false;
						int target;
						if (nbrOfNewMessages > intNbrOfSignals) {
							target = intNbrOfSignals;
						} else {
							target = nbrOfNewMessages;
						}
						// Example: with 20 stored, 15 new and a limit of 10, the target is 10, so
						// 35 - 10 = 25 entries are dropped from the end and 10 remain. The count
						// is the list's own size, as taxi mode may have removed messages.
						for (int i = commander.getMessages().size(); i > target; --i) {
							commander.getMessages().remove(commander.getMessages().size() - 1); // keep only the most recent ones
						}
					} else {
						// Example: with 8 stored, 5 new and a limit of 10, 13 - 10 = 3 of the
						// oldest entries at the end are removed.
						for (int i = commander.getMessages().size(); i > intNbrOfSignals; --i) {
							commander.getMessages().remove(commander.getMessages().size() - 1); // keep only the most recent ones
						}
						
					}
					
					if (wifiIsBackRefresh) {
						Log.d(TAG, getResources().getString(R.string.wifi_con_recovered));
						wifiIsBackRefresh = false;
						// A value of 0 skips the recovery download. A value of -1 from an
						// unreadable setting still goes ahead.
						if (lastTimeStamp != 0) {
							// download the alerts since lastTimeStamp for all devices
							String deviceids = "";

							// This builds a comma-separated list of quoted values, such as 'A',
							// 'B'. The password list below is built the same way and in the same
							// order.
							for (int i = 0; i < devices.size(); i++) {
								if (i == 0) {
									deviceids += "'" + devices.get(i).getDeviceID() + "'";
								} else {
									deviceids += ", '" + devices.get(i).getDeviceID() + "'";
								}
							}
							String devicepass = "";

							for (int i = 0; i < devices.size(); i++) {
								if (i == 0) {
									devicepass += "'" + devices.get(i).getDevicePasswd() + "'";
								} else {
									devicepass += ", '" + devices.get(i).getDevicePasswd() + "'";
								}
							}							
							Downloader<ValidAndroidEvents> xmlDownloader;
							xmlDownloader = new AlarmValidAndroidEventsWithTimestampAlertOnly<ValidAndroidEvents>();
							ArrayList<ValidAndroidEvents> eventList = xmlDownloader
									.getServerData(getBaseContext(), DataType.ANDROIDEVENTS, deviceids, devicepass,
											Integer.toString(lastTimeStamp), Settings.getLanguage(commander));
							for (ValidAndroidEvents vaEvents : eventList) {
								Message message = commander.getCurrentMessage(vaEvents);
									if (message == null) {
										continue;
									}
									message.getId();
									nbrOfAlerts = commander.getNbrOfAlerts();
									if (nbrOfAlerts > 0) {
									// Only alerts older than the current last alert are added, and
									// they go at the end. Alerts that are already newer than it
									// are not added again.
									if (message.getTimestamp() < commander.getAlerts().get(nbrOfAlerts - 1).getTimestamp()) {
										commander.newAlert(message, nbrOfAlerts);
									}
									} else {
										commander.newAlert(message, nbrOfAlerts);
									}
									
							}
						}
					}
					Intent intent = new Intent(NEW_STATUS_INTENT);
					sendBroadcast(intent);
					Log.d(TAG, "Broadcast sent");

		            // In the foreground the taxi activity is closed. Otherwise the user is
		            // notified.
		            if (needToAlert) {
		            	if(isAppOnForeground(getApplicationContext())){
		            		commander.closeTaxiActivity();
		            	} else {
		            		sendNotification();
		            	}
		            }

					Log.d(TAG, "Updater ran");

					if (Settings.getManualMode(getApplicationContext())) { // in manual mode the service only runs once
						runFlag = false;
						stopSelf();
					} else {
						String refresh = Settings.getRefreshTime(getApplicationContext());

						int refreshSecs = Integer.parseInt(refresh);
						// The setting is in seconds. For example, "30" sleeps 30000 ms. An
						// interrupt from onDestroy usually arrives here and ends the loop.
						Thread.sleep(refreshSecs*1000);
					}

				} catch (InterruptedException e) {
					runFlag = false;
					Log.e(TAG, "leállt a frissítés!!!!!");
                    Log.e(TAG, "leállt a frissítés!!!!!");
                    Log.e(TAG, "leállt a frissítés!!!!!");
                    Log.e(TAG, "leállt a frissítés!!!!!");
                    Log.e(TAG, "leállt a frissítés!!!!!");
                    Log.e(TAG, "leállt a frissítés!!!!!");
				}
			}
		}

		private ArrayList<ValidAndroidEvents> downloadEvents(ArrayList<Device> devices) {
			
			Downloader<ValidAndroidEvents> xmlDownloader;
			// If the stored setting does not parse, the value stays -1. Every downloaded alert
			// then counts as unseen.
			lastTimeStamp = -1;

			try {
				String lastTimeStampString = Settings.getLastTimeStamp(getApplicationContext());
				lastTimeStamp = Integer.parseInt(lastTimeStampString);
			} catch (NumberFormatException e) {
				Log.d(TAG, getResources().getString(R.string.last_timestamp_error));
			}
			String nbrOfSignals = Settings.getNumberOfSignals(getApplicationContext());
			String deviceids = "";
			String devicepass = "";

			for (int i = 0; i < devices.size(); i++) {
				if (i == 0) {
					deviceids += "'" + devices.get(i).getDeviceID() + "'";
					devicepass += "'" + devices.get(i).getDevicePasswd() + "'";
				} else {
					deviceids += ",'" + devices.get(i).getDeviceID() + "'";
					devicepass += ",'" + devices.get(i).getDevicePasswd() + "'";
				}
			}
			String cdaid = "0";
			intNbrOfSignals = Integer.parseInt(nbrOfSignals);
			// A full reload happens when nothing is stored yet, when the device list changed, or
			// when the signal limit changed. In every other case the download starts from the last
			// stored timestamp.
			if ((commander.getMessages().size() == 0) || commander.isDevicesChanged() || (intNbrOfSignals != lastNbrOfSignals)) {
				// full reload of the last signals
				totalRefresh = true;
				Log.d(TAG, getResources().getString(R.string.refresh_full));
				if (commander.isDevicesChanged()) {
					commander.setDevicesChanged(false);
				}
			} else {
				Log.d(TAG, getResources().getString(R.string.refresh_from_timestamp));
				cdaid = "" + lastTimeStamp;
			}
			// This is static, so it keeps its value when the service is recreated in the same
			// process. Its initial value is 0.
			lastNbrOfSignals = intNbrOfSignals;
			String limit = "" + intNbrOfSignals;
			Log.d(TAG, "Data retrieved from database");

			// download the events from the server
			xmlDownloader = new AlarmValidAndroidEventsWithLimitBme<ValidAndroidEvents>();
			return	xmlDownloader.getServerData(getBaseContext(), DataType.ANDROIDEVENTS, deviceids, devicepass, limit, cdaid, Settings.getLanguage(commander));
		}
		
		private void removeUnnecessaryMessagesAndAlerts(ArrayList<ValidAndroidEvents> validevents) {
		  ArrayList<Integer> removableTimeStamp = new ArrayList<Integer>();
		  ArrayList<Message> removableMessages = new ArrayList<Message>();

		  for(ValidAndroidEvents event: validevents) {
	        int id = TaxiTransfer.getIdFromEvent(event);
	        
		    if(TaxiTransfer.isTaxiEvent(event.getCda_event()) && !commander.getTaxiTransfers().containsKey(id)){
		      removableTimeStamp.add(Integer.valueOf(event.getCda_id()));
		      commander.deleteAlert(event.getCda_id()); // its message goes, so its alert goes too
		      commander.getTaxiTransfers().remove(id);
		    }
		    
		    // delete the alert of a taxi transfer whose status has changed
		    if(!(event.getCda_event().equals(TaxiTransfer.NEW_TRANSFER_CODE)) && TaxiTransfer.isTaxiEvent(event.getCda_event()) && commander.getTaxiTransfers().get(TaxiTransfer.getIdFromEvent(event)) != null) {
              int idTaxi = TaxiTransfer.getIdFromEvent(event);
              commander.deleteAlert(commander.getTaxiTransfers().get(idTaxi).getTimeStamp()); 
		    }

          // Because the operator is a plain &, the right side is always evaluated. Once this
          // becomes false, it stays false for the rest of the loop.
          needToAlert = !commander.getAlerts().isEmpty() & needToAlert; // alert only while there are alerts left
		  }
		  
		  for (Message msg : commander.getMessages()) {
		    if(removableTimeStamp.contains(msg.getTimestamp())) {
		      removableMessages.add(msg);
		    }
		  }
		  
          commander.getMessages().removeAll(removableMessages);
          
          for(int i = commander.getMessages().size() - 1; i >= 0; i--) {
            if(TaxiTransfer.isTaxiEvent(commander.getMessages().get(i).getEventCode())) {
              int id = TaxiTransfer.getIdFromMessage(commander.getMessages().get(i));
              commander.getTaxiTransfers().get(id).setStatus(commander.getMessages().get(i).getEventCode());
              commander.getTaxiTransfers().get(id).setReasonMsg(commander.getMessages().get(i).getEventCode(), commander.getMessages().get(i).getTextMessage());
            }
          }

		}
	}
}
