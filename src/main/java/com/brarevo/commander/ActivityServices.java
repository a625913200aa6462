/*
 * Builds the shared options menu and the device management dialog that activities reuse through
 * static calls. createMenu reapplies the stored language, inflates the menu and binds the settings
 * item to an intent for OptionsActivity, so the caller only has to launch item.getIntent().
 * showDeviceOptions fills a spinner with the application's device list and hands the activity and
 * that spinner to the edit, delete and new-device listeners, which all work from the same dialog.
 */
package com.brarevo.commander;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.brarevo.commander.listeners.CloseDialogOnClick;
import com.brarevo.commander.listeners.DeleteDeviceOnClick;
import com.brarevo.commander.listeners.EditDeviceOnClick;
import com.brarevo.commander.listeners.NewDeviceOnClick;

public class ActivityServices {

    public static boolean createMenu(Menu menu, Activity activity) {
        CommanderApplication commander = (CommanderApplication) activity.getApplication();
        // Passes false to changeLanguageFromSettings every time the menu is built; the application
        // is cast to CommanderApplication, so any other application class throws
        // ClassCastException here.
        commander.changeLanguageFromSettings(false, activity);
        MenuInflater inflater = activity.getMenuInflater();
        inflater.inflate(R.layout.menu, menu);
        Intent prefsIntent = new Intent(activity.getApplicationContext(), OptionsActivity.class);
        MenuItem preferences = menu.findItem(R.id.settings_option_item);
        // The intent is only stored on the item, not started here; returning true tells Android to
        // show the menu.
        preferences.setIntent(prefsIntent);
        return true;
    }

    public static void showDeviceOptions(Activity activity) {
        CommanderApplication commander = (CommanderApplication) activity.getApplication();
        //Cargamos la panatalla de opciones del cuadro de diálogo.
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.device_settings);
        dialog.setTitle(R.string.menu_devices_title);
        dialog.setCancelable(true);

        // Construir el adaptador y asociarlo al control Spinner.
        ArrayAdapter<Device> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, commander.getDevices());
        Spinner spinner = (Spinner) dialog.findViewById(R.id.spinner);
        TextView emptyTextView = (TextView) dialog.findViewById(R.id.emptyDevices);
        // The empty view replaces the spinner while the adapter holds no devices, as when
        // CommanderAndroidActivity opens this dialog because none exist.
        spinner.setEmptyView(emptyTextView);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        //Configuración del botón OK. Sólo cerrará el cuadro de diálogo.
        Button btnOK = (Button) dialog.findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new CloseDialogOnClick(dialog));

        //Acciones sobre los dispositivos
        //Editar. Se abre otro cuadro de diálogo
        Button btnEdit = (Button) dialog.findViewById(R.id.btnEdit);
        // The edit, delete and new-device listeners each receive the activity and this same
        // spinner instead of a fixed device.
        btnEdit.setOnClickListener(new EditDeviceOnClick(activity, spinner));

        //Borrar.
        Button btnDelete = (Button) dialog.findViewById(R.id.btnDelete);
        btnDelete.setOnClickListener(new DeleteDeviceOnClick(activity, spinner));

        //Añadir nuevo dispositivo. Se abre otro cuadro de diálogo.
        Button btnNewDevice = (Button) dialog.findViewById(R.id.btnNewDevice);
        btnNewDevice.setOnClickListener(new NewDeviceOnClick(activity, spinner));

        //Se muestra el cuadro de diálogo.
        dialog.show();
    }

}
