/*
 * Immutable pair of a receiver app's id and name, filled from the "appId" and "appName" of a
 * launch or join reply. Either value is an empty string when the reply lacks it.
 */
package com.orange.labs.cast;

/**
 * Id and name of a receiver app.
 */
public class ApplicationMetadata {
    private final String applicationId;
    private final String name;

    public ApplicationMetadata(String applicationId, String name) {
        this.applicationId = applicationId;
        this.name = name;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "ApplicationMetadata{" + applicationId + ", " + name + "}";
    }
}
