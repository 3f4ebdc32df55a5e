/*
 * Callback delivering a ready VodItem, or an error message through onError.
 */
package com.orange.vode.fr.vode.async;

import com.orange.vode.fr.vode.model.VodItem;

public interface ItemErrorCallback extends ErrorCallback {
    void onItemReady(VodItem item);
}
