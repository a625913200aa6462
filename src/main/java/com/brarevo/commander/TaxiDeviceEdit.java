/*
 * A Preference whose row is the taxi_device_edit layout instead of the default preference row. Its
 * three constructors mirror Preference's so it can be created from preference XML or from code.
 */
package com.brarevo.commander;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class TaxiDeviceEdit extends Preference{
	
	public TaxiDeviceEdit(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
	
	public TaxiDeviceEdit(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public TaxiDeviceEdit(Context context) {
        super(context);
    }
    
    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
    }
    
    @Override
    protected View onCreateView(ViewGroup parent) {
    	// A fresh row view is inflated on each call and not attached to the parent, as
    	// onCreateView requires.
    	LayoutInflater li = (LayoutInflater) getContext()
        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	return li.inflate(R.layout.taxi_device_edit, parent, false);
    }
    
}
