/*
 * Receives fetched categories together with the callback it should report to afterwards.
 */
package com.orange.vode.fr.vode.async;

import java.util.List;

public interface CategoryUpdateListener {
    void onCategoriesReady(List categories, String parentId, boolean forceRefresh, CategoriesCallback callback);
}
