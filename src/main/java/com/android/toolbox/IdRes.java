/*
 * One named int constant, fixed at compile time and inlined into callers.
 */
package com.android.toolbox;

public final class IdRes {
  public static final int txt_message = 2131689732;
}
