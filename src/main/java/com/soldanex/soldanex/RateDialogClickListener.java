/*
 * Button handler that repeats the cancel path: a visible, ticked remind checkbox resets
 * rateCheckCount to 0 before the dialog closes.
 */
package com.soldanex.soldanex;

import android.view.View;
import android.widget.CheckBox;

class RateDialogClickListener implements View.OnClickListener {
  final SoldanexActivity activity;

  RateDialogClickListener(SoldanexActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    CheckBox checkBox = (CheckBox) activity.dialog.findViewById(R.id.web_dialog_remind);
    if (checkBox.getVisibility() == View.VISIBLE) {
      if (checkBox.isChecked()) {
        activity.preferencesEditor.putLong("rateCheckCount", 0);
        activity.preferencesEditor.commit();
      }
    }
    // The dialog closes whether or not the counter was reset.
    activity.dismissDialog();
  }
}
