package com.android.toolbox.loading;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

/**
 * Shows one loading dialog with a message over the activity, and hides it.
 */
public class LoadingHelper {

    static final String TAG = "loading";
    private final FragmentManager fragmentManager;
    private final String defaultMessage;
    private LoadingFragment shown;

    public LoadingHelper(Context context, FragmentManager fragmentManager, String defaultMessage) {
        this.fragmentManager = fragmentManager;
        this.defaultMessage = defaultMessage;
    }

    /**
     * Shows the dialog with the message (the default one when null), or hides it when visible is
     * false. A dialog already shown is replaced, so only one is ever shown.
     */
    public void show(String message, boolean visible) {
        dismiss();
        if (visible) {
            shown = new LoadingFragment();
            Bundle arguments = new Bundle();
            arguments.putString(TAG, message != null ? message : defaultMessage);
            shown.setArguments(arguments);
            fragmentManager.beginTransaction().add(shown, TAG).commitAllowingStateLoss();
        }
    }

    /**
     * Removing the fragment closes its dialog, even when its showing has not run yet.
     */
    public void dismiss() {
        if (shown == null && fragmentManager.findFragmentByTag(TAG) instanceof LoadingFragment) {
            shown = (LoadingFragment) fragmentManager.findFragmentByTag(TAG);
        }
        if (shown != null) {
            fragmentManager.beginTransaction().remove(shown).commitAllowingStateLoss();
            shown = null;
        }
    }

    public static class LoadingFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            ProgressDialog dialog = new ProgressDialog(getActivity());
            dialog.setMessage(getArguments().getString(TAG));
            dialog.setIndeterminate(true);
            return dialog;
        }
    }
}
