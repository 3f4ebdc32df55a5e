package com.orange.vode.fr.vode.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.orange.vode.fr.R;
import com.orange.vode.fr.vode.auth.Account;
import com.orange.vode.fr.vode.auth.SessionManager;

/**
 * Shows the account the user is silently connected with and asks to go on with it, with the
 * keep-connected choice.
 */
public class DialogMyAccountFragment extends BaseDialogFragment {

    TextView welcomeText;
    CheckBox keepConnectedBox;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.session_dialog_my_account, contentContainer, true);
        welcomeText = (TextView) v.findViewById(R.id.session_welcome);
        keepConnectedBox = (CheckBox) v.findViewById(R.id.session_keep_connected);
        Account account = SessionManager.getInstance().getCurrentUser();
        if (account != null) {
            boolean mobile = "MOBILE".equalsIgnoreCase(account.getType());
            welcomeText.setText(getString(R.string.login_welcome,
                    getString(mobile ? R.string.account_type_mobile : R.string.account_type_mail),
                    mobile ? account.getPhoneNumber() : account.getLogin()));
        }
        initButtons();
        return rootView;
    }

    /**
     * The one value this dialog sends: SessionManager reads it as the keep-connected flag of the
     * implicit login that follows.
     */
    public Boolean getPassword() {
        return keepConnectedBox.isChecked();
    }
}
