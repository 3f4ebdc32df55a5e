/*
 * One named int constant, fixed at compile time and inlined into callers.
 */
package com.android.toolbox;

public final class LayoutRes {
  public static final int progress_dialog_fragment = 2130968685;
}
