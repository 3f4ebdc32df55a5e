/*
 * Receives BookmarkTask outcomes: the error message and trace, or the articles with the request
 * mode.
 */
package com.orange.vode.fr.vode.async;

import java.util.List;

public interface CatalogListener {

  void onCatalogResult(final String message,final String stackTrace, final TextCallback callback);

  void onBookmarkResult(final List articles, int requestCode, TextCallback callback);

}
