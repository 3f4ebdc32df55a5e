/*
 * Callback reporting a category list for a parent id, or an error message.
 */
package com.orange.vode.fr.vode.async;

import java.util.List;

public interface CategoriesCallback {
    void onFailure(String error);

    void onListCategories(List categories, String parent);
}
