/*
 * Runnable that calls the loaded page's JavaScript toggleMenu function in the activity's web view.
 */
package com.soldanex.soldanex;

class ToggleMenuTask implements Runnable {
  final SoldanexActivity activity;

  ToggleMenuTask(SoldanexActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    activity.webView.loadUrl("javascript:toggleMenu()");
  }
}
