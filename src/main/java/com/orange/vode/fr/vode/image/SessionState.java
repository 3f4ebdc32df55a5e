/*
 * A plain mutable holder for PlaybackSession's position, current item and playing item, which the
 * session's accessors read and write directly.
 */
package com.orange.vode.fr.vode.image;

import com.orange.vode.fr.vode.model.VodItem;

public class SessionState {
    final PlaybackSession owner;
    public int position;
    public VodItem current;
    public VodItem playing;

    public SessionState(PlaybackSession session) {
        owner = session;
    }
}
