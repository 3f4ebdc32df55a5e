/*
 * Array adapter built for FavorisFragment that keeps the fragment and context it was given. Both
 * view overrides hand straight back to ArrayAdapter, so each row is inflated from the given
 * resource id and shows its value's toString.
 */
package com.orange.vode.fr.vode.fragments;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

class FavorisAdapter extends ArrayAdapter {
	private Context context;
	final FavorisFragment fragment;

	public FavorisAdapter(FavorisFragment fragment, Context context, int resourceId, List values) {
		super(context, resourceId, values);
		this.fragment = fragment;
		this.context = context;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return super.getDropDownView(position, convertView, parent);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return super.getView(position, convertView, parent);
	}
}
