package com.orange.vode.fr.vode.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * Base of the screens that fill MainActivity's whole content area and add to its action bar.
 */
public abstract class VodeFullFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }
}
