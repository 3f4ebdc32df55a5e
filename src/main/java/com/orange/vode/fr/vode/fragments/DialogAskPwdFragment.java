package com.orange.vode.fr.vode.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.orange.vode.fr.vode.auth.Account;
import com.orange.vode.fr.vode.auth.SessionManager;

/**
 * Asks a silently connected user for the password of the account, whose login is filled in from
 * the current account.
 */
public class DialogAskPwdFragment extends DialogConnexionFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        Account account = SessionManager.getInstance().getCurrentUser();
        if (account != null && account.getLogin() != null) {
            loginField.setText(account.getLogin());
        }
        return v;
    }
}
