/*
 * Builds up a display string by appending values after a separator, optionally passing each value
 * through an Android format string resource first.
 */
package com.orange.vode.fr.vode.utils;

import android.content.Context;

public class TextJoiner {

  public static String joinValues(String builder, String value, int format, Context ctx){
    return joinValuesWithSeparator(builder, value, format, ctx, " | ");
  }

  /**
   * Returns null when both inputs are null, and returns builder unchanged when only value is null.
   * A format of -1 means the value is used as it is; any other value is treated as a resource id
   * for ctx.getString(format, value). Example through joinValues: builder "A", value "B", format
   * -1 gives "A | B". An empty or null builder gives just "B" with no separator.
   */
  public static String joinValuesWithSeparator(String builder, String value, int format, Context ctx, String sep){
    StringBuilder stringBuilder = null;
    String newBuilder = builder;
    if (builder == null && value == null){
      newBuilder = null;
    }else{
      if (value != null){
        if (builder != null && builder.length() > 0){
          if (format == -1){
            stringBuilder = new StringBuilder(builder);
            stringBuilder.append(sep).append(value);
            newBuilder = stringBuilder.toString();
          }else{
            if (format != -1){
              stringBuilder = new StringBuilder(builder);
              stringBuilder.append(sep).append(ctx.getString(format, value));
              newBuilder =  stringBuilder.toString();
            }else{
              stringBuilder = new StringBuilder(builder);
              stringBuilder.append(sep).append(value);
              newBuilder =  stringBuilder.toString();
            }
          }
        }else{
          if (format == -1){
            newBuilder = value;
          }else{
            newBuilder = ctx.getString(format, value);
          }
        }
      }
    }

    return newBuilder;  
  }

}
