/*
 * Routes clicks from the transfer screen's buttons by view id. Each answering button first sends
 * an event through respond, then moves the transfer's local state, then refreshes or finishes the
 * activity. The application object is looked up once in the constructor and is used only to mark
 * the taxi vacant after an ask. The navigation buttons hand the transfer's position to a map app
 * through a geo intent.
 */
package com.brarevo.commander.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.brarevo.commander.CommanderApplication;
import com.brarevo.commander.R;
import com.brarevo.commander.TaxiTransferActivity;
import com.brarevo.commander.database.TaxiResponse;
import com.brarevo.commander.dataobjects.TaxiTransfer;

/**
 * One listener for the buttons of TaxiTransferActivity. Each answer goes to the backend with its
 * event code and the transfer id; the transfer's status moves and the screen refreshes or closes.
 */
public class TaxiTransferResponseClick implements View.OnClickListener {

	private TaxiTransfer transfer;
	private TaxiTransferActivity activity;
	private CommanderApplication commander;

	public TaxiTransferResponseClick(TaxiTransfer transfer, TaxiTransferActivity activity) {
		this.transfer = transfer;
		this.activity = activity;
		this.commander = (CommanderApplication) activity.getApplication();
	}

	@Override
	public void onClick(View v) {
		// Ids not listed here are ignored silently, so a new button needs its own case.
		switch (v.getId()) {
		case R.id.accept_button:
			respond(TaxiTransfer.ACCEPTED_TRANSFER_CODE);
			transfer.accept();
			activity.refreshLayout();
			break;
		case R.id.accept_and_navi_button:
			respond(TaxiTransfer.ACCEPTED_TRANSFER_CODE);
			transfer.accept();
			activity.refreshLayout();
			navigate();
			break;
		case R.id.refuse_button:
			respond(TaxiTransfer.REFUSED_TRANSFER_CODE);
			transfer.refuse();
			activity.finish();
			break;
		case R.id.navi_button:
			navigate();
			break;
		case R.id.restore_button:
			// an accepted transfer that is refused goes back to the dispatcher
			respond(TaxiTransfer.REFUSED_TRANSFER_CODE);
			transfer.restore();
			activity.refreshLayout();
			break;
		case R.id.completed_button:
			respond(TaxiTransfer.COMPLETED_TRANSFER_CODE);
			transfer.completed();
			activity.refreshLayout();
			break;
		case R.id.completed_and_ask_button:
			respond(TaxiTransfer.COMPLETED_TRANSFER_CODE);
			transfer.completed();
			askTransfer();
			activity.finish();
			break;
		case R.id.ok_button:
			// the cancellation came from the dispatcher: there is nothing to answer
			transfer.okToCancelled();
			activity.finish();
			break;
		case R.id.ok_ask_transfer_button:
			transfer.okToCancelled();
			askTransfer();
			activity.finish();
			break;
		}
	}

	/**
	 * Builds a TaxiResponse for the activity, adds the event code and the transfer id as decimal
	 * text, and calls execute. Nothing here waits for or checks the outcome, so the local state
	 * changes right after the call in every case.
	 */
	private void respond(String eventCode) {
		TaxiResponse taxiResponse = new TaxiResponse(activity);
		taxiResponse.addEventCode(eventCode);
		taxiResponse.addText_msg(Integer.toString(transfer.getId()));
		taxiResponse.execute();
	}

	/**
	 * Used after a completed or cancelled transfer, just before the activity finishes: it sends
	 * the ask event and marks the taxi vacant in the application.
	 */
	private void askTransfer() {
		respond(TaxiTransfer.ASK_TRANSFER_CODE);
		commander.setTaxiVacant(true);
	}

	private void navigate() {
		// The geo URI carries the point twice, as the map position and as the query. Example:
		// latitude 47.5 and longitude 19.06 give geo:47.5,19.06?q=47.5,19.06.
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:" + transfer.getLatitude() + ","
				+ transfer.getLongitude() + "?q=" + transfer.getLatitude() + "," + transfer.getLongitude()));
		activity.startActivity(intent);
	}
}
