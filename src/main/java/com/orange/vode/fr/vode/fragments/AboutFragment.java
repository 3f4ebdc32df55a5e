package com.orange.vode.fr.vode.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.orange.vode.fr.R;
import com.orange.vode.fr.vode.activity.MainActivity;

/**
 * The "informations" tab: a container whose page (AboutContentFragment) the host activity
 * switches in once the tab is laid out.
 */
public class AboutFragment extends Fragment {

    /** Puts the about pages into this tab's container. */
    MainActivity contentSwitcher;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.screens_fragment_about, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        contentSwitcher = (MainActivity) getActivity();
        // Posted: the page goes into the container once this fragment's transaction is done.
        getView().post(new AboutContentRunnable(this));
    }
}
