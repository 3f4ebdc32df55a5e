package com.orange.vode.fr.vode.fragments;

/**
 * The sign-in form shown in the "my account" tab instead of a dialog; the same fields as
 * DialogConnexionFragment.
 */
public class ConnexionForTabsFragment extends DialogConnexionFragment {
}
