/*
 * Toggles the taxi between vacant and occupied when a button is clicked. A vacant taxi sends the
 * occupied event code and is marked occupied. Otherwise an ask-transfer code is sent and the taxi
 * is marked vacant. Either way, MainActivity then redraws its taxi state.
 */
package com.brarevo.commander.listeners;

import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.brarevo.commander.CommanderApplication;
import com.brarevo.commander.MainActivity;
import com.brarevo.commander.database.TaxiResponse;
import com.brarevo.commander.dataobjects.TaxiTransfer;

public class TaxiStateBtnListener implements View.OnClickListener {

	private static final String TAG = "TaxiStateBtnListener";

	private CommanderApplication commander;
	private MainActivity activity;

	public TaxiStateBtnListener(MainActivity activity) {
		this.activity = activity;
		commander = (CommanderApplication) activity.getApplication();
	}

	@Override
	public void onClick(View view) {
		// Clicks from views that are not Buttons are ignored.
		if (view instanceof Button) {
			if (commander.isTaxiVacant()) {
				changeToOccupied();
				activity.refreshTaxiState();
			} else {
				askTransfer();
				activity.refreshTaxiState();

			}

		}
	}

	private void askTransfer() {

		TaxiResponse taxiResponse = new TaxiResponse(activity);
		Log.d(TAG, "ask transfer");
		taxiResponse.addEventCode(TaxiTransfer.ASK_TRANSFER_CODE);
		taxiResponse.execute();
		// The local flag is set right after execute() is called, before any server reply is looked
		// at here; changeToOccupied does the same.
		commander.setTaxiVacant(true);

	}

	private void changeToOccupied() {
		TaxiResponse taxiResponse = new TaxiResponse(activity);
		Log.d(TAG, "change to occupied");
		taxiResponse.addEventCode(TaxiTransfer.CHANGE_OCCUPIED_CODE);
		taxiResponse.execute();
		commander.setTaxiVacant(false);

	}

}
