/*
 * Runs when the rating dialog is cancelled: a shown and ticked remind checkbox resets the stored
 * rateCheckCount to 0, then the dialog is dismissed.
 */
package com.soldanex.soldanex;

import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;

class RateDialogCancelListener implements DialogInterface.OnCancelListener {
  final SoldanexActivity activity;

  RateDialogCancelListener(SoldanexActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    CheckBox checkBox = (CheckBox) activity.dialog.findViewById(R.id.web_dialog_remind);
    // A hidden checkbox leaves the counter unchanged even when it is ticked.
    if (checkBox.getVisibility() == View.VISIBLE) {
      if (checkBox.isChecked()) {
        activity.preferencesEditor.putLong("rateCheckCount", 0);
        activity.preferencesEditor.commit();
      }
    }
    activity.dismissDialog();
  }
}
