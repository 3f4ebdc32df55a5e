package com.android.toolbox.dialog;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

/**
 * Shows fragments in a container of the activity and keeps their back stack.
 */
public class DialogHelper {

    private final FragmentManager fragmentManager;
    /** The container of the last fragment added; its fragment is the top one. */
    private int containerId;

    public DialogHelper(Context context, FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public FragmentManager getFragmentManager() {
        return fragmentManager;
    }

    /**
     * Replaces the fragment shown in the container; with addToStack, back brings the previous
     * one again. The transaction is committed, not yet run.
     */
    public void addFragment(int containerId, Fragment fragment, Boolean addToStack, String tag) {
        this.containerId = containerId;
        android.support.v4.app.FragmentTransaction transaction = fragmentManager.beginTransaction()
                .replace(containerId, fragment, tag);
        if (addToStack) {
            transaction.addToBackStack(tag);
        }
        transaction.commit();
    }

    public int getBackStackCount() {
        return fragmentManager.getBackStackEntryCount();
    }

    /**
     * Pops the whole back stack at once, back to the first fragment shown.
     */
    public void clearBackStack() {
        fragmentManager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Pops the top entry at once, so getTopFragment then returns the fragment below it.
     */
    public void popBackStack() {
        fragmentManager.popBackStackImmediate();
    }

    public Fragment getTopFragment() {
        return fragmentManager.findFragmentById(containerId);
    }
}
