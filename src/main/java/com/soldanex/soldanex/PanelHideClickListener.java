/*
 * View click handler that closes the activity's current dialog via dismissDialog, as
 * DialogDismissClickListener does.
 */
package com.soldanex.soldanex;

import android.view.View;

class PanelHideClickListener implements View.OnClickListener {
  final SoldanexActivity activity;

  PanelHideClickListener(SoldanexActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.dismissDialog();
  }
}
