/*
 * Stand-in for the ShowcaseView library (its obfuscated view target, a.c_2), which no registry
 * serves under these names: the view a showcase points at.
 */
package com.github.amlcurran.showcaseview.a;

import android.view.View;

public class c_2 {

    private final View view;

    public c_2(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }
}
