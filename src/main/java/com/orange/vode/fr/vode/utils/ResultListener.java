/*
 * Callback contract for handing back either one text message or a raw list of values.
 */
package com.orange.vode.fr.vode.utils;

import java.util.List;

public interface ResultListener {
  public void onMessageReceived(String pMessage);
  public void onListReceived(List pValues);
}
