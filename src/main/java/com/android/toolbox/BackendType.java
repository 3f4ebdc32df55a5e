/*
 * Two choices that image loads hand on to the registered loader.
 */
package com.android.toolbox;

public enum BackendType {
    BACKEND, WEB
}
