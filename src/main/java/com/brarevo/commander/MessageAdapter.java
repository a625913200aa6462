/*
 * Fills list rows for Message items. getView reuses a recycled row when one is given, otherwise
 * wraps a freshly inflated layout in a new LinearLayout, then sets the id, name, arrival and
 * description texts and a background that marks alerts.
 */
package com.brarevo.commander;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

public class MessageAdapter extends ArrayAdapter<Message> {
	@SuppressWarnings("unused")
	private static final String TAG = "MessageAdapter";
	private List<Message> items;
	private int resource;
	private final Object mLock = new Object();
	private String response;
	private Context context;

	public MessageAdapter(Context context, int textViewResourceId, List<Message> objects) {
		super(context, textViewResourceId, objects);
		resource = textViewResourceId;
		this.context = context;
		items = objects;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Message current = getItem(position);
		LinearLayout messageView;
	
		// The resource is inflated into the new LinearLayout with attachToRoot true, so the
		// returned view is the wrapper, and a recycled convertView must be such a wrapper for the
		// cast below.
		if (convertView == null) {
			messageView = new LinearLayout(getContext());
			LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			vi.inflate(resource, messageView, true);
		} else {
			messageView = (LinearLayout) convertView;
		}
		
		TextView messageId = (TextView) messageView.findViewById(R.id.txtId);
		TextView messageName = (TextView) messageView.findViewById(R.id.txtName);
		TextView messageArrival = (TextView) messageView.findViewById(R.id.txtArrival);
		TextView messageDescription = (TextView) messageView.findViewById(R.id.txtDescription);

		LinearLayout row = (LinearLayout) messageView.findViewById(R.id.layoutRow);
		
		// Both branches set the background because a recycled row keeps the colour of the message
		// it showed before.
		if (current.isAlert()) {
			row.setBackgroundResource(R.color.AlertColor);
		} else {
			row.setBackgroundResource(R.color.White);
		}

		messageId.setText(current.getId());
		
		// Only an exactly empty string falls back to the default text resource; whitespace or any
		// other value is shown as is.
		if ("".equals(current.getName())) {
			messageName.setText(context.getString(R.string.def_name));
		} else {
			messageName.setText(current.getName());
		}
	
		if ("".equals(current.getStringArrival())) {
			messageArrival.setText(context.getString(R.string.def_arrival));
		} else {
			messageArrival.setText(current.getStringArrival());
		}
		
		if ("".equals(current.getDescription())) {
			messageDescription.setText(context.getString(R.string.def_description));
		} else {
			messageDescription.setText(current.getDescription());
		}

		return messageView;
	}
}
