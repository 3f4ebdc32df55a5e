/*
 * Lays out a titled dialog whose title and buttons are stored by setters and applied in
 * onCreateView. Subclasses inflate their own content into contentContainer after
 * super.onCreateView, then may call initButtons again. A click first dismisses the dialog when it
 * shows as one. It then goes through getListener, whose default dispatcher turns the clicked
 * view's id into a DialogInterface constant for the matching DialogListener.
 */
package com.orange.vode.fr.vode.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.toolbox.fragments.DialogListener;
import com.orange.vode.fr.R;

/**
 * A dialog with a title, a content area that subclasses fill (contentContainer) and up to two
 * buttons. Each button reports to the listener given with its text, with
 * DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE; a button without text stays hidden.
 */
public class BaseDialogFragment extends DialogFragment implements View.OnClickListener {

    /**
     * Receives the clicks of the dialog's buttons.
     */
    public interface DialogButtonListener {
        /**
         * buttonId is the clicked view's id; the conversion to BUTTON_POSITIVE or BUTTON_NEGATIVE
         * happens in ButtonDispatcher.
         */
        void onDialogButtonClick(DialogFragment dialog, int buttonId);
    }

    /**
     * These views are null until onCreateView runs.
     */
    protected View rootView;
    protected ViewGroup contentContainer;
    protected Button okButton;
    protected Button cancelButton;
    private TextView titleView;

    private String title;
    protected String positiveText;
    protected String negativeText;
    private DialogListener positiveListener;
    private DialogListener negativeListener;

    /**
     * A single dispatcher per dialog. onClick reaches it through getListener, so overriding
     * getListener redirects every click.
     */
    private final DialogButtonListener buttonListener = new ButtonDispatcher();

    public void setTitle(String title) {
        // This only stores the title, which is applied when the view is created.
        this.title = title;
    }

    /**
     * Changes the title, also while the dialog is shown.
     */
    public void setDialogTitle(String title) {
        this.title = title;
        // Before the view exists, the title is kept for onCreateView to apply.
        if (titleView != null) {
            titleView.setText(title);
            titleView.setVisibility(title == null ? View.GONE : View.VISIBLE);
        }
    }

    public void setPositiveButton(String text, DialogListener listener) {
        positiveText = text;
        positiveListener = listener;
    }

    public void setNegativeButton(String text, DialogListener listener) {
        negativeText = text;
        negativeListener = listener;
    }

    public DialogButtonListener getListener() {
        return buttonListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window title is dropped because the layout draws its own title view.
        setStyle(STYLE_NO_TITLE, getTheme());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.screens_dialog_base, container, false);
        titleView = (TextView) rootView.findViewById(R.id.dialog_title);
        contentContainer = (ViewGroup) rootView.findViewById(R.id.dialog_content);
        okButton = (Button) rootView.findViewById(R.id.btn_ok);
        cancelButton = (Button) rootView.findViewById(R.id.btn_cancel);
        // A null title hides the title view.
        setDialogTitle(title);
        initButtons();
        return rootView;
    }

    /**
     * Shows the buttons that have a text and routes their clicks to onClick.
     */
    protected void initButtons() {
        initButton(okButton, positiveText);
        initButton(cancelButton, negativeText);
    }

    private void initButton(Button button, String text) {
        // A layout without this button is skipped.
        if (button != null) {
            button.setText(text);
            // A button whose text is null is hidden; an empty string still shows it.
            button.setVisibility(text == null ? View.GONE : View.VISIBLE);
            button.setOnClickListener(this);
        }
    }

    /**
     * A button closes the dialog, then tells its listener.
     */
    @Override
    public void onClick(View v) {
        // Clicks from any other view routed here are ignored.
        if (v == okButton || v == cancelButton) {
            // When embedded as a plain fragment there is no window to close, so only the listener
            // runs.
            if (getShowsDialog()) {
                // The state-loss variant avoids an exception if the click arrives after the host
                // saved its state.
                dismissAllowingStateLoss();
            }
            // The listener runs after dismissal has been requested.
            getListener().onDialogButtonClick(this, v.getId());
        }
    }

    private class ButtonDispatcher implements DialogButtonListener {
        @Override
        public void onDialogButtonClick(DialogFragment dialog, int buttonId) {
            // The ok button is checked first. A button without a listener does nothing beyond the
            // dismissal.
            if (okButton != null && buttonId == okButton.getId()) {
                if (positiveListener != null) {
                    positiveListener.onDialogResult(dialog, DialogInterface.BUTTON_POSITIVE);
                }
            } else if (cancelButton != null && buttonId == cancelButton.getId() && negativeListener != null) {
                negativeListener.onDialogResult(dialog, DialogInterface.BUTTON_NEGATIVE);
            }
        }
    }
}
