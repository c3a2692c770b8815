/*
 * Resets the rating prompt by setting rateLastCheck to 0 and rateCheckCount to 11, closes the
 * dialog, then runs the review check again at once.
 */
package com.soldanex.soldanex;

import android.view.View;

class RateResetClickListener implements View.OnClickListener {
  final SoldanexActivity activity;

  RateResetClickListener(SoldanexActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    activity.preferencesEditor.putLong("rateLastCheck", 0);
    activity.preferencesEditor.putLong("rateCheckCount", 11);
    activity.preferencesEditor.commit();
    activity.dismissDialog();
    activity.checkInAndPromptReview();
  }
}
