package com.android.toolbox;

import android.content.Context;
import android.widget.ImageView;

/**
 * Callers depend only on these operations; fetching and caching are left to each implementation.
 */
public interface ImageLoader {

	public void loadImage(String imageUrl, ImageView imageView,
			boolean isCache, boolean isLife, Object lifeTime,
			BackendType[] backendTypes);

	public void loadImageResource(int drawableId, ImageView imageView);

	public void prefetchImage(Context context, String imageURL);

}
