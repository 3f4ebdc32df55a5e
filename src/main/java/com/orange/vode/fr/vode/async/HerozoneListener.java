/*
 * Receives refreshed hero-zone articles along with the list callback to forward them to.
 */
package com.orange.vode.fr.vode.async;

import java.util.List;

public interface HerozoneListener  extends UpdateArticlesCallback {

    void onHerozoneLoaded(List result, ListCallback callback);
}
