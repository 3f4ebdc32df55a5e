package com.app.sdk.core;

import android.content.DialogInterface;

/**
 * The neutral button of the prompt dialog: it closes the dialog.
 */
class NeutralClickListener implements DialogInterface.OnClickListener
{
  final AlertDialogRunner runner;

  NeutralClickListener(AlertDialogRunner runner)
  {
    this.runner = runner;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
  }
}
