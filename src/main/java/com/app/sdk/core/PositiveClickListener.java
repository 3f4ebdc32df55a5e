package com.app.sdk.core;

import android.content.DialogInterface;

/**
 * The positive button of the prompt dialog: it closes the dialog.
 */
class PositiveClickListener implements DialogInterface.OnClickListener
{
  final AlertDialogRunner runner;

  PositiveClickListener(AlertDialogRunner runner)
  {
    this.runner = runner;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
  }
}
