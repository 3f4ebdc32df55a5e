package com.orange.vode.fr.vode.image;

/**
 * The shared owner that error reports (ErrorReportTask) are created for.
 */
public class ServiceLocator {
    private static ServiceLocator instance = null;

    public static ServiceLocator getInstance() {
        if (instance == null) {
            instance = new ServiceLocator();
        }
        return instance;
    }
}
