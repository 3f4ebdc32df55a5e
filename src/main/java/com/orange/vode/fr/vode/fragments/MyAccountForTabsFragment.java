package com.orange.vode.fr.vode.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The "my account" tab of a connected user: the account it is connected with, and the buttons
 * SessionManager gives it (switch account, log out).
 */
public class MyAccountForTabsFragment extends DialogMyAccountFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        keepConnectedBox.setVisibility(View.GONE);
        return v;
    }
}
