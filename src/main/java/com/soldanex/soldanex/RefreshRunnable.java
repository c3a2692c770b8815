/*
 * Runnable wrapper around the activity's notifyStoreUpdate, so the refresh can be posted to run
 * later.
 */
package com.soldanex.soldanex;

class RefreshRunnable implements Runnable {
  final SoldanexActivity activity;

  RefreshRunnable(SoldanexActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    activity.notifyStoreUpdate();
  }
}
