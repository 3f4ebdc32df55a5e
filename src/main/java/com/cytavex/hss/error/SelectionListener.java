/*
 * Callback given the newly selected playlist item; Selector passes null when the selection is
 * cleared.
 */
package com.cytavex.hss.error;

public interface SelectionListener {

	public abstract void onSelectionChanged(PlaylistItem item);

}
