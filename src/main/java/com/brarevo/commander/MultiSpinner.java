/*
 * Shows a multi-choice dialog over a spinner whose only adapter row is a summary text. setItems
 * must run before the first tap, because performClick, onClick and onCancel all read the items
 * list, the selected array and the listener that setItems stores. Each tick writes straight into
 * the selected array that is shared with the dialog. The OK button cancels the dialog, so onCancel
 * is the one place where the summary is rebuilt and the listener is told. That also happens when
 * the back key cancels the dialog.
 */
package com.brarevo.commander;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.List;

/**
 * Spinner that lets the user tick several items in a dialog. Its text lists the ticked items, or
 * the "all" text when every item is ticked; closing the dialog reports the choice to the listener.
 */
public class MultiSpinner extends Spinner implements
		DialogInterface.OnMultiChoiceClickListener, DialogInterface.OnCancelListener {

	private List<String> items;
	/**
	 * Indexed like items. The same array is handed to the dialog, so the dialog's ticks start from
	 * these values.
	 */
	private boolean[] selected;
	private String allText;
	private String title;
	private MultiSpinnerListener listener;

	public MultiSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onClick(DialogInterface dialog, int which, boolean isChecked) {
		selected[which] = isChecked;
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		StringBuilder text = new StringBuilder();
		// Any unticked item clears this flag. With an empty items list it stays true, so allText
		// is shown.
		boolean all = true;
		for (int i = 0; i < items.size(); i++) {
			if (selected[i]) {
				if (text.length() > 0)
					text.append(", ");
				text.append(items.get(i));
			} else {
				all = false;
			}
		}
		// Example: with items A, B and C, ticking A and C gives "A, C". Ticking all three gives
		// allText, and ticking none gives an empty text.
		showText(all ? allText : text.toString());
		// The listener receives the live selected array itself, so later ticks change what it
		// holds.
		listener.onItemsSelected(selected, this);
	}

	@Override
	public boolean performClick() {
		new AlertDialog.Builder(getContext())
				.setTitle(title)
				.setMultiChoiceItems(items.toArray(new CharSequence[items.size()]), selected, this)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				})
				.setOnCancelListener(this)
				.show();
		// super.performClick is not called, so Spinner's own dropdown never opens.
		return true;
	}

	/**
	 * Shows the items with all of them ticked.
	 */
	public void setItems(List<String> items, String allText, MultiSpinnerListener listener) {
		this.items = items;
		this.allText = allText;
		this.listener = listener;
		// Every item starts ticked, which matches the allText shown next.
		selected = new boolean[items.size()];
		for (int i = 0; i < selected.length; i++)
			selected[i] = true;
		showText(allText);
	}

	public void setTitle(String title) {
		this.title = title;
	}

	private void showText(String text) {
		// The adapter holds just this one string, so the spinner always shows the summary and
		// never the items themselves.
		setAdapter(new ArrayAdapter<String>(getContext(),
				android.R.layout.simple_spinner_item, new String[] { text }));
	}

	public interface MultiSpinnerListener {
		void onItemsSelected(boolean[] selected, MultiSpinner ms);
	}
}
