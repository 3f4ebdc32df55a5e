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

	/**
	 * Holds the loader that the static calls below use; the app's image engine registers itself.
	 */
	class Registry {
		static ImageLoader loader;
	}

	public static void setInstance(ImageLoader loader) {
		Registry.loader = loader;
	}

	/**
	 * Loads the image into the view through the registered loader; with none registered the view
	 * keeps what it shows.
	 */
	public static void load(String url, ImageView imageView, boolean isCache, boolean isLife, BackendType... backendTypes) {
		if (Registry.loader != null) {
			Registry.loader.loadImage(url, imageView, isCache, isLife, null, backendTypes);
		}
	}

	public static void load(String url, ImageView imageView, BackendType... backendTypes) {
		load(url, imageView, true, false, backendTypes);
	}

	public static void load(String url, ImageView imageView, boolean isCache, boolean isLife, Key[] keys) {
		load(url, imageView, isCache, isLife);
	}

	public static void load(String url, ImageView imageView, Key[] keys) {
		load(url, imageView);
	}

	public static void loadImage(String url, ImageView imageView) {
		load(url, imageView);
	}

	/**
	 * Loads from the network, past the cache.
	 */
	public static void loadDirect(String url, ImageView imageView) {
		load(url, imageView, false, false);
	}

	/**
	 * Shows the drawable at once, while the real image loads.
	 */
	public static void showPlaceholder(int drawableId, ImageView imageView) {
		imageView.setImageResource(drawableId);
	}

	/**
	 * Shows the drawable at once, in place of a missing image.
	 */
	public static void showDefault(int drawableId, ImageView imageView) {
		imageView.setImageResource(drawableId);
	}

}
