/*
 * Named int constants, each public, static and final, so callers compile the value into their own
 * code, and changing one means rebuilding every caller. The values rise by one in field order,
 * except that two values are skipped just before shrink_from_bottom. No two fields share a value,
 * and the class has no instance members.
 */
package com.android.toolbox;

public final class AnimationRes {
  public static final int appear = 2131034122;

  public static final int disappear = 2131034123;

  public static final int empty = 2131034124;

  public static final int grow_from_bottom = 2131034125;

  public static final int grow_from_bottomleft_to_topright = 2131034126;

  public static final int grow_from_bottomright_to_topleft = 2131034127;

  public static final int grow_from_top = 2131034128;

  public static final int grow_from_topleft_to_bottomright = 2131034129;

  public static final int grow_from_topright_to_bottomleft = 2131034130;

  public static final int pump_bottom = 2131034131;

  public static final int pump_top = 2131034132;

  /**
   * The jump from pump_top is two values, not one, so a new field cannot take the next number from
   * its place in this list.
   */
  public static final int shrink_from_bottom = 2131034135;

  public static final int shrink_from_bottomleft_to_topright = 2131034136;

  public static final int shrink_from_bottomright_to_topleft = 2131034137;

  public static final int shrink_from_top = 2131034138;

  public static final int shrink_from_topleft_to_bottomright = 2131034139;

  public static final int shrink_from_topright_to_bottomleft = 2131034140;

  public static final int slide_in_left = 2131034141;

  public static final int slide_in_right = 2131034142;

  public static final int slide_out_down = 2131034143;

  public static final int slide_out_left = 2131034144;

  public static final int slide_out_right = 2131034145;

  public static final int slide_top_to_bottom = 2131034146;
}
