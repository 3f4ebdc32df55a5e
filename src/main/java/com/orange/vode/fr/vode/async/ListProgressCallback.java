/*
 * Callback receiving the list built so far alongside progress messages.
 */
package com.orange.vode.fr.vode.async;

import java.util.List;

public interface ListProgressCallback extends ProgressCallback {
    void onListProgress(List currentList);
}
