/*
 * Callback delivering a ready list, with plain text messages through onMessage.
 */
package com.orange.vode.fr.vode.async;

import java.util.List;

public interface ListMessageCallback extends TextCallback {
    void onListReady(List items);
}
