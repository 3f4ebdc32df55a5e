/*
 * Gathers distinct, non-null category strings and turns them into a selector whose bundle and
 * cached list refer to the same ArrayList. When no category was added, build returns the shared
 * EMPTY selector.
 */
package com.orange.labs.cast.common.mediarouter.routing;

import android.os.Bundle;

import java.util.ArrayList;

/**
 * Builds a MediaRouteSelector; without categories the EMPTY selector is returned.
 */
public final class MediaRouteSelectorBuilder {
    private ArrayList categories;

    public MediaRouteSelector build() {
        MediaRouteSelector selector;
        if(categories == null){
            selector = MediaRouteSelector.EMPTY;
        }else{
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("controlCategories", categories);
            // The builder's own list becomes the selector's cached category list, so categories
            // added after build also show in that selector.
            selector = new MediaRouteSelector(bundle, categories);
        }
        return selector;
    }

    public MediaRouteSelectorBuilder() {}

    public MediaRouteSelectorBuilder addCategory(String category) {
        if(category == null)
            throw new IllegalArgumentException("category must not be null");
        else{
            if(categories == null)
                categories = new ArrayList();
            // Duplicates are dropped: adding "a" twice leaves a list of size one.
            if(!categories.contains(category))
                categories.add(category);
            return this;
        }
    }
}
