/*
 * Provides a settings entry that, when tapped, checks the taxi device's ID, password and API key
 * against the server on a background thread and shows the outcome as one of three icons. The
 * stored state survives view rebinding because onBindView re-caches the icon views and reapplies
 * it, while showIcon always posts its visibility changes to the UI thread. clear resets the entry
 * to show no icon.
 */
package com.brarevo.commander;

import android.app.Activity;
import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.brarevo.commander.database.CheckApiKey;
import com.brarevo.commander.dataobjects.DataType;
import com.brarevo.commander.dataobjects.ValidAccounts;

import java.util.ArrayList;

public class CheckTaxiPreference extends Preference {

    private Context context;
    private ImageView close;
    private ImageView ok;
    private ProgressBar progress;

    /**
     * Last stored result; WAIT is displayed during a check but never stored here, so a rebind
     * mid-check shows the previous result.
     */
    private StateIcon state = StateIcon.NOTHING;

    public CheckTaxiPreference(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
        initPreference(context, attrs);

    }

    public CheckTaxiPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initPreference(Context context, AttributeSet attrs) {
        this.context = context;

        // The widget layout must contain the close, ok and progress views looked up in onBindView.
        setWidgetLayoutResource(R.layout.taxi_check_preference);
    }

    @Override
    public void onBindView(View view) {
        super.onBindView(view);
        close = (ImageView) view.findViewById(R.id.close);
        ok = (ImageView) view.findViewById(R.id.ok);
        progress = (ProgressBar) view.findViewById(R.id.progress);
        showIcon(state);
    }

    @Override
    protected void onClick() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                showIcon(StateIcon.WAIT);
                ArrayList<ValidAccounts> result;
                try {
                    CheckApiKey<ValidAccounts> checkApiKey = new CheckApiKey<>();
                    // Each of the three values is wrapped in single quotes before being passed
                    // with DataType.ACCOUNTS.
                    result = checkApiKey.
                            getServerData(context, DataType.ACCOUNTS, "'" + Settings.getTaxiDevice(context).getDeviceID() + "'", "'" + Settings.getTaxiDevice(context).getDevicePasswd() + "'", "'" + Settings.getApiKey(context) + "'");
                } catch (NullPointerException e) {
                    // A NullPointerException, such as when Settings.getTaxiDevice returns null,
                    // ends the check as FAIL.
                    state = StateIcon.FAIL;
                    showIcon(state);
                    return;
                }
                // Success needs exactly one returned account equal to the device ID; zero rows,
                // several rows or a different account all give FAIL.
                if (result.size() == 1 && result.get(0).getAccount().equals(Settings.getTaxiDevice(context).getDeviceID()))
                    state = StateIcon.OK;
                else state = StateIcon.FAIL;
                showIcon(state);
            }
        }).start();
    }

    private enum StateIcon {
        WAIT, OK, FAIL, NOTHING
    }

    public void clear() {
        state = StateIcon.NOTHING;
        showIcon(StateIcon.NOTHING);
    }

    private void showIcon(final StateIcon icon) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (icon) {
                    case WAIT:
                        close.setVisibility(View.GONE);
                        ok.setVisibility(View.GONE);
                        progress.setVisibility(View.VISIBLE);
                        break;
                    case OK:
                        close.setVisibility(View.GONE);
                        ok.setVisibility(View.VISIBLE);
                        progress.setVisibility(View.GONE);
                        break;
                    case FAIL:
                        close.setVisibility(View.VISIBLE);
                        ok.setVisibility(View.GONE);
                        progress.setVisibility(View.GONE);
                        break;
                    case NOTHING:
                        close.setVisibility(View.GONE);
                        ok.setVisibility(View.GONE);
                        progress.setVisibility(View.GONE);
                        break;
                }
            }
        });

    }

}
