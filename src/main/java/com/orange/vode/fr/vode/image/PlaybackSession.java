package com.orange.vode.fr.vode.image;

import com.orange.vode.fr.vode.model.VodItem;

/**
 * Process-wide holder of the current and playing items, the position and the last play id that was
 * requested.
 */
public class PlaybackSession {
    private static PlaybackSession instance = null;
    private SessionState state = new SessionState(this);
    /**
     * Set by StreamUrlTask once a play request finishes. PlayPositionTask will not report while it
     * is null.
     */
    String currentPlayId = null;
    public static int defaultDelay = 5;

    /**
     * Created on the first call; every caller then shares the same instance.
     */
    public static PlaybackSession getInstance(){
        if (instance == null) {
            instance = new PlaybackSession();
        }
        return instance;
    }

    /**
     * Get the current item.
     *
     * @return current item
     */
    public VodItem getCurrent() {
        return state.current;
    }

    public void setPosition(int newPosition) {
        state.position = newPosition;
    }

    /**
     * Set the current item.
     *
     * @param currentItem current item
     */
    public void setCurrent(VodItem currentItem) {
        state.current = currentItem;
    }

    public VodItem getPlaying() {
        return state.playing;
    }

    /**
     * Set the playing item.
     *
     * @param currentItem playing item
     */
    public void setPlaying(VodItem currentItem) {
        state.playing = currentItem;
    }

    /**
     * Get the position of the current item.
     * @return position
     */
    public int getPosition() { return state.position; }
}
