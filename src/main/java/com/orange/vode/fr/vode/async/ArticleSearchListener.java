/*
 * Receives article search results split into three lists, or the query that failed.
 */
package com.orange.vode.fr.vode.async;

import java.util.List;

public interface ArticleSearchListener extends SearchListener {
	
	public void onArticlesFound(List articles, List estContent, List svodContent, HighlightsCallback callback, String query);
	public void onSearchFailed(String searchedWords, int searchType, HighlightsCallback callback);

}
