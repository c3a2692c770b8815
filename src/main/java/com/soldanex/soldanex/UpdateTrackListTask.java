/*
 * Runnable that has the page rebuild its track list by calling the JavaScript
 * updateTrackListFromData in the web view.
 */
package com.soldanex.soldanex;

class UpdateTrackListTask implements Runnable {
  final SoldanexActivity activity;

  UpdateTrackListTask(SoldanexActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    activity.webView.loadUrl("javascript:updateTrackListFromData()");
  }
}
