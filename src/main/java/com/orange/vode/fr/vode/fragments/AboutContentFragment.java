/*
 * Builds one page of the about tab and fills its version label with this package's versionName.
 * The page number is stored in the arguments by newInstance.
 */
package com.orange.vode.fr.vode.fragments;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.orange.vode.fr.R;

/**
 * A page of the about tab; page 0 names the app, its version and what it does.
 */
public class AboutContentFragment extends Fragment {

    public static AboutContentFragment newInstance(int page) {
        AboutContentFragment fragment = new AboutContentFragment();
        Bundle args = new Bundle();
        args.putInt("page", page);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.screens_fragment_about_content, container, false);
        String version;
        try {
            // The lookup is for the app's own package, as reported by the host activity.
            version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // On a failed lookup the version is blank, so the label still formats without a
            // number.
            version = "";
        }
        ((TextView) view.findViewById(R.id.about_version)).setText(getString(R.string.screens_about_version, version));
        return view;
    }
}
