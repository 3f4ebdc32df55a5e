/*
 * Receives completion strings for a word search, or notice of its failure, along with the progress
 * callback.
 */
package com.orange.vode.fr.vode.async;

import java.util.List;

public interface WordSearchListener extends SearchListener {
	public void onWordsFound(List categories, ListProgressCallback callback);
	public void onWordSearchFailed(int searchType, ListProgressCallback callback);

}
