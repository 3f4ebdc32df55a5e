package com.orange.vode.fr.vode.image;

/**
 * Told the terminal model the back end knows a device by (ModelLookupTask).
 */
public interface ModelLookupCallback {
    void onModelFailed(String message);

    void onModelSuccess(String model);
}
