/*
 * Dialog button handler whose click does nothing; it keeps the activity reference but never reads
 * it.
 */
package com.soldanex.soldanex;

import android.content.DialogInterface;

class CancelDialogClickListener implements DialogInterface.OnClickListener {
  final SoldanexActivity activity;

  CancelDialogClickListener(SoldanexActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
  }
}
