/*
 * Callback delivering a list of items, with plain text messages through onMessage.
 */
package com.orange.vode.fr.vode.async;

import java.util.List;

public interface ListTextCallback extends TextCallback {
    void onListText(List items);
}
