/*
 * Adapts a raw list of DrawerItem objects into rows showing an icon and a centered title in a
 * drawer list. The list passed to the constructor is kept by reference, so changes the caller
 * makes to it show up in getCount and getView.
 */
package com.orange.vode.fr.vode.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.orange.vode.fr.R;
import com.orange.vode.fr.vode.model.DrawerItem;

import java.util.ArrayList;

public class DrawerListAdapter extends BaseAdapter
{

    /*
     * ****************************************************************************************************************
     * ATTRIBUTE
     * ****************************************************************************************************************
     */
    private Context context;
    /**
     * Holds DrawerItem objects; getView casts each element, so any other type there throws a
     * ClassCastException when its row is bound.
     */
    private ArrayList items;

    /*
     * ****************************************************************************************************************
     * INITIALIZER
     * ****************************************************************************************************************
     */

    public DrawerListAdapter(final Context context, final ArrayList items)
    {
        this.context = context;
        this.items = items;
    }

    /*
     * ****************************************************************************************************************
     * OVERRIDE
     * ****************************************************************************************************************
     */

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public Object getItem(final int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(final int position)
    {
        // Ids are the positions themselves, so an item's id changes whenever the list order
        // changes.
        return position;
    }

    @Override
    public View getView(final int position, View view, final ViewGroup viewGroup)
    {

        // A recycled row already has the layout, so inflation happens only for a fresh one; the
        // views are still looked up on every call since no holder is kept.
        if (view == null)
        {
            final LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so the layout's root layout parameters are not resolved
            // against the list.
            view = inflater.inflate(R.layout.drawer_list_item, null);
        }

        final ImageView imgIcon = (ImageView) view.findViewById(R.id.icon);
        final TextView txtTitle = (TextView) view.findViewById(R.id.title);

        imgIcon.setImageResource(((DrawerItem) items.get(position)).getIconResId());
        // The light font asset is loaded again on each row bind, since the adapter keeps no
        // typeface field.
        final Typeface regularTypeface = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
        txtTitle.setTypeface(regularTypeface);
        txtTitle.setText(((DrawerItem) items.get(position)).getTitle());
        txtTitle.setGravity(Gravity.CENTER);

        return view;
    }
}
