/*
 * View click handler that asks the activity to show its delete-all confirmation dialog.
 */
package com.soldanex.soldanex;

import android.view.View;

class OpenPanelClickListener implements View.OnClickListener {
  final SoldanexActivity activity;

  OpenPanelClickListener(SoldanexActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.showDeleteAllDialog();
  }
}
