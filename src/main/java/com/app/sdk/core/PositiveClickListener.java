package com.app.sdk.core;

/**
 * The positive button of the prompt dialog: like the neutral one, it closes the dialog.
 */
class PositiveClickListener extends NeutralClickListener
{
  PositiveClickListener(AlertDialogRunner runner)
  {
    super(runner);
  }
}
