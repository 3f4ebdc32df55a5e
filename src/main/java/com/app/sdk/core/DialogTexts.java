/*
 * An immutable holder for the five texts of one prompt dialog, set once in the constructor and
 * read back through getters; the constructor checks none of them for null.
 */
package com.app.sdk.core;

/**
 * The title, message and button titles of a prompt dialog.
 */
class DialogTexts
{
  private final String title;
  private final String message;
  private final String neutralButtonTitle;
  private final String negativeButtonTitle;
  private final String positiveButtonTitle;

  /**
   * The three button titles fill the neutral, negative and positive fields in that order, so
   * swapping arguments at a call site swaps the buttons.
   */
  DialogTexts(String title, String message, String neutral, String negative, String positive)
  {
    this.title = title;
    this.message = message;
    neutralButtonTitle = neutral;
    negativeButtonTitle = negative;
    positiveButtonTitle = positive;
  }

  String getTitle() { return title; }

  String getMessage() { return message; }

  String getNeutralButtonTitle() { return neutralButtonTitle; }

  String getNegativeButtonTitle() { return negativeButtonTitle; }

  String getPositiveButtonTitle() { return positiveButtonTitle; }
}
