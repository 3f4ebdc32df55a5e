package com.orange.vode.fr.vode.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.orange.vode.fr.R;

/**
 * The general terms of sale, opened from the payment screen: a dialog on tablets, a screen of
 * its own on phones (closed by back or by OK).
 */
public class DialogCGVFragment extends AbstractFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.screens_fragment_cgv, container, false);
        view.findViewById(R.id.btn_ok).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        if (getShowsDialog()) {
            dismiss();
        } else if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }
}
