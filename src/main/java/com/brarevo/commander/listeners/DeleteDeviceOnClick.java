/*
 * Deletes the device currently selected in a spinner after the user confirms it in a yes/no
 * dialog. A click reads the spinner position and builds the confirmation text from the matching
 * entry in the application's device list. Only the Yes button removes the device and notifies the
 * spinner's adapter. If the visible activity (the current tab of a TabActivity, or the activity
 * itself) is a QueryEventsActivity, Yes also has it reload its devices.
 */
package com.brarevo.commander.listeners;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.brarevo.commander.CommanderApplication;
import com.brarevo.commander.Device;
import com.brarevo.commander.QueryEventsActivity;
import com.brarevo.commander.R;

public class DeleteDeviceOnClick implements View.OnClickListener {

  /**
   * Position taken at the latest click; the Yes callback reads this field later, so it is the
   * index that gets deleted.
   */
  private int selectedIndex = -1;
  private CommanderApplication commander;
  private Activity activity;
  private ArrayAdapter<Device> adapter;
  private Spinner spinner;
  
  public DeleteDeviceOnClick (Activity activity, Spinner spinner) {
    this.activity = activity;
    this.spinner = spinner;
    // Assumes the spinner already has an ArrayAdapter of Device set, and that spinner positions
    // line up with indexes into the application's device list.
    adapter = (ArrayAdapter<Device>) spinner.getAdapter();
    this.commander = (CommanderApplication) activity.getApplication();
  }
  
  @Override
  public void onClick(View v) {
    
    selectedIndex = spinner.getSelectedItemPosition();
    // -1 is the spinner's value for no selection, and then no dialog appears.
    if ( selectedIndex != -1) {
      
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      builder.setMessage( activity.getResources().getString(R.string.delete_confirmation)+": "+commander.getDevices().get(selectedIndex).toString())
        .setCancelable(false)
        .setTitle(activity.getResources().getString(R.string.delete_device))
        .setPositiveButton(activity.getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int id) {
                 commander.deleteDevice(selectedIndex);
                 adapter.notifyDataSetChanged();
                 Activity currentActivity;
                 // Inside a TabActivity the child activity currently shown is the one to refresh,
                 // not the tab host itself.
                 if ( activity instanceof TabActivity) currentActivity = ((TabActivity)activity).getCurrentActivity();
                 else currentActivity = activity;
                 if ( currentActivity instanceof QueryEventsActivity) ((QueryEventsActivity) currentActivity).refreshDevices();
          }
        })
        .setNegativeButton(activity.getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                 dialog.cancel();
            }
        });
      
      AlertDialog alert = builder.create();
      alert.show();
    }
  }

}
