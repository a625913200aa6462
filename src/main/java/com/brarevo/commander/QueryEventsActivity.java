/*
 * Lets the user filter events by device, category and time window. It fetches the matching events
 * from the server on a background thread and lists them, and each row opens a detail dialog that
 * can jump to the graph or map tab of the parent activity. onCreate builds the list and the three
 * spinners, and onItemsSelected stores each multi-spinner's boolean selection. query_click turns
 * those selections into comma-separated strings and starts a thread that runs getMessages, which
 * downloads off the UI thread and then, on the UI thread, refills the shared messages list and
 * runs returnRes. onResume can instead fill the list with pending alerts from the application.
 */
package com.brarevo.commander;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.brarevo.commander.database.AlarmValidAndroidCategories;
import com.brarevo.commander.database.AlarmValidAndroidEventsForManualQuery;
import com.brarevo.commander.database.Downloader;
import com.brarevo.commander.dataobjects.DataType;
import com.brarevo.commander.dataobjects.ValidAndroidCategories;
import com.brarevo.commander.dataobjects.ValidAndroidEvents;

import java.util.ArrayList;
import java.util.Locale;

public class QueryEventsActivity extends Activity implements MultiSpinner.MultiSpinnerListener {

	/**
	 * Server category ids kept index-aligned with spinnerArray and with the category spinner's
	 * selection array, so position i in all three refers to the same category.
	 */
	ArrayList<Integer> categoryIds;
	private ProgressDialog progressDialog;
	private ListView listViewQueries;
	/**
	 * Backing list of messageAdapter; it is only cleared and refilled in place and never replaced,
	 * so the adapter keeps seeing the current contents.
	 */
	private ArrayList<Message> messages = null;
	private MultiSpinner category_spinner;
	private MultiSpinner devices_spinner;
	MessageAdapter messageAdapter;
	private CommanderApplication commander;
	/**
	 * Both arrays stay null until the matching spinner reports a selection; query_click treats
	 * null devices as all devices and null categories as no category filter.
	 */
	boolean[] selectedCategories;
	boolean[] selectedDevices;
	private Runnable customQuery;

	private Runnable returnRes;

	ArrayList<String> spinnerArray;
	/**
	 * Number of device names last given to devices_spinner, compared in onResume to detect that
	 * devices were added or removed.
	 */
	private int devicenumber;

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Pending alerts replace whatever query result was shown, and the flag is cleared first so
		// the same alerts are loaded only once.
		if (commander.isShowAlerts()) {
			commander.setShowAlerts(false);
			messages.clear();
			for (Message alert : commander.getAlerts()) {
				messages.add(alert);
			}
			messageAdapter.notifyDataSetChanged();
		}
		// Re-publishes the current list every time the activity resumes, so the graph and map tabs
		// work from what this list shows.
		commander.setMessagesToGraphOrMap(messages);
		refreshDevices();
		if (spinnerArray.size() == 0) { // no categories loaded yet
			refreshCategoriesFromDatabase();
		}

		Log.d("resume", "devicenumber = " + devicenumber
				+ "  commandergetdevicename.size= "
				+ commander.getDeviceNames().size());
		// When the device count changed since the last load, the items are set again and the new
		// count is stored so the next resume compares against it.
		if (devicenumber != commander.getDeviceNames().size()) {
			devices_spinner.setItems(commander.getDeviceNames(), getResources()
					.getString(R.string.all_device), this);

			devicenumber = commander.getDeviceNames().size();
		}

	}

	public void refreshDevices() {

		devices_spinner.setItems(commander.getDeviceNames(), getResources()
				.getString(R.string.all_device), this);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		commander = ((CommanderApplication) getApplication());

		if (!Locale.getDefault().getLanguage()
				.equals(Settings.getLanguage(this))) {
			// Runs before setContentView, so any language change it makes is in place when the
			// layout and resource strings are loaded below.
			commander.changeLanguageFromSettings(false, this);
		}

		setContentView(R.layout.query_events);

		spinnerArray = new ArrayList<String>();

		categoryIds = new ArrayList<Integer>();

		Spinner interval_spinner = (Spinner) findViewById(R.id.spinner_interval);
		ArrayAdapter<CharSequence> adapter_interval = ArrayAdapter
				.createFromResource(this, R.array.interval_array,
						android.R.layout.simple_spinner_item);
		adapter_interval
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// Apply the adapter to the spinner
		interval_spinner.setAdapter(adapter_interval);

		messages = new ArrayList<Message>();
		listViewQueries = (ListView) this.findViewById(R.id.listViewQueries);
		messageAdapter = new MessageAdapter(this, R.layout.message_row, messages);
		listViewQueries.setAdapter(messageAdapter);

		TextView emptyView = (TextView) findViewById(R.id.empty);
		listViewQueries.setEmptyView(emptyView);

		listViewQueries.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				// position indexes messages directly because messages is the adapter's backing
				// list.
				final Message current = messages.get(position);
				int timeStamp = current.getTimestamp();

				// The alert with this timestamp is removed from the application as soon as the row
				// is opened, before the dialog is shown.
				commander.deleteAlert(timeStamp);
				messageAdapter.notifyDataSetChanged();

				AlertDialog.Builder alt_bld = new AlertDialog.Builder(
						QueryEventsActivity.this);

				String message = current.getName() + "\n"
						+ current.getStringArrival() + "\n"
						+ current.getDescription() + "\n"
						+ current.getAddress();
				alt_bld.setMessage(message).setCancelable(false)
						.setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});

				// The graph button is added only for messages that carry graph data; it switches
				// the hosting activity to tab 3.
				if (current.hasGraphData()) {

					alt_bld.setNeutralButton(getResources().getString(R.string.graph), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {

									// getParent() is cast to CommanderAndroidActivity, so this
									// activity must be hosted inside one or the cast throws.
									CommanderAndroidActivity parent = (CommanderAndroidActivity) getParent();
									parent.switchTab(3);
									dialog.cancel();
								}
							});
				}

				// The map button is offered only when both coordinates are non-zero, so a point
				// with either coordinate exactly 0 gets no map button; it switches to tab 2.
				if (current.getCurrentLatitude() != 0
						&& current.getCurrentLongitude() != 0) {

					alt_bld.setPositiveButton(getResources().getString(R.string.map), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									CommanderAndroidActivity parent = (CommanderAndroidActivity) getParent();
									parent.switchTab(2);
								}
							});
				}

				AlertDialog alert = alt_bld.create();
				alert.setTitle("Commander Android");
				alert.show();

			}

			public void onNothingSelected(AdapterView arg0) {
			}

		});

		// Categories must be loaded before category_spinner.setItems so the spinner receives the
		// filled spinnerArray.
		refreshCategoriesFromDatabase();

		category_spinner = (MultiSpinner) findViewById(R.id.spinner_category);
		category_spinner.setItems(spinnerArray,
				getResources().getString(R.string.all_category), this);
		category_spinner.setTitle(getResources().getString(
				R.string.category_prompt));

		devices_spinner = (MultiSpinner) findViewById(R.id.spinner_devices);
		devices_spinner.setItems(commander.getDeviceNames(), getResources()
				.getString(R.string.all_device), this);

		devicenumber = commander.getDeviceNames().size();
		devices_spinner.setTitle(getResources().getString(
				R.string.devices_prompt));

		// Posted from getMessages on the UI thread after the list is refilled; it dismisses the
		// dialog that query_click opened.
		returnRes = new Runnable() {
			@Override
			public void run() {
				progressDialog.dismiss();
				messageAdapter.notifyDataSetChanged();

			}
		};
	}

	@Override
	protected void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	/**
	 * Downloads the categories for the stored language and appends each name and id to
	 * spinnerArray and categoryIds in the same order. Nothing is cleared first, which is why
	 * onResume calls this only while spinnerArray is empty.
	 */
	public void refreshCategoriesFromDatabase() {

		Downloader<ValidAndroidCategories> xmlDownloader = new AlarmValidAndroidCategories<ValidAndroidCategories>();

		ArrayList<ValidAndroidCategories> validcategories = xmlDownloader
				.getServerData(getBaseContext(), DataType.ANDROIDCATEGORIES,
						Settings.getLanguage(this));

		Settings.getLanguage(this);

		for (ValidAndroidCategories vaCategories : validcategories) {
			String catName = vaCategories.getName();
			int identifier = vaCategories.getId();
			categoryIds.add(identifier);

			spinnerArray.add(catName);
		}
	}

	@Override
	public void onItemsSelected(boolean[] selected, MultiSpinner ms) {

		// Both multi-spinners report here; the view id tells which selection array the result
		// belongs to.
		if (R.id.spinner_category == ms.getId()) {
			selectedCategories = selected;
		} else if (R.id.spinner_devices == ms.getId()) {
			selectedDevices = selected;
		}

	}

	/**
	 * Runs on the worker thread started by query_click. The download blocks there, and only the
	 * list update is posted to the UI thread.
	 */
	private void getMessages(String... parameters) {
		Downloader<ValidAndroidEvents> xmlDownloader = new AlarmValidAndroidEventsForManualQuery<ValidAndroidEvents>();

		final ArrayList<ValidAndroidEvents> vaEvents = xmlDownloader.getServerData(
				getBaseContext(), DataType.ANDROIDEVENTS, parameters);
		// The list behind the adapter changes only on the UI thread
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				messages.clear();
				for (ValidAndroidEvents vaEvent : vaEvents) {
					Message currentMessage = commander.getCurrentMessage(vaEvent);
					messages.add(currentMessage);
				}

				commander.setMessagesToGraphOrMap(messages);
				returnRes.run();
			}
		});
	}

	public void query_click(View v) {

		String finalDeviceIds;
		String finalDevicePass;
		String finalTimeInterval;
		String finalCategorieId;

		String deviceIds = "";
		String devicePass = "";
		String timeInterval = "";
		String categorieId = "";

		// selectedDevices is indexed by position in getDevices(), so it must follow the same order
		// as the getDeviceNames() list shown in devices_spinner. Example: devices A, B, C with
		// selection {true, false, true} give deviceIds 'A','C'.
		ArrayList<Device> devices = commander.getDevices();

		boolean first = true;

		// If no devices are selected, all of them are queried.
		int size = devices.size();
		for (int i = 0; i < size; i++) {
			if (selectedDevices != null) {
				if (selectedDevices[i]) {
					if (first) {
						deviceIds += "'" + devices.get(i).getDeviceID() + "'";
						first = false;
					} else {
						deviceIds += ",'" + devices.get(i).getDeviceID() + "'";
					}
				}
			} else {
				if (first) {
					deviceIds += "'" + devices.get(i).getDeviceID() + "'";
					first = false;
				} else {
					deviceIds += ",'" + devices.get(i).getDeviceID() + "'";
				}
			}
		}
		// Passwords are built by the same rule over the same indexes, so the i-th quoted password
		// always belongs to the i-th quoted id.
		first = true;
		for (int i = 0; i < size; i++) {
			if (selectedDevices != null) {
				if (selectedDevices[i]) {
					if (first) {
						devicePass += "'" + devices.get(i).getDevicePasswd()
								+ "'";
						first = false;
					} else {
						devicePass += ",'" + devices.get(i).getDevicePasswd()
								+ "'";
					}
				}
			} else {
				if (first) {
					devicePass += "'" + devices.get(i).getDevicePasswd() + "'";
					first = false;
				} else {
					devicePass += ",'" + devices.get(i).getDevicePasswd()
							+ "'";
				}
			}
		}

		Spinner interval_spinner = (Spinner) findViewById(R.id.spinner_interval);
		int selectedIndex = interval_spinner.getSelectedItemPosition();
		// Spinner positions 0 to 3 map to 1 HOUR, 6 HOUR, 12 HOUR and 1 DAY; any other position
		// leaves timeInterval empty.
		switch (selectedIndex) {
		case 0: {
			timeInterval += "1 HOUR";
			break;
		}
		case 1: {
			timeInterval += "6 HOUR";
			break;
		}
		case 2: {
			timeInterval += "12 HOUR";
			break;

		}
		case 3: {
			timeInterval += "1 DAY";
			break;

		}
		default:
			break;
		}

		// Category ids are sent only for a partial selection. When nothing was chosen yet, or when
		// every box is checked, categorieId stays empty. Example: ids {4, 7, 9} with {true, false,
		// true} give 4,9, and all boxes unchecked also leaves the string empty.
		if (selectedCategories != null) {

			size = selectedCategories.length;
			boolean isNotAllSelected = false;

			for (int i = 0; i < size; i++) {

				if (!selectedCategories[i])
					isNotAllSelected = true;
			}

			if (isNotAllSelected) {
				boolean firstCategory = true;
				for (int i = 0; i < size; i++) {
					if (selectedCategories[i]) {

						if (firstCategory) {
							categorieId += Integer.toString(categoryIds.get(i));
							firstCategory = false;
						} else {
							categorieId += ",";
							categorieId += Integer.toString(categoryIds.get(i));
						}

					}
				}
				if (firstCategory)
					categorieId += "";

			}
		}

		finalDeviceIds = deviceIds;
		finalDevicePass = devicePass;
		finalTimeInterval = timeInterval;
		finalCategorieId = categorieId;
		// The runnable captures the final copies, and they reach getMessages in the order: ids,
		// passwords, interval, category ids, language.
		customQuery = new Runnable() {
			@Override
			public void run() {
				getMessages(finalDeviceIds, finalDevicePass,
						finalTimeInterval, finalCategorieId,
						Settings.getLanguage(QueryEventsActivity.this));
			}
		};

		Thread thread = new Thread(null, customQuery, "MagentoBackground");
		thread.start();

		// The dialog is assigned after the thread starts, yet returnRes cannot dismiss it too
		// early: getMessages posts its work to the UI thread, which stays busy in this method
		// until it returns.
		progressDialog = ProgressDialog.show(
				QueryEventsActivity.this,
				getResources().getString(R.string.please_wait),
				getResources().getString(R.string.data_retreival), true);

	}

	@Override
	public void onBackPressed() {
		// Back is forwarded to the parent activity that hosts this screen as a tab.
		getParent().onBackPressed();
	}

}
