/*
 * Callback delivering the items on hand when a list load fails, plus error messages.
 */
package com.orange.vode.fr.vode.async;

import java.util.List;

public interface ListFailureCallback extends ErrorCallback {
    void onListFailed(List items);
}
