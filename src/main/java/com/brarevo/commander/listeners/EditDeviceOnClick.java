/*
 * Opens an edit dialog prefilled with the device selected in a spinner, and on Save checks the
 * entered ID and password before writing them back to that device. In taxi mode two extra fields
 * show the stored service provider and API key, and every Save press writes them to Settings.
 * Cancel and the Back key both remove a lone, fully empty device entry in taxi mode and hide the
 * taxi view, so an abandoned placeholder is not kept. After a successful save the spinner adapter
 * and any visible QueryEventsActivity are refreshed.
 */
package com.brarevo.commander.listeners;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.brarevo.commander.CommanderApplication;
import com.brarevo.commander.DatabaseServices;
import com.brarevo.commander.Device;
import com.brarevo.commander.QueryEventsActivity;
import com.brarevo.commander.R;
import com.brarevo.commander.Settings;

public class EditDeviceOnClick implements View.OnClickListener {

  /**
   * Set on each click; the Save callback uses it to choose which device refreshDevice overwrites.
   */
  private int selectedIndex = -1;
  private CommanderApplication commander;
  private Activity activity;
  private ArrayAdapter<Device> adapter;
  private Spinner spinner;
  
  public EditDeviceOnClick (Activity activity, Spinner spinner) {
    this.activity = activity;
    this.spinner = spinner;
    adapter = (ArrayAdapter<Device>) spinner.getAdapter();
    this.commander = (CommanderApplication) activity.getApplication();
  }
  
  @Override
  public void onClick(View v) {
    
    selectedIndex = spinner.getSelectedItemPosition();
    
    // -1 means nothing is selected, so no dialog is opened.
    if ( selectedIndex != -1) {
      final Dialog dialog = new Dialog(activity);

      dialog.setContentView(R.layout.edit_device);
      dialog.setTitle(R.string.device_data);
      dialog.setCancelable(true);

      // The spinner position doubles as the index into the application's device list.
      Device currentDevice = commander.getDevices().get(selectedIndex);
      
      EditText editName = (EditText) dialog.findViewById(R.id.editName);
      editName.setText( currentDevice.getDeviceName() );

      EditText editId = (EditText) dialog.findViewById(R.id.editId);
      editId.setText( currentDevice.getDeviceID() );

      EditText editPass = (EditText) dialog.findViewById(R.id.editPasswd);
      editPass.setText( currentDevice.getDevicePasswd() );
      
      // The provider and key are read from Settings rather than from the selected device, so the
      // same values appear whichever device is edited.
      if ( commander.isTaxiMode() ) {
        /* add taxi extra fields */
        dialog.findViewById(R.id.linlayoutServiceProvider).setVisibility(View.VISIBLE);
        dialog.findViewById(R.id.linlayoutApiKey).setVisibility(View.VISIBLE);

        EditText editServiceProvider = (EditText) dialog.findViewById(R.id.editServiceProvider);
        editServiceProvider.setText( Settings.getServerShortName(activity) );
        
        EditText editApiKey = (EditText) dialog.findViewById(R.id.editApiKey);
        editApiKey.setText( Settings.getApiKey(activity) );
        
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
          
          @Override
          public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
            // Only Back is checked, and the handler returns false below, so the dialog still
            // handles the key and cancels as usual.
            if ( keyCode == KeyEvent.KEYCODE_BACK ) {
              // A single device whose ID, name and password are all empty strings counts as an
              // unfilled placeholder; it is removed, the adapter notified and the taxi view
              // hidden.
              if ( commander.isTaxiMode() && commander.getDevices().size() == 1 &&
                   commander.getDevices().get(0).getDeviceID().equals("") &&
                   commander.getDevices().get(0).getDeviceName().equals("") &&
                   commander.getDevices().get(0).getDevicePasswd().equals("")
                   ) {
                commander.getDevices().remove(0);
                adapter.notifyDataSetChanged();
                activity.findViewById(R.id.taxi_view).setVisibility(View.GONE);
              }
            }
            return false;
          }
        });
      }
      
      Button editCancel = (Button) dialog.findViewById(R.id.btnCancel);
      editCancel.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          // Same placeholder check as the Back key handler, so Cancel and Back leave the same
          // state behind.
          if ( commander.isTaxiMode() && commander.getDevices().size() == 1 &&
              commander.getDevices().get(0).getDeviceID().equals("") &&
              commander.getDevices().get(0).getDeviceName().equals("") &&
              commander.getDevices().get(0).getDevicePasswd().equals("")
              ) {
            commander.getDevices().remove(0);
            adapter.notifyDataSetChanged();
            activity.findViewById(R.id.taxi_view).setVisibility(View.GONE);
          }
          dialog.cancel();
        }
      });
      dialog.show();
      Button editSave = (Button) dialog.findViewById(R.id.btnSave);
      editSave.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            String deviceName = ((EditText) dialog.findViewById(R.id.editName)).getText().toString();
            String deviceId = ((EditText) dialog.findViewById(R.id.editId)).getText().toString();
            String devicePass = ((EditText) dialog.findViewById(R.id.editPasswd)).getText().toString();

            // Provider and key are stored before the device check, so they persist even when the
            // ID or password is then rejected.
            if ( commander.isTaxiMode() ) {
              String serviceProvider = ((EditText) dialog.findViewById(R.id.editServiceProvider)).getText().toString();
              String apiKey = ((EditText) dialog.findViewById(R.id.editApiKey)).getText().toString();

              Settings.setServerShortName(activity, serviceProvider);
              Settings.setApiKey(activity, apiKey);
              
            }              
            
            // If the check fails, this handler does nothing more and the dialog stays open.
            if (DatabaseServices.isDeviceValid(deviceId, devicePass, activity)){
              // A blank name is filled from the database; if that lookup also gives a blank name,
              // nothing is saved and the dialog stays open.
              if (deviceName.trim().equals("")) deviceName = DatabaseServices.getNameFromDB(deviceId, devicePass, activity);
              if (!deviceName.trim().equals("")) {
                
                // Overwrites the entry at the index recorded when the dialog was opened, then the
                // adapter is told so the spinner shows the new name.
                commander.refreshDevice(selectedIndex, deviceName, deviceId, devicePass);
                adapter.notifyDataSetChanged();
                Activity currentActivity;
                // Inside a TabActivity the child activity currently shown is the one that may need
                // its device list reloaded.
                if ( activity instanceof TabActivity) currentActivity = ((TabActivity)activity).getCurrentActivity();
                else currentActivity = activity;
                if ( currentActivity instanceof QueryEventsActivity) {
                  ((QueryEventsActivity)currentActivity).refreshDevices();
                }
                // The taxi view is shown after a successful save in taxi mode.
                if ( commander.isTaxiMode() ) activity.findViewById(R.id.taxi_view).setVisibility(View.VISIBLE);
                dialog.cancel();
                
              }
            }          
        }
      });
      dialog.show();
    }        
  }
}
