/*
 * View click handler that calls the activity's exitApp with true.
 */
package com.soldanex.soldanex;

import android.view.View;

class ResetClickListener implements View.OnClickListener {
  final SoldanexActivity activity;

  ResetClickListener(SoldanexActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.exitApp(true);
  }
}
