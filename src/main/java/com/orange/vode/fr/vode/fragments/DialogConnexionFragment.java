package com.orange.vode.fr.vode.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.orange.vode.fr.R;

/**
 * The sign-in dialog: a login (e-mail address or mobile number), its password and the
 * keep-connected choice. SessionManager gives it its title and buttons; the positive button's
 * listener reads the three values.
 */
public class DialogConnexionFragment extends BaseDialogFragment {

    EditText loginField;
    EditText passwordField;
    CheckBox keepConnectedBox;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.session_dialog_connexion, contentContainer, true);
        loginField = (EditText) v.findViewById(R.id.session_login);
        passwordField = (EditText) v.findViewById(R.id.session_password);
        keepConnectedBox = (CheckBox) v.findViewById(R.id.session_keep_connected);
        initButtons();
        return rootView;
    }

    public String getLogin() {
        return loginField.getText().toString().trim();
    }

    public String getPassword() {
        return passwordField.getText().toString();
    }

    public Boolean getKeepConnected() {
        return keepConnectedBox.isChecked();
    }
}
