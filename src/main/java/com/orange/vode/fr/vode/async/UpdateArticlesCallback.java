package com.orange.vode.fr.vode.async;

/**
 * Callback notified when an articles request fails.
 */
public interface UpdateArticlesCallback {

  /**
   * error and stacktrace may be null; listener passes through unchanged.
   */
  void onError(final String error, final String stacktrace,ErrorCallback listener);

}
