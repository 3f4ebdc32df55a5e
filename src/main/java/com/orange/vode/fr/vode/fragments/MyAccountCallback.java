/*
 * Keeps the account fragment it is given and declares no methods of its own.
 */
package com.orange.vode.fr.vode.fragments;

class MyAccountCallback implements com.android.toolbox.c.c_2 {
	final MyAccountForTabsFragment fragment;

    MyAccountCallback(MyAccountForTabsFragment fragment) {
		this.fragment = fragment;
	}
}
