package com.orange.vode.fr.vode.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.orange.vode.fr.R;
import com.orange.vode.fr.vode.activity.MainActivity;

/**
 * Asks before the TV companion app (OTVP) is opened. With the ask option, a box lets the user
 * stop being asked (MainActivity.OTVP_ASK_KEY). OK opens OTVP; cancel goes back to the catalog.
 */
public class DialogOTVPFragment extends BaseDialogFragment {

    static final String OTVP_PACKAGE = "com.orange.owtv";

    private boolean askOption;
    private CheckBox askBox;

    public void setAskOption(boolean askOption) {
        this.askOption = askOption;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View content = inflater.inflate(R.layout.screens_dialog_otvp, contentContainer, true);
        askBox = (CheckBox) content.findViewById(R.id.otvp_ask);
        askBox.setVisibility(askOption ? View.VISIBLE : View.GONE);
        return rootView;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        MainActivity activity = (MainActivity) getActivity();
        if (activity == null) {
            return;
        }
        if (v == okButton) {
            if (askOption && askBox.isChecked()) {
                MainActivity.showOtvpAsk = false;
                PreferenceManager.getDefaultSharedPreferences(activity.getApplicationContext()).edit()
                        .putBoolean(MainActivity.OTVP_ASK_KEY, false).apply();
            }
            Intent launch = activity.getPackageManager().getLaunchIntentForPackage(OTVP_PACKAGE);
            if (launch != null) {
                activity.startActivity(launch);
            }
            // Like a direct launch: after a start from OTVP, the user goes back to OTVP, not here.
            if (activity.launchedFromOtvp) {
                activity.launchedFromOtvp = false;
                activity.finish();
            } else {
                activity.showTab(0);
            }
        } else if (v == cancelButton) {
            activity.launchedFromOtvp = false;
            activity.showTab(0);
        }
    }
}
