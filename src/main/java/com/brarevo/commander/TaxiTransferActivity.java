/*
 * Displays one taxi transfer: its address, coordinates, time, reason and the response buttons that
 * fit its status. onResume looks the transfer up by the "key" extra in the application's transfer
 * list. It attaches one TaxiTransferResponseClick to every button and then calls refreshLayout,
 * which sets texts and visibilities from the transfer's status. The activity registers itself with
 * the application while it exists. setCarriage and refreshLayout are public so that other code
 * holding that registration can swap the transfer and redraw.
 */
package com.brarevo.commander;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brarevo.commander.dataobjects.TaxiTransfer;
import com.brarevo.commander.listeners.OnSwipeTouchListener;
import com.brarevo.commander.listeners.TaxiTransferResponseClick;

public class TaxiTransferActivity extends Activity{
	private static final String TAG = "TaxiTransferActivity";
	private Button accept;
	private Button acceptAndNavi;
	private Button refuse;
	private Button navi;
	private Button restore;
	private Button completed;
	private Button completedAndAsk;
	private Button ok;
	private Button okAndAskTransport;
	private CommanderApplication commander;
	/**
	 * Null until onResume finds a valid key or setCarriage is called; with null, refreshLayout
	 * hides both the button and info layouts.
	 */
	private TaxiTransfer transfer;
	private TextView address;
	private TextView location;
	private TextView time;
	private TextView reason;
	private TextView info;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_taxi_carriage);
		commander = (CommanderApplication) getApplication();
		address = (TextView) findViewById(R.id.address);
		location = (TextView) findViewById(R.id.location);
		time = (TextView) findViewById(R.id.time);
		reason = (TextView) findViewById(R.id.reason);
		info = (TextView) findViewById(R.id.response_info);
		// Cleared here because refreshLayout leaves a field untouched when its value is empty, for
		// example the address.
		address.setText("");
		location.setText("");
		time.setText("");
		info.setText("");
		
		accept = (Button) findViewById(R.id.accept_button);
		acceptAndNavi = (Button) findViewById(R.id.accept_and_navi_button);
		refuse = (Button) findViewById(R.id.refuse_button);
		navi = (Button) findViewById(R.id.navi_button);
		restore = (Button) findViewById(R.id.restore_button);
        completed = (Button) findViewById(R.id.completed_button);
        completedAndAsk = (Button) findViewById(R.id.completed_and_ask_button);
        ok = (Button) findViewById(R.id.ok_button);
        okAndAskTransport = (Button) findViewById(R.id.ok_ask_transfer_button);
        // The restore button is tinted with AlertColor through a MULTIPLY filter on its background
        // and given white text, so it stands out from the others.
        restore.getBackground().setColorFilter(getResources().getColor(R.color.AlertColor), PorterDuff.Mode.MULTIPLY);
        restore.setTextColor(getResources().getColor(R.color.White));
    	// Registered in onCreate and cleared in onDestroy, so the application holds this activity
    	// only while it exists.
    	commander.setTaxiActivity(this);
    	
    	View v = findViewById(R.id.address_layout);
    	// Every swipe direction is consumed by returning true. Left and right only show a short
    	// toast.
    	v.setOnTouchListener(new OnSwipeTouchListener() {
		    @Override
		    public boolean onSwipeTop() {
		    	return true;
		    }
		    @Override
		    public boolean onSwipeRight() {
		    	Toast.makeText(TaxiTransferActivity.this, "right", Toast.LENGTH_SHORT).show();
		    	return true;
		    }
		    @Override
		    public boolean onSwipeLeft() {
		    	Toast.makeText(TaxiTransferActivity.this, "left", Toast.LENGTH_SHORT).show();
		    	return true;
		    }
		    @Override
		    public boolean onSwipeBottom() {
		    	return true;
		    }
		});
	}
	
	@Override
	protected void onResume() {
		// In landscape the main layout is laid out horizontally instead of keeping its layout-file
		// orientation.
		if (commander.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
	        ((LinearLayout) findViewById(R.id.taxi_carriage_layout)).setOrientation(LinearLayout.HORIZONTAL);
	    }
		int i = getIntent().getIntExtra("key", -1);
		// Without a "key" extra (default -1), transfer keeps whatever setCarriage or an earlier
		// resume stored.
		if (i>-1) {
			transfer = commander.getTaxiTransfers().get(i);
		}
		if (transfer != null) {
			// One listener instance, built with this transfer and this activity, serves all nine
			// buttons. It is only attached when a transfer exists.
			TaxiTransferResponseClick mListener = new TaxiTransferResponseClick(transfer, this);
		    accept.setOnClickListener(mListener);
		    acceptAndNavi.setOnClickListener(mListener);
			refuse.setOnClickListener(mListener);
			navi.setOnClickListener(mListener);
			restore.setOnClickListener(mListener);
	        completed.setOnClickListener(mListener);
	        completedAndAsk.setOnClickListener(mListener);
	        ok.setOnClickListener(mListener);
	        okAndAskTransport.setOnClickListener(mListener);
		}
		refreshLayout();
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		commander.setTaxiActivity(null);
		super.onDestroy();
	}
	
	/**
	 * Only changes texts and visibilities and never restores a hidden view. Calling it again after
	 * a status change therefore builds on the views already hidden.
	 */
	public void refreshLayout() {
		if (transfer != null) {
			if ((transfer.getAddress() != null) && (!transfer.getAddress().equals(""))) {
				// Commas become line breaks, so "Main St 1, Town" is shown as "Main St 1" over "
				// Town", keeping the space.
				String addr = transfer.getAddress().replace(",", "\n");
				address.setText(addr);
			}
			// Shown as longitude first, then latitude, joined by ", ".
			location.setText(transfer.getLongitude() + ", " + transfer.getLatitude());
			if ((transfer.getTime() != null) && (!transfer.getTime().equals("")))
				time.setText(transfer.getTime());
			else
				time.setVisibility(View.GONE);
			// For NEW, the visibilities from the layout file are left as they are.
			if (transfer.getStatus() != TaxiTransfer.Status.NEW) { // Refresh button and info layout for the current status
				findViewById(R.id.button_layout).setVisibility(View.GONE);
				findViewById(R.id.info_layout).setVisibility(View.VISIBLE);
				switch (transfer.getStatus()) {
				case ACCEPTED:
					info.setText(commander.getResources().getString(R.string.accepted));
					// The accepted text is set but hidden; this status shows the navigation,
					// restore and completion buttons instead.
					info.setVisibility(View.GONE);
					navi.setVisibility(View.VISIBLE);
					restore.setVisibility(View.VISIBLE);
					completed.setVisibility(View.VISIBLE);
					completedAndAsk.setVisibility(View.VISIBLE);
					break;
				case REFUSED:
					info.setText(commander.getResources().getString(R.string.refused));
					break;
				case CANCELLED:
					info.setText(commander.getResources().getString(R.string.cancelled));
					ok.setVisibility(View.VISIBLE);
					okAndAskTransport.setVisibility(View.VISIBLE);
					accept.setVisibility(View.GONE);
					acceptAndNavi.setVisibility(View.GONE);
					refuse.setVisibility(View.GONE);
					navi.setVisibility(View.GONE);
					restore.setVisibility(View.GONE);
					// Nine durations give indices 0, 2, 4, 6 and 8 in alert colours and 1, 3, 5
					// and 7 in normal colours. The display ends on the alert colours after about
					// 1350 ms.
					flashing(150,150,150,150,150,150,150,150,150);
					break;
				case CANCELLED_OK:
					info.setText(commander.getResources().getString(R.string.cancelled));
					// CANCELLED_OK switches to the alert colours at once and keeps them, without
					// flashing.
					toAlertColor();
					break;
				case COMPLETED:
					info.setText(commander.getResources().getString(R.string.completed));
					restore.setVisibility(View.GONE);
					completed.setVisibility(View.GONE);
					completedAndAsk.setVisibility(View.GONE);
					break;
				case RESTORED:
					info.setText(commander.getResources().getString(R.string.restored));
					reason.setVisibility(View.GONE);
					restore.setVisibility(View.GONE);
					completed.setVisibility(View.GONE);
					completedAndAsk.setVisibility(View.GONE);
					break;
				default:
					break;
				}
			}
			// Without a reason text, the reason view is hidden and info gets full width with
			// weight 1 to take its place.
			if ((transfer.getReasonMsg() != null) && (!transfer.getReasonMsg().equals(""))) {
				reason.setText(transfer.getReasonMsg());
			} else {
				reason.setVisibility(View.GONE);
				info.setLayoutParams(new LinearLayout.LayoutParams(
		                LinearLayout.LayoutParams.MATCH_PARENT,
		                LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			}
		} else {
			findViewById(R.id.button_layout).setVisibility(View.GONE);
			findViewById(R.id.info_layout).setVisibility(View.GONE);
		}
	}
	
	public TaxiTransfer getCarriage() {
		return transfer;
	}
	
	/**
	 * Does not redraw; the caller must call refreshLayout afterwards for the new transfer to
	 * appear.
	 */
	public void setCarriage(TaxiTransfer carriage) {
		this.transfer = carriage;
	}
	
    /**
     * Paints the whole layout in AlertColor and all text views white; toNormalColor below reverses
     * it to black on white.
     */
    private void toAlertColor() {
    	findViewById(R.id.taxi_carriage_layout).setBackgroundColor(getResources().getColor(R.color.AlertColor));
		address.setTextColor(getResources().getColor(R.color.White));
		location.setTextColor(getResources().getColor(R.color.White));
		time.setTextColor(getResources().getColor(R.color.White));
		info.setTextColor(getResources().getColor(R.color.White));
		reason.setTextColor(getResources().getColor(R.color.White));
    }
    
    private void toNormalColor() {
    	findViewById(R.id.taxi_carriage_layout).setBackgroundColor(getResources().getColor(R.color.White));
		address.setTextColor(getResources().getColor(R.color.Black));
		location.setTextColor(getResources().getColor(R.color.Black));
		time.setTextColor(getResources().getColor(R.color.Black));
		info.setTextColor(getResources().getColor(R.color.Black));
		reason.setTextColor(getResources().getColor(R.color.Black));
    }
    
    // Alternates alert and normal colors, waiting the given milliseconds after each switch
    private void flashing(final int ... millisecs) {
    	// The sleeps run on a background thread so the UI thread is never blocked. Each colour
    	// change is posted with runOnUiThread because views may only be touched on the UI thread.
    	Thread thread = new Thread() {
            public void run() {
            	for (int c = 0; c < millisecs.length; c++)
            	{
					// Even steps switch to the alert colours and odd steps back to normal, so the
					// sequence always starts in alert.
					if (c%2 == 0){
						runOnUiThread(new Runnable() {
    						@Override
    						public void run() {
    							toAlertColor();
    						}
						});
					} else {
						runOnUiThread(new Runnable() {
    						@Override
    						public void run() {
    							toNormalColor();
    						}
						});
					}
	            	// An interrupt cuts the current wait short, and the loop goes on with the next
	            	// step.
	            	try {
						sleep(millisecs[c]);
	            	} catch (InterruptedException ex) {
	            	}
            	}
            }
        };
        thread.start();
    }
}
