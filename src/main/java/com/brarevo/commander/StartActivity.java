/*
 * Routes the launch by mode: taxi mode opens MainActivity and anything else opens
 * CommanderAndroidActivity.
 */
package com.brarevo.commander;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class StartActivity extends Activity {
	private CommanderApplication commander;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        
        commander = (CommanderApplication) getApplication();
        if (commander.isTaxiMode()){
        	Intent intent = new Intent().setClass(this, MainActivity.class);
        	// Passes the incoming "notification" flag through, defaulting to false when it is
        	// absent.
        	intent.putExtra("notification", getIntent().getBooleanExtra("notification", false));
        	startActivity(intent);
        } else {
        	Intent intent = new Intent().setClass(this, CommanderAndroidActivity.class);
        	startActivity(intent);
        }
        // Finishing leaves this routing screen out of the back stack.
        this.finish();
    }

}
