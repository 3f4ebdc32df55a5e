package com.app.sdk.core;

import android.content.DialogInterface;

/**
 * The negative button of the prompt dialog: it closes the dialog.
 */
class NegativeClickListener implements DialogInterface.OnClickListener
{
  final AlertDialogRunner runner;

  NegativeClickListener(AlertDialogRunner runner)
  {
    this.runner = runner;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
  }
}
