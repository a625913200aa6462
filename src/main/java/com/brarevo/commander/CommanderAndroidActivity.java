/*
 * Hosts the app's four tabs (main, event query, map, chart) and keeps a short back-navigation
 * history of tab indices. Each tab change pushes the previous index onto tabStack, and
 * onBackPressed pops it with needsToAdd cleared so that its own tab switch is not pushed again.
 * Creation also applies the stored language, prompts for devices when none exist, checks stored
 * devices when a connection is recorded, offers to replace a numeric map server address and
 * reports an app view to analytics. Pausing stops UpdaterService unless background updates are
 * enabled, and resuming asks the application to start it.
 */
package com.brarevo.commander;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TabHost;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;

import java.util.ArrayList;
import java.util.Locale;

public class CommanderAndroidActivity extends TabActivity {
    private TabHost tabHost;
    /**
     * Index of the currently shown tab, matching the order tabs are added in onCreate: 0 main, 1
     * event query, 2 map, 3 chart.
     */
    public Integer lastTabId;
    /**
     * When false, the next tab change skips the push; the listener sets it back to true after
     * every change.
     */
    public boolean needsToAdd = true;
    /**
     * Stack of previously shown tab indices, newest last.
     */
    public ArrayList<Integer> tabStack;
    private CommanderApplication commander;
    @SuppressWarnings("FieldCanBeLocal")
    static final String TAG = "CommanderAndroidActivity";


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        commander = (CommanderApplication) getApplication();
        String def = Locale.getDefault().getLanguage();
        String set = Settings.getLanguage(this);
        // The language is only changed when the device locale's language differs from the stored
        // one.
        if (!def.equals(set))
            commander.changeLanguageFromSettings(false, this);
        setContentView(R.layout.commander_android);

        // Variables
        Intent intent;
        Resources res = getResources();
        tabHost = getTabHost();
        TabHost.TabSpec spec;
        tabStack = new ArrayList<>();
        lastTabId = 0;

        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                if (tabId != null) {
                    if (tabId.startsWith("mainactivity")) {
                        if (tabStack != null) {
                            if (needsToAdd) {
                                // A push removes the oldest entry when more than five are held, so
                                // the stack tops out at six: size 6 drops to 5, then grows back to
                                // 6.
                                if (tabStack.size() > 5)
                                    tabStack.remove(0);
                                tabStack.add(lastTabId);
                                lastTabId = 0;
                            }
                        }
                    } else if (tabId.startsWith("queryevents")) {
                        if (tabStack != null) {
                            if (needsToAdd) {
                                if (tabStack.size() > 5)
                                    tabStack.remove(0);
                                tabStack.add(lastTabId);
                                lastTabId = 1;
                            }
                        }
                    } else if (tabId.startsWith("map")) {
                        if (tabStack != null) {
                            if (needsToAdd) {
                                if (tabStack.size() > 5)
                                    tabStack.remove(0);
                                tabStack.add(lastTabId);
                                lastTabId = 2;
                            }
                        }
                    } else {
                        // Any other tab ID, here only chart, maps to index 3.
                        if (tabStack != null) {
                            if (needsToAdd) {
                                if (tabStack.size() > 5)
                                    tabStack.remove(0);
                                tabStack.add(lastTabId);
                                lastTabId = 3;
                            }
                        }
                    }
                    needsToAdd = true;
                }
            }
        });

        // Tab for Main
        intent = new Intent().setClass(this, MainActivity.class);
        // Tabs must be added in this order, because indices from lastTabId and tabStack are passed
        // straight to setCurrentTab.
        spec = tabHost
                .newTabSpec("mainactivity")
                .setIndicator(getResources().getString(R.string.main_tab),
						res.getDrawable(R.drawable.ic_tab_main)).setContent(intent);
        tabHost.addTab(spec);

        // Tab for Event query
        intent = new Intent().setClass(this, QueryEventsActivity.class);
        spec = tabHost
                .newTabSpec("queryevents")
                .setIndicator(getResources().getString(R.string.event_tab),
                        res.getDrawable(R.drawable.ic_tab_eventquery))
                .setContent(intent);
        tabHost.addTab(spec);

        // Tab for map
        intent = new Intent().setClass(this, ShowOnMapActivity.class);
        spec = tabHost.newTabSpec("map")
                .setIndicator(getResources().getString(R.string.map_tab),
                        res.getDrawable(R.drawable.ic_tab_map))
                .setContent(intent);
        tabHost.addTab(spec);

        // Tab for chart
        intent = new Intent().setClass(this, GraphActivity.class);
        spec = tabHost.newTabSpec("chart")
                .setIndicator(getResources().getString(R.string.chart_tab),
                        res.getDrawable(R.drawable.ic_tab_graph))
                .setContent(intent);
        tabHost.addTab(spec);

        tabHost.setCurrentTab(0);


        ArrayList<Device> devices = commander.getDevices();

        // With no devices stored, the device dialog is opened at once.
        if (devices.size() == 0) {
            ActivityServices.showDeviceOptions(this);
        }
        // Devices are only checked when Settings records an available connection, with one
        // isDeviceValid call per device.
        if (Settings.getInternetConnectionAvailable(getApplicationContext()))
            for (Device d : devices) {
                DatabaseServices.isDeviceValid(d.getDeviceID(), d.getDevicePasswd(), this);
            }


        Settings.setLanguage(getApplicationContext());

        // Matches four groups of digits joined by dots; String.matches requires the whole address
        // to match, so any letters, a port or a path make it fail.
        String pattern = "(\\d+\\.){3}\\d+";
        if (Settings.getMapserverAddress(this).matches(pattern)) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
            // Setting Dialog Title
            alertDialogBuilder.setTitle(getResources().getString(R.string.mapserver)).
                    setMessage(getResources().getString(R.string.mapserver_use_domain, getResources().getString(R.string.def_map_address))).
                    setPositiveButton(getResources().getString(R.string.accept), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            // Accepting replaces the stored address with the def_map_address
                            // string; cancel leaves it unchanged.
                            Settings.setMapserverAddress(CommanderAndroidActivity.this, getResources().getString(R.string.def_map_address));
                        }
                    }).
                    setNeutralButton(getResources().getString(R.string.cancel), null);

            alertDialogBuilder.create().show();
        }

        EasyTracker easyTracker = EasyTracker.getInstance(this);
        // Custom dimension 1 carries the server short name and is set before the app view hit is
        // sent, so that hit includes it.
        easyTracker.set(Fields.customDimension(1), Settings.getServerShortName(this));
        easyTracker.send(MapBuilder.createAppView().build());
    }

    /*
    When the options menu is opened, create menu items for your options.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return ActivityServices.createMenu(menu, this);
    }

    /*
    Called whenever an item in the options menu is selected.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.settings_option_item:
                // Launches the OptionsActivity intent that createMenu attached; the result comes
                // back in onActivityResult.
                startActivityForResult(item.getIntent(), 0);
                break;
            case R.id.devices_option_item:
                // In taxi mode the device dialog is not offered.
                if (!commander.isTaxiMode()) {
                    ActivityServices.showDeviceOptions(this);
                }
                break;
        }
        return true;
    }

    public void switchTab(int tab) {
        // set the tab as per the tab passed
        TabHost tabHost = getTabHost();
        tabHost.setCurrentTab(tab);
    }

    @Override
    protected void onPause() {
        super.onPause();
        commander.setApplicationActive(false);
        // With background updates enabled the service keeps running; otherwise it is stopped and
        // the application-active flag cleared.
        boolean runInBackground = Settings.getBackgroundUpdateFlag(getApplicationContext());
        if (runInBackground) {
            // Service Started so we don't do anything
        } else {
            Log.d(TAG, getResources().getString(R.string.exit_and_stop));
            getApplicationContext().stopService(
                    new Intent(getApplicationContext(), UpdaterService.class));
            Settings.setApplicationActiveFlag(getApplicationContext(), false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Delegates to the application each time the activity resumes, the counterpart of stopping
        // UpdaterService in onPause.
        commander.startService();
    }

    @Override
    public void onBackPressed() {
        if (tabStack != null) {
            if (tabStack.size() != 0) {
                // needsToAdd is cleared before switching so the tab change this causes is not
                // pushed back; example: stack [0,2] with tab 1 shown moves to tab 2 and leaves
                // [0].
                this.needsToAdd = false;
                Integer newTabId = tabStack.get(tabStack.size() - 1);
                lastTabId = newTabId;
                setTabRemote(newTabId);
                tabStack.remove(tabStack.size() - 1);
            } else {
                // With no history left, back closes the activity.
                finish();
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The request code is ignored; a lang extra reapplies the language with true, and
        // otherwise a close extra ends this activity and opens StartActivity.
        if (data != null && data.getBooleanExtra("lang", false)) {
            commander.changeLanguageFromSettings(true, this);
        } else if (data != null && data.getBooleanExtra("close", false)) {
            finish();
            Intent intent = new Intent(this, StartActivity.class);
            startActivity(intent);
        }


    }

    /**
     * Same as switchTab but uses the cached tabHost field.
     */
    public void setTabRemote(int index) {
        tabHost.setCurrentTab(index);
    }


}
