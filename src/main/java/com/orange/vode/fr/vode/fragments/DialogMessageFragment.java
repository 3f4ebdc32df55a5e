/*
 * Adds a single message view under the base dialog's title. The message is read once in
 * onCreateView, so setMessage must come before the view is created. Later calls have no effect on
 * a dialog already shown.
 */
package com.orange.vode.fr.vode.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.orange.vode.fr.R;

/**
 * A dialog showing a title, a message and its buttons.
 */
public class DialogMessageFragment extends BaseDialogFragment {

    private String message;

    public void setMessage(String message) {
        this.message = message;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflated against contentContainer for its layout params but not attached here; addView
        // below attaches it.
        TextView messageView = (TextView) inflater.inflate(R.layout.screens_dialog_message, contentContainer, false);
        messageView.setText(message);
        contentContainer.addView(messageView);
        return rootView;
    }
}
