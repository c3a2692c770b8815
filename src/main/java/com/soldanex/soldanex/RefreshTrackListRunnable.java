/*
 * Runnable that reloads the track list by calling the activity's loadPlaylist with -1.
 */
package com.soldanex.soldanex;

class RefreshTrackListRunnable implements Runnable {
  final SoldanexActivity activity;

  RefreshTrackListRunnable(SoldanexActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    activity.loadPlaylist(-1);
  }
}
