/*
 * Backs a list of StreamView rows with a private copy of a GiftRecord list. setItems copies the
 * given records into the adapter's own list, getView creates or reuses a StreamView and asks it to
 * bind the record at that position, and a failed bind hides the row. Before the first setItems
 * call the list is null and the count is 0.
 */
package com.orange.vode.fr.vode.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.orange.vode.fr.controllers.StreamView;
import com.orange.vode.fr.vode.model.GiftRecord;

import java.util.ArrayList;
import java.util.List;

public class StreamListAdapter extends BaseAdapter
{

    /**
     * Stays null until setItems is first called; afterwards the same list object is cleared and
     * refilled.
     */
    private List items = null;

    private LayoutInflater inflater = null;

    private Context context = null;

    /*
     * ******************************************************************************************************************
     * CONSTRUCTOR
     * ******************************************************************************************************************
     */

    public StreamListAdapter(final Context context)
    {

        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    /*
     * ******************************************************************************************************************
     * METHODS
     * ******************************************************************************************************************
     */

    /**
     * @param recordList
     *            the recordList to set
     */
    public void setItems(List recordList)
    {
        // The records are copied rather than kept, so later changes to the caller's list do not
        // reach the adapter. A null argument leaves an empty list and a count of 0.
        if (this.items != null)
        {
            this.items.clear();
        }
        else
        {
            this.items = new ArrayList();
        }
        if (recordList != null)
        {
            this.items.addAll(recordList);
        }
    }

    /*
     * ******************************************************************************************************************
     * OVERRIDE
     * ******************************************************************************************************************
     */

    @Override
    public int getCount()
    {
        // The null check covers calls made before setItems.
        return this.items == null ? 0 : this.items.size();
    }

    /** Get the data item associated with the specified position in the data set. */
    @Override
    public Object getItem(int pPosition)
    {
        // Positions past the end return null instead of throwing; elements that are not GiftRecord
        // throw a ClassCastException on the cast.
        return (this.items.size() > pPosition) ? (GiftRecord) this.items.get(pPosition) : null;
    }

    @Override
    public long getItemId(int pPosition)
    {
        return pPosition;
    }

    /** Get the type of View that will be created by the method. */
    @Override
    public int getItemViewType(int pPosition)
    {
        // With a single view type, any recycled view can be reused for any position.
        return 0;
    }

    /**
     * Get a View that displays the data at the specified position in the data set.
     */
    @Override
    public View getView(int pPosition, View pConvertView, ViewGroup pParent)
    {

        StreamView frameLayout = null;

        if (pConvertView == null)
        {
            // Each row is a StreamView built directly in code, so no layout is inflated; recycled
            // rows are reused through the cast below.
            frameLayout = new StreamView(this.context, null);
            pConvertView = frameLayout;
        }
        else
        {
            frameLayout = (StreamView) pConvertView;
        }

        // init value
        if (!frameLayout.bind((GiftRecord) getItem(pPosition)))
        {
            pConvertView.setVisibility(View.GONE);
        }
        else
        {
            pConvertView.setVisibility(View.VISIBLE);
        }

        return pConvertView;
    }

    /**
     * Get the number of types of Views that will be created by this adapter.
     */
    @Override
    public int getViewTypeCount()
    {
        return 1;
    }

    @Override
    public boolean hasStableIds()
    {
        // Ids are the positions, so they stay stable only while items are not inserted or
        // reordered.
        return true;
    }

    @Override
    public void notifyDataSetChanged()
    {
        // Invalidating first makes observing lists drop their current state before the normal
        // change notice follows.
        notifyDataSetInvalidated();
        super.notifyDataSetChanged();
    }

}
