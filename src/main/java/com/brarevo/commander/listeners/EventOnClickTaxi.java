/*
 * Handles a tap on an event row in taxi mode. It clears the notification and the row's alert. For
 * taxi event codes it then opens TaxiTransferActivity; any other event gets a plain information
 * dialog. The message comes from the list's MessageAdapter, and for a taxi event the identifier
 * taken from it is passed to the new activity under the extra named key.
 */
package com.brarevo.commander.listeners;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.brarevo.commander.CommanderApplication;
import com.brarevo.commander.MainActivity;
import com.brarevo.commander.Message;
import com.brarevo.commander.MessageAdapter;
import com.brarevo.commander.R;
import com.brarevo.commander.TaxiTransferActivity;
import com.brarevo.commander.dataobjects.TaxiTransfer;

public class EventOnClickTaxi implements AdapterView.OnItemClickListener {

  private static final String TAG = "EventOnClickTaxi";
  
  private MainActivity activity;
  private CommanderApplication commander;
  
  public EventOnClickTaxi(MainActivity activity) {
    this.activity = activity;
    this.commander = (CommanderApplication)activity.getApplication(); 
  }
  
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
      commander.removeNotification();

      final Message currentMessage = ((MessageAdapter) parent.getAdapter()).getItem(position);
      
      final int timeStamp = currentMessage.getTimestamp();
      
      // Unlike EventOnClick, refreshAlertStatus runs whether or not deleteAlert removed anything.
      commander.deleteAlert(timeStamp);
      activity.refreshAlertStatus();
      
      String eventCode = ((MessageAdapter) parent.getAdapter()).getItem(position).getEventCode();
      
      // isTaxiEvent decides from the event code alone which of the two branches runs.
      if (TaxiTransfer.isTaxiEvent(eventCode)) {

        Intent intent = new Intent().setClass(activity, TaxiTransferActivity.class);
        intent.putExtra("key", TaxiTransfer.getIdFromMessage(currentMessage));
        activity.startActivity(intent);  
      } else {
          //CREATE EVENT DIALOG
          Message current = commander.getMessages().get(position);
          AlertDialog.Builder alt_bld = new AlertDialog.Builder(activity);

          // ADD EVENT INFO
          String message = 
                  current.getName() +
                  "\n" +
                  current.getStringArrival() +
                  "\n" +
                  current.getDescription() +
                  "\n" +
                  current.getAddress();  

          alt_bld.setMessage(message);
          // Not cancelable, so Back does not close it and the OK button is the way out.
          alt_bld.setCancelable(false);

          alt_bld.setNegativeButton(activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
	      @Override
              public void onClick(DialogInterface dialog, int id) {
                      dialog.cancel();
              }
          });

          AlertDialog alert = alt_bld.create();
          alert.setTitle("Commander Android");
          alert.show();
          
      }

  }
      
  
}
