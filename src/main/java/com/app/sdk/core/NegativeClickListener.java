package com.app.sdk.core;

/**
 * The negative button of the prompt dialog: like the neutral one, it closes the dialog.
 */
class NegativeClickListener extends NeutralClickListener
{
  NegativeClickListener(AlertDialogRunner runner)
  {
    super(runner);
  }
}
