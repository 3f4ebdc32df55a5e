package com.app.sdk.core;

/**
 * Shows the SDK's prompt dialogs (AlertDialogRunner builds them).
 */
class DialogController
{
  /**
   * Rounds dp times the screen density to whole pixels.
   */
  int dpToPixels(float scale, int dp)
  {
    return (int) (dp * scale + 0.5f);
  }
}
