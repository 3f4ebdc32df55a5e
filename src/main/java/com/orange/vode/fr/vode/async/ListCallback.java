/*
 * Callback delivering a list of items and whether that list is complete.
 */
package com.orange.vode.fr.vode.async;

import java.util.List;

public interface ListCallback extends ErrorCallback {
    void onListLoaded(List items, boolean complete);
}
