/*
 * Handles a tap on an event list row. It clears that event's alert by its timestamp, then shows a
 * read-only dialog with the event's name, arrival, description and address. An OK button always
 * closes it. A Graph button appears only when the message carries graph data, and a Map button
 * only when both coordinates are non-zero; each switches the parent CommanderAndroidActivity to
 * another tab.
 */
package com.brarevo.commander.listeners;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import com.brarevo.commander.CommanderAndroidActivity;
import com.brarevo.commander.CommanderApplication;
import com.brarevo.commander.MainActivity;
import com.brarevo.commander.Message;
import com.brarevo.commander.R;

public class EventOnClick implements AdapterView.OnItemClickListener {

  private static final String TAG = "EventOnClick";
  
  private MainActivity activity;
  private CommanderApplication commander;
  
  public EventOnClick(MainActivity activity) {
    this.activity = activity;
    this.commander = (CommanderApplication)activity.getApplication(); 
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
      // The row position is used directly as an index into the application's message list, so that
      // list must be in the same order as the rows.
      Message current = commander.getMessages().get(position);
      
      final int timeStamp = current.getTimestamp();
      
      // refreshAlertStatus runs only when deleteAlert reports true.
      if(commander.deleteAlert(timeStamp)){
        activity.refreshAlertStatus();
      }
      
      AlertDialog.Builder alt_bld = new AlertDialog.Builder(activity);
      
      // CREATE EVENT INFO
      
      String message = 
          current.getName() +
          "\n" +
          current.getStringArrival() +
          "\n" +
          current.getDescription() +
          "\n" +
          current.getAddress();                

      alt_bld.setMessage(message);
      alt_bld.setCancelable(false);
      
      alt_bld.setNegativeButton(activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() { 
          public void onClick(DialogInterface dialog, int id) { 
          dialog.cancel();
          } 
      });              

      if (current.hasGraphData()) {
          alt_bld.setNeutralButton(activity.getResources().getString(R.string.graph), new DialogInterface.OnClickListener() { 
          public void onClick(DialogInterface dialog, int id) { 
              // The cast needs MainActivity to be hosted inside a CommanderAndroidActivity; Graph
              // opens tab 3 and Map opens tab 2.
              CommanderAndroidActivity father = ((CommanderAndroidActivity)activity.getParent());
              father.switchTab(3);
          } 
          });
      }

      // A value of exactly 0.0 in either coordinate counts as no location, so such events get no
      // Map button.
      if (current.getCurrentLatitude()!=0.0 && current.getCurrentLongitude()!=0.0) {
          alt_bld.setPositiveButton(activity.getResources().getString(R.string.map), new DialogInterface.OnClickListener() { 
          public void onClick(DialogInterface dialog, int id) {
              CommanderAndroidActivity father = ((CommanderAndroidActivity)activity.getParent());
              father.switchTab(2);
          } 
          });  
      }
      
      AlertDialog alert = alt_bld.create();
      // The title is set on the built dialog, after create(), not through the builder.
      alert.setTitle("Commander Android");
      alert.show();                    
  }
 
}
