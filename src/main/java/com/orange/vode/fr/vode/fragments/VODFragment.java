/*
 * Base class for VOD fragments. The listener set and the trash, grid and listeners-enabled flags
 * are static fields, so every subclass instance shares them. A subclass that implements
 * VodListener joins the set in onCreate and leaves it in onDestroy, which also turns trash mode
 * off. dispatchEvent sends each event only to listeners of the matching interface.
 */
package com.orange.vode.fr.vode.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.orange.vode.fr.events.VodListener;
import com.orange.vode.fr.vode.listeners.GridModeListener;
import com.orange.vode.fr.vode.listeners.TrashModeListener;

import java.util.HashSet;
import java.util.Iterator;

/**
 * Common VOD Fragment
 *
 */
public abstract class VODFragment extends Fragment
{
	// Attributes
    private static HashSet listeners = new HashSet();
	/**
	 * Static, so a change made through one fragment is seen by all of them.
	 */
	protected static boolean trashMode = false;
	protected static boolean listenersEnabled = true;
    protected static boolean gridMode = true;

	// Listeners
	public void addListener(VodListener listener)
    {
		Log.e("VODFragment", "addListener");
		// A HashSet keeps a listener only once, however many times it is added.
		listeners.add(listener);
	}
	
	/**
	 * A listener implementing both interfaces is checked against each in turn; HashSet order is
	 * unspecified, so listeners must not rely on call order.
	 */
	public void dispatchEvent(ViewModeEvent event, Object ... component)
	{
		// Dispatch event to current listeners
		for (Iterator iterator = listeners.iterator(); iterator.hasNext();)
        {
			VodListener listener = (VodListener) iterator.next();
			
			if (listener instanceof TrashModeListener)
			{
				TrashModeListener trashListener = (TrashModeListener) listener;
				switch (event)
				{
					case TRASHMODE_CHANGED:
						trashListener.onTrashModeChanged();
						break;
						
					default:
						break;
				}
			}
			if (listener instanceof GridModeListener) {
				GridModeListener gridListener = (GridModeListener) listener;

				switch (event) {
					case GRIDMODE_CHANGED:
						gridListener.onGridModeChanged();
						break;

					default:
						break;
				}
			}
		}
	}
	
	public void removeListener(VodListener listener)
	{
		Log.e("VODFragment", "removeListener");
		listeners.remove(listener);
	}
	
	public void setTrashMode(boolean mode)
	{
		// Set trash switch state
		Log.i("VODFragment", "will update trash mode to " + mode);
		trashMode = mode;
		dispatchEvent(ViewModeEvent.TRASHMODE_CHANGED);
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e("VODFragment", "onCreate of " + this.getClass().getSimpleName());

        // Add listeners
        if (this instanceof VodListener) {
        	addListener((VodListener) this);
        }
    }
    
    @Override
    public void onDestroy() {
    	Log.e("VODFragment", "onDestroy of " + this.getClass().getSimpleName());
    	
		// Remove listeners
		if (this instanceof VodListener) {
			removeListener((VodListener) this);
			// The listener is removed first, so it is not notified itself. Destroying any
			// VodListener fragment turns trash mode off for all, and the remaining listeners get
			// TRASHMODE_CHANGED.
			setTrashMode(false);
		}
		
		super.onDestroy();
    }
}
