/*
 * Callback delivering one loaded VodItem, with text messages inherited from TextCallback.
 */
package com.orange.vode.fr.vode.async;

import com.orange.vode.fr.vode.model.VodItem;

public interface ItemCallback extends TextCallback {
    void onItemLoaded(VodItem item);
}
