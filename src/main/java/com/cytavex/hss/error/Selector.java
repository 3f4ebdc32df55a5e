package com.cytavex.hss.error;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Tracks one selected item among items and tells every registered listener when the selection
 * changes.
 */
public class Selector {
	private HashMap listeners;
	private ArrayList items;
	private PlaylistItem selected;

	public Selector() {
		listeners = new HashMap();
		items = new ArrayList();
	}

	public void addItem(PlaylistItem item) {
		items.add(item);
	}

	/** Registers a listener of the selection under a key; a later one with the same key replaces it. */
	public void addListener(Object key, SelectionListener listener) {
		listeners.put(key, listener);
	}

	public int getSelectedIndex() {
		return selected != null ? items.indexOf(selected) : -1;
	}

	/**
	 * A negative index clears the selection; an index past the end throws from ArrayList.get.
	 */
	public void select(int index) {
		if(index >= 0)
			selected = (PlaylistItem)items.get(index);
		else
			selected = null;
		// Listeners are iterated over a copy, so a callback may add or remove listeners without
		// breaking the loop.
		for(Iterator iterator = (new ArrayList<SelectionListener>(listeners.values())).iterator(); iterator.hasNext(); ((SelectionListener)iterator.next()).onSelectionChanged(selected));
	}

	/**
	 * Returns -1 when nothing is selected.
	 */
	public int getNextIndex() {
		int selectedIndex = getSelectedIndex();
		// wraps around to the first item after the last one
		return selectedIndex != -1 ? selectedIndex < items.size() - 1 ? selectedIndex + 1 : 0 : -1;
	}

	public int getCount() {
		return items.size();
	}
}
