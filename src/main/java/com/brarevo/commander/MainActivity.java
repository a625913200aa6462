/*
 * Main screen that lists the application's messages and shows alert, refresh and, in taxi mode,
 * taxi state. While resumed it listens for the updater service's status broadcast: each broadcast
 * refreshes the list, the alert panel and the taxi state, and hides the loading logo. It also
 * copies the message list for the graph and map screens. Outside taxi mode the screen runs inside
 * a parent activity and hands back presses and alert display to it. In taxi mode it starts the
 * updater on resume and may stop it on pause. A manual mode setting switches between periodic and
 * button-driven updates.
 */
package com.brarevo.commander;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.brarevo.commander.dataobjects.TaxiTransfer;
import com.brarevo.commander.listeners.EventOnClick;
import com.brarevo.commander.listeners.EventOnClickTaxi;
import com.brarevo.commander.listeners.TaxiStateBtnListener;

import java.util.ArrayList;
import java.util.Locale;

public class MainActivity extends Activity {

	// fields
	static final String TAG = "MainActivity";
	/**
	 * Backed by the application's message list; every change to that list is followed by
	 * notifyDataSetChanged.
	 */
	public MessageAdapter messageAdapter;
	private IntentFilter filter;
	private ImageView brarevoLogo;
	private ImageButton btnShowAlerts;
	private ImageButton btnStopPeriodicRefresh;
	private ImageButton btnManualRefresh;
	private ProgressBar progressBarLoading;
	private CommanderApplication commander;
	private TextView txtAlertNbr;
	/**
	 * Registered only between onResume and onPause, so broadcasts that arrive while paused do not
	 * reach this screen.
	 */
	private MainActivityReceiver receiver;
	private LinearLayout linLayoutAlerts;
	private ListView listViewMessages;
	private ErrorReporter errorReporter;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		commander = ((CommanderApplication) getApplication());

		// Reapplies the chosen language before setContentView, so the layout inflates with strings
		// in that language.
		if (!Locale.getDefault().getLanguage()
				.equals(Settings.getLanguage(this)))
			commander.changeLanguageFromSettings(false, this);

		// setup activity
		setContentView(R.layout.main_activity);

		// setup intent stuff
		filter = new IntentFilter(UpdaterService.NEW_STATUS_INTENT);
		receiver = new MainActivityReceiver();

		txtAlertNbr = (TextView) findViewById(R.id.txtAlertNbr);

		// With readAgain false, preference defaults are written only the first time, so later runs
		// keep what the user changed.
		PreferenceManager.setDefaultValues(this, R.xml.prefs, false);

		linLayoutAlerts = (LinearLayout) findViewById(R.id.linLayoutAlerts);

		// link the specialized adapter and set on the list
		listViewMessages = (ListView) findViewById(R.id.listViewMessages);

		messageAdapter = new MessageAdapter(this, R.layout.message_row,
				commander.getMessages());

		listViewMessages.setAdapter(messageAdapter);

		// try to find the logo
		brarevoLogo = (ImageView) findViewById(R.id.brarevo_logo);

		// try to find the spinner
		progressBarLoading = (ProgressBar) findViewById(R.id.progressBar);

		btnShowAlerts = (ImageButton) findViewById(R.id.btnShowAlerts);
		btnStopPeriodicRefresh = (ImageButton) findViewById(R.id.btnStopPeriodicRefresh);
		btnManualRefresh = (ImageButton) findViewById(R.id.btnManualRefresh);
		// Stays disabled until onResume finds manual mode switched on.
		btnManualRefresh.setEnabled(false);

		// When messages are already loaded, the list is shown right away instead of the logo.
		if (commander.getMessages().size() != 0) {

			messageAdapter.notifyDataSetChanged();

			brarevoLogo.setVisibility(View.GONE);
		}

		// The two modes use different click handlers for list items.
		if (!commander.isTaxiMode()) {
			listViewMessages.setOnItemClickListener(new EventOnClick(this));
		} else {
			listViewMessages
					.setOnItemClickListener(new EventOnClickTaxi(this));
		}

		errorReporter = ErrorReporter.getInstance();
		errorReporter.Init(this);

		// After an earlier crash, asks the user whether to send the stored error report; "no"
		// deletes the logs.
		if (errorReporter.IsThereAnyErrorFile()) {
			new AlertDialog.Builder(this)
					.setTitle(getResources().getString(R.string.error_msg_prompt))
					.setMessage(
							getResources().getString(
									R.string.app_crashed_previously)
									+ " "
									+ getResources().getString(R.string.error_msg_confirm))
					.setPositiveButton(getResources().getString(R.string.yes),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									errorReporter.CheckErrorAndSendMail(MainActivity.this);
								}
							})
					.setNegativeButton(getResources().getString(R.string.no),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									errorReporter.clearLogs();
									dialog.dismiss();
								}
							}).show();
		}

		if (commander.isTaxiMode()) {
			final Button taxiStateBtn = (Button) findViewById(R.id.taxi_state_btn);
			taxiStateBtn.setOnClickListener(new TaxiStateBtnListener(this));

			final EasyTracker easyTracker = EasyTracker.getInstance(this);

			// Set a custom dimension.
			easyTracker.set(Fields.customDimension(1),
					Settings.getServerShortName(this));

			// Send a screen view.
			easyTracker.send(MapBuilder.createAppView().build());
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);

	}

	protected void onPause() {
		super.onPause();
		// Pairs with registerReceiver in onResume.
		unregisterReceiver(receiver);

		if (commander.isTaxiMode()) {
			commander.setApplicationActive(false);

			boolean runInBackground = Settings
					.getBackgroundUpdateFlag(getApplicationContext());

			// Without background updates, leaving the taxi screen stops the updater service and
			// clears the active flag; outside taxi mode the service is not touched here.
			if (!runInBackground) {
				Log.d("MainActivity", getResources()
						.getString(R.string.exit_and_stop));
				getApplicationContext().stopService(
						new Intent(getApplicationContext(),
								UpdaterService.class));
				Settings.setApplicationActiveFlag(getApplicationContext(),
						false);
			}

		}

	}

	protected void onResume() {
		super.onResume();
		if (commander.isTaxiMode()) {
			// In taxi mode the updater is started on every resume, so a pause that stopped it is
			// undone on return.
			commander.startService();
		}
		registerReceiver(receiver, filter);
		// Also runs after the first step of onResume, so alerts that arrived while paused are
		// shown.
		refreshAlertStatus();
		int size = commander.getMessages().size();

		boolean manualMode = Settings.getManualMode(getApplicationContext());

		// No messages yet in automatic mode means the first update is still pending, so the logo
		// and spinner show; in manual mode nothing loads on its own, so they stay hidden.
		if (size == 0 && !manualMode) {
			if (brarevoLogo.getVisibility() == View.GONE) {
				brarevoLogo.setVisibility(View.VISIBLE);
			}

			if (progressBarLoading.getVisibility() == View.GONE) {
				progressBarLoading.setVisibility(View.VISIBLE);
			}

		} else {
			if (brarevoLogo.getVisibility() == View.VISIBLE) {
				brarevoLogo.setVisibility(View.GONE);
			}

			if (progressBarLoading.getVisibility() == View.VISIBLE) {
				progressBarLoading.setVisibility(View.GONE);
			}

			messageAdapter.notifyDataSetChanged();
		}

		refreshMessagesToGraphOrMap();

		// The refresh button icon and the manual refresh button follow the stored mode each time
		// the screen resumes.
		if (Settings.getManualMode(getApplicationContext())) {
			btnStopPeriodicRefresh.setImageResource(R.drawable.tbx01);
			btnManualRefresh.setEnabled(true);
		} else {
			btnStopPeriodicRefresh.setImageResource(R.drawable.tb0100);
			btnManualRefresh.setEnabled(false);
		}

		if (commander.isTaxiMode()) {
			View taxiView = findViewById(R.id.taxi_view);
			// Restores the taxi device from settings when none is known; the taxi panel is shown
			// only when exactly one device is held.
			if (commander.getDevices().size() == 0) {
				commander.setTaxiDevice(Settings.getTaxiDevice(this));
			}
			Log.d("##############MainActivity",
					"taxi device: " + commander.getDevices().size());
			if (commander.getDevices().size() == 1) {

				taxiView.setVisibility(View.VISIBLE);
				refreshTaxiState();
			} else {
				taxiView.setVisibility(View.GONE);
			}
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	/**
	 * Any result whose data carries "close" = true ends this screen and opens StartActivity;
	 * results without data are ignored.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			boolean close = data.getBooleanExtra("close", false);
			if (close) {
				finish();

				Intent intent = new Intent(this, StartActivity.class);
				startActivity(intent);
			}
		}
	}

	/**
	 * Colours the alert bar and enables the alerts button only when there are alerts; in taxi mode
	 * the button is clicked at once, which runs its click handler without user input.
	 */
	public void refreshAlertStatus() {
		int numberOfAlerts = commander.getNbrOfAlerts();

		if (numberOfAlerts == 0) {
			linLayoutAlerts.setBackgroundResource(R.color.NoAlertColor);
			btnShowAlerts.setEnabled(false);

		} else {
			linLayoutAlerts.setBackgroundResource(R.color.AlertColor);
			btnShowAlerts.setEnabled(true);

			if (commander.isTaxiMode())
				btnShowAlerts.performClick();
		}
		txtAlertNbr.setText(Integer.toString(commander.getNbrOfAlerts()));
	}

	@Override
	public void onBackPressed() {
		// Outside taxi mode the screen is hosted by a parent, which handles back; in taxi mode it
		// simply closes.
		if (!commander.isTaxiMode()) {
			getParent().onBackPressed();
		} else {
			finish();
		}
	}

	/**
	 * Outside taxi mode the parent switches to tab 1 to show alerts. In taxi mode the first alert
	 * is opened as if its list row were tapped, with a notification sound for taxi events unless
	 * the screen was opened with the "notification" extra.
	 */
	public void showAlerts(View v) {
		if (!commander.isTaxiMode()) {
			commander.setShowAlerts(true);

			CommanderAndroidActivity parentActivity = (CommanderAndroidActivity) this
					.getParent();

			parentActivity.switchTab(1);

		} else {
			ArrayList<Message> alertMessages = commander.getAlerts();
			if (!alertMessages.isEmpty()) {
				Message msg = alertMessages.get(0);
				if (TaxiTransfer.isTaxiEvent(msg.getEventCode())) {

					if (!this.getIntent().getBooleanExtra("notification", false)) {
						Uri notification = RingtoneManager
								.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

						Ringtone r = RingtoneManager.getRingtone(
								getApplicationContext(), notification);
						r.play();
					}

				}

				// The row index is taken before any alerts are removed.
				int index = commander.getMessages().indexOf(msg);
				String id = msg.getId();
				// Removes every alert with the first alert's id from the list returned by
				// getAlerts, walking backwards so removals do not shift unvisited items: [A(7),
				// B(3), C(7)] leaves [B(3)].
				for (int i = alertMessages.size() - 1; i >= 0; i--) {
					if (alertMessages.get(i).getId().equals(id)) {
						alertMessages.remove(i);
					}
				}

				listViewMessages.performItemClick(listViewMessages, index,
						listViewMessages.getItemIdAtPosition(index));
			}
		}
	}

	public void manualRefresh(View v) {
		boolean hasInternet = Settings
				.getInternetConnectionAvailable(getApplicationContext());

		boolean onlyWifiMode = Settings.getOnlyWIFI(getApplicationContext());

		boolean wifiAvailable = Settings
				.getWifiAvailable(getApplicationContext());

		// Starts an update only with a connection, and, when Wi-Fi-only is set, only with Wi-Fi;
		// otherwise nothing happens and no toast is shown.
		if (hasInternet && (wifiAvailable || !onlyWifiMode)) {
			Log.d("MainActivity", "starting UpdaterService");
			getApplicationContext().startService(
					new Intent(getApplicationContext(), UpdaterService.class));

			Toast.makeText(
					getApplicationContext(),
					getResources().getString(R.string.update_pending),
					Toast.LENGTH_SHORT).show();
		}
	}

	public void stopPeriodicRefreshes(View v) {
		boolean current = Settings.getManualMode(getApplicationContext());

		// Entering manual mode needs confirmation and stops a running updater; leaving it needs
		// none and restarts the updater if it is not running and the same connection rules as
		// manualRefresh allow it.
		if (!current) {
			new AlertDialog.Builder(this)
					.setTitle(getResources().getString(R.string.manual_mode))
					.setMessage(
							getResources().getString(
									R.string.manual_mode_prompt))
					.setPositiveButton(getResources().getString(R.string.yes),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									btnStopPeriodicRefresh
											.setImageResource(R.drawable.tbx01);
									btnManualRefresh.setEnabled(true);

									Settings.setManualMode(
											getApplicationContext(), true);

									if (commander.isServiceRunning()) {

										getApplicationContext()
												.stopService(
														new Intent(
																getApplicationContext(),
																UpdaterService.class));

									}

								}
							})
					.setNegativeButton(getResources().getString(R.string.no),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}).show();
		} else {
			btnStopPeriodicRefresh.setImageResource(R.drawable.tb0100);
			btnManualRefresh.setEnabled(false);

			Settings.setManualMode(getApplicationContext(), false);

			boolean onlyWifiMode = Settings
					.getOnlyWIFI(getApplicationContext());

			boolean wifiAvailable = Settings
					.getWifiAvailable(getApplicationContext());

			boolean hasInternet = Settings
					.getInternetConnectionAvailable(getApplicationContext());

			if (!commander.isServiceRunning() && hasInternet
					&& (wifiAvailable || !onlyWifiMode)) {
				Log.d("MainActivity", "starting UpdaterService");
				getApplicationContext().startService(
						new Intent(getApplicationContext(), UpdaterService.class));
			}
		}
	}


	// Deliberately throws an ArrayIndexOutOfBoundsException
	public void testHandler() {
		int[] tt = new int[1];
		tt[3] = 6;
	}

	public void refreshMessagesToGraphOrMap() {
		// Hands over a new list holding the same Message objects, so later changes to the message
		// list itself do not alter what the graph or map reads.
		ArrayList<Message> messagesToShowOnMap = new ArrayList<Message>(
				commander.getMessages());
		commander.setMessagesToGraphOrMap(messagesToShowOnMap);
		messageAdapter.notifyDataSetChanged();

	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// In taxi mode the menu key opens the options screen for a result and consumes the key;
		// any "close" result is handled in onActivityResult.
		if (keyCode == KeyEvent.KEYCODE_MENU && commander.isTaxiMode()) {
			Intent prefsIntent = new Intent(getApplicationContext(),
					OptionsActivity.class);
			startActivityForResult(prefsIntent, 0);	
	        result = true;
	    } else {
	        result = super.onKeyDown(keyCode, event);
	    }
	    return result;
	}

	public MessageAdapter getMessageAdapter() {
		return messageAdapter;
	}

	class MainActivityReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			messageAdapter.notifyDataSetChanged();

			if (commander.isTaxiMode())
				refreshTaxiState();

			refreshAlertStatus();

			if (brarevoLogo.getVisibility() == View.VISIBLE) {

				brarevoLogo.setVisibility(View.GONE);
			}

			if (progressBarLoading.getVisibility() == View.VISIBLE) {

				progressBarLoading.setVisibility(View.GONE);
			}

			refreshMessagesToGraphOrMap();

			Log.d(TAG, "Broadcast recieved.");

		}

	}
	
	/**
	 * Vacant shows green with a button to switch to occupied; occupied shows the alert colour with
	 * a button to ask for a transfer.
	 */
	public void refreshTaxiState(){
		if (commander.isTaxiVacant()) {
			((Button) findViewById(R.id.taxi_state_btn))
					.setText(R.string.change_occupied);
			((TextView) findViewById(R.id.taxi_state))
					.setText(R.string.taxi_vacant);
			findViewById(R.id.taxi_view).setBackgroundColor(
					getResources().getColor(R.color.Green));

		} else {
			((Button) findViewById(R.id.taxi_state_btn))
					.setText(R.string.ask_transfer);
			((TextView) findViewById(R.id.taxi_state))
					.setText(R.string.taxi_occupied);

			findViewById(R.id.taxi_view).setBackgroundColor(
					getResources().getColor(R.color.AlertColor));

		}

	}

}
