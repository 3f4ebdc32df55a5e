package com.cytavex.player;

/**
 * Show and hide calls arrive on the player's handler thread. Hide calls carry only the subtitle
 * id.
 */
public interface LgyPlayer$OnSubtitleEventListener {
    public void onShowSubtitle(LgySubtitle subtitle);
    public void onHideSubtitle(int id);
}
