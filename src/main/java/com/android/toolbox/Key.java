package com.android.toolbox;

/**
 * An option of ImageLoader.load. The app passes only empty arrays of it, so loaders receive none.
 */
public class Key {
}
