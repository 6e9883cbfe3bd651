/*
 * Dialog button handler for the menu activity whose click does nothing, so pressing it only lets
 * the dialog close as dialog buttons do.
 */
package com.draletro.mobile.daisy.librivox;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
  final MenuGridActivity activity;

  CancelClickListener(MenuGridActivity activity) {
    this.activity = activity;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    // Nothing to do; the dialog simply closes.
  }
}
