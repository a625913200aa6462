/*
 * Stores the activity it is created with, through either an OptionsActivity or a plain Activity
 * constructor.
 */
package com.brarevo.commander;

import android.app.Activity;
import android.widget.EditText;

public class ConnectionSettings {
	
	private Activity context;
	private EditText etShortName;
	
	public ConnectionSettings(OptionsActivity c) {
		context = c;
	}
	
  public ConnectionSettings(Activity context) {
		this.context = context;
	}

public void selectConnection() {
	
  }

  public void newManualDialog()
  {	
  }
  
}
