/*
 * Follows the same path as the TV-app deep link: once the category list loads, the shared helper
 * looks the id up in the cache and opens it. Failures are only logged, with a push-specific
 * message.
 */
package com.orange.vode.fr.vode.activity;

import com.android.toolbox.Logger;
import com.orange.vode.fr.vode.async.CategoriesCallback;

import java.util.List;

/**
 * Opens the category a push or deep link names, once the catalog has loaded it.
 */
class PushCategoryCallback implements CategoriesCallback {

    final MainActivity activity;
    final String categoryId;
    final String catalogId;

    PushCategoryCallback(MainActivity main, String category, String catalog) {
        activity = main;
        categoryId = category;
        catalogId = catalog;
    }

    @Override
    public void onListCategories(List categories, String parent) {
        // catalogId is passed in the helper's universe id slot.
        DeepLinkCategoryCallback.showLoadedCategory(activity, categoryId, catalogId);
    }

    @Override
    public void onFailure(String error) {
        Logger.error("Unknown category for push : " + categoryId + " " + error);
    }
}
