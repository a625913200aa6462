/*
 * Opens the edit_device layout empty to register a new device. On Save it adds the device to the
 * application's device list once its ID and password pass the database check. When no server short
 * name is stored yet, a second dialog asks for one. Confirming it saves the text, and if that
 * switches taxi mode on or off, the listener restarts the application state and relaunches
 * StartActivity. After a successful add, the spinner adapter and any visible QueryEventsActivity
 * are refreshed, as in the edit and delete listeners.
 */
package com.brarevo.commander.listeners;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.brarevo.commander.CommanderApplication;
import com.brarevo.commander.DatabaseServices;
import com.brarevo.commander.Device;
import com.brarevo.commander.QueryEventsActivity;
import com.brarevo.commander.R;
import com.brarevo.commander.Settings;
import com.brarevo.commander.StartActivity;

public class NewDeviceOnClick implements View.OnClickListener {

  private CommanderApplication commander;
  private Activity activity;
  private ArrayAdapter<Device> adapter;

  public NewDeviceOnClick(Activity activity, Spinner spinner) {
    this.activity = activity;
    adapter = (ArrayAdapter<Device>) spinner.getAdapter();
    commander = (CommanderApplication) activity.getApplication();
  }

  @Override
  public void onClick(View v) {

    final Dialog dialog = new Dialog(activity);

    dialog.setContentView(R.layout.edit_device);
    dialog.setTitle(R.string.menu_devices_title);
    dialog.setCancelable(true);

    Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
    btnCancel.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        dialog.cancel();
      }
    });
    Button btnAddNewDevice = (Button) dialog.findViewById(R.id.btnSave);
    btnAddNewDevice.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {

        String deviceName = ((EditText) dialog.findViewById(R.id.editName)).getText().toString();
        String deviceId = ((EditText) dialog.findViewById(R.id.editId)).getText().toString();
        String devicePass = ((EditText) dialog.findViewById(R.id.editPasswd)).getText().toString();

        // A blank or whitespace-only ID is ignored with no message, and the dialog stays open.
        if (!deviceId.trim().equals("")) {
          ((EditText) dialog.findViewById(R.id.editName)).setText(deviceName);
          // Only a failed check shows the invalid toast; a valid device whose name is still blank
          // after the database lookup is not added and gives no message.
          if (DatabaseServices.isDeviceValid(deviceId, devicePass, activity)) {
            if (deviceName.trim().equals("")) {
              deviceName = DatabaseServices.getNameFromDB(deviceId, devicePass, activity);
            }
            if (!deviceName.trim().equals("")) {

              // The name, possibly filled from the database, is stored with the ID and password
              // exactly as typed, untrimmed.
              Device createdDevice = new Device(deviceName, deviceId, devicePass);
              commander.addNewDevice(createdDevice);
              adapter.notifyDataSetChanged();
              Activity currentActivity;
              if (activity instanceof TabActivity) {
                currentActivity = ((TabActivity) activity).getCurrentActivity();
              } else {
                currentActivity = activity;
              }
              if (currentActivity instanceof QueryEventsActivity) {
                ((QueryEventsActivity) currentActivity).refreshDevices();
              }
              dialog.cancel();
            }
          } else {
            Toast.makeText(activity, activity.getResources().getString(R.string.id_or_pass_invalid), Toast.LENGTH_SHORT).show();
          }
        }

      }
    });

    dialog.show();
    // Shown after the device dialog so it opens on top of it; an empty stored server name is the
    // only trigger.
    if (Settings.getServerShortName(activity).length() == 0) {

      EditText edit = new EditText(activity);

      new AlertDialog.Builder(activity).setTitle(R.string.connection_dialog).setView(edit).setPositiveButton(android.R.string.ok, new DialogOnClick(edit)).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
        // Cancel just dismisses, leaving the server name empty, so the prompt returns on the next
        // click.
        @Override
        public void onClick(DialogInterface dialog, int whichButton) {
        }
      }).show();
    }
  }

  /**
   * Stores the typed text as the server short name, and a trailing ";taxi" after trimming selects
   * taxi mode: "name;taxi" turns it on, "name" turns it off.
   */
  private class DialogOnClick implements DialogInterface.OnClickListener {

    private EditText edit;

    public DialogOnClick(EditText edit) {
      this.edit = edit;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
      Settings.setServerShortName(activity, edit.getText().toString());
      // Nothing more happens when the mode is unchanged; only a switch forces the restart.
      if (commander.isTaxiMode() != edit.getText().toString().trim().endsWith(";taxi")) {
        commander.setTaxiMode(edit.getText().toString().trim().endsWith(";taxi"));
        commander.restart();
        // The close extra with RESULT_OK goes back to whatever started this activity before it
        // finishes, and StartActivity is then launched fresh.
        Intent intent = activity.getIntent();
        intent.putExtra("close", true);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();

        Intent startIntent = new Intent().setClass(activity, StartActivity.class);
        activity.startActivity(startIntent);
      }
    }
  }
}
