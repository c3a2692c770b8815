/*
 * Dialog button handler that dismisses the activity's alertDialog field, not the dialog instance
 * passed into onClick.
 */
package com.soldanex.soldanex;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
  final SoldanexActivity activity;

  DismissDialogListener(SoldanexActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    activity.alertDialog.dismiss();
  }
}
