/*
 * Waits for the catalog's category list to load, then looks the named category up in CatalogCache
 * and opens it in the given universe. A failed load or an unknown id is only logged, and nothing
 * opens.
 */
package com.orange.vode.fr.vode.activity;

import com.android.toolbox.Logger;
import com.orange.vode.fr.vode.async.CatalogCache;
import com.orange.vode.fr.vode.async.CategoriesCallback;
import com.orange.vode.fr.vode.model.Content;

import java.util.List;

/**
 * Opens the category a TV app launch names, once the catalog has loaded it.
 */
class DeepLinkCategoryCallback implements CategoriesCallback {

    final MainActivity activity;
    final String categoryId;
    final String universeId;

    DeepLinkCategoryCallback(MainActivity main, String category, String universe) {
        activity = main;
        categoryId = category;
        universeId = universe;
    }

    @Override
    public void onListCategories(List categories, String parent) {
        // The loaded list and parent are ignored; the category is looked up in the cache instead.
        showLoadedCategory(activity, categoryId, universeId);
    }

    @Override
    public void onFailure(String error) {
        Logger.error("Unknown category for deeplink : " + categoryId + " " + error);
    }

    /**
     * Shared with PushCategoryCallback. When the cache returns null for the id, the error is
     * logged and no screen changes.
     */
    static void showLoadedCategory(MainActivity activity, String categoryId, String universeId) {
        Content category = CatalogCache.getInstance().getCategory(categoryId);
        if (category != null) {
            activity.showCategory(category, universeId);
        } else {
            Logger.error("Unknown category : " + categoryId);
        }
    }
}
