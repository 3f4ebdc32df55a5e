package com.orange.vode.fr.vode.activity;

import com.orange.vode.fr.vode.image.TrailerUrlCallback;
import com.orange.vode.fr.vode.model.VodItem;

/**
 * Lambda listener for trailer stream url
 */
class ProductCallback implements TrailerUrlCallback {
	final ArticleLoadRunnable activity;
	final VodItem article;
	final String timecode;

	ProductCallback(ArticleLoadRunnable activity, VodItem article, String timecode) {
		this.activity = activity;
		this.article = article;
		this.timecode = timecode;
	}

	/**
	 * A null message means success, and the trailer URL is played from timecode. Any other message
	 * goes to handlePlayError with code 0.
	 */
	@Override
	public void onTrailerReady(String message, String url) {
		if (message == null) {
			activity.receiver.activity.playStreamAt(article, url, timecode);
		} else {
			activity.receiver.activity.handlePlayError(message, 0, null);
		}
	}
}
