/*
 * Callback delivering highlighted movies, seasons and episodes for an id, plus progress updates.
 */
package com.orange.vode.fr.vode.async;

import java.util.List;

public interface HighlightsCallback extends ProgressCallback {
    void onHighlightsLoaded(List highlightmovies, List highlightseasons, List highlightepisodes, String id);
}
