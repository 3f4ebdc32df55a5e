/*
 * Final class with no fields, methods or state of any kind.
 */
package com.android.toolbox;

public final class EmptyHolder {
}
