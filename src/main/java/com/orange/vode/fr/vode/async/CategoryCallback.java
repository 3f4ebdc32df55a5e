/*
 * Callback receiving loaded categories with their parent Content; errors arrive through onError.
 */
package com.orange.vode.fr.vode.async;

import com.orange.vode.fr.vode.model.Content;

import java.util.List;

public interface CategoryCallback extends ErrorCallback {
    void onCategoriesLoaded(List categories, Content parentContent);
}
