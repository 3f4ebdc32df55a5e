package com.orange.vode.fr.vode.fragments;

import android.content.Context;
import android.support.v4.app.DialogFragment;

import com.orange.vode.fr.vode.activity.MainActivity;

/**
 * Base of the sheets and the payment screen. They show as a dialog on tablets and as a fragment
 * of MainActivity's container on phones; MainActivity asks them first when back is pressed.
 */
public abstract class AbstractFragment extends DialogFragment {

    /**
     * The MainActivity hosting the fragment while it is attached; null otherwise.
     */
    protected MainActivity hostActivity;

    /**
     * @return true when the fragment handled back itself; false lets MainActivity pop it.
     */
    public boolean handleBack() {
        return false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        hostActivity = context instanceof MainActivity ? (MainActivity) context : null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        hostActivity = null;
    }
}
