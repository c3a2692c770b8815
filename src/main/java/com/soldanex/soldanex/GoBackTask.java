/*
 * Runnable that calls the loaded page's JavaScript goBack function in the activity's web view.
 */
package com.soldanex.soldanex;

class GoBackTask implements Runnable {
  final SoldanexActivity activity;

  GoBackTask(SoldanexActivity activity) {
    this.activity = activity;
  }

  @Override
  public void run() {
    activity.webView.loadUrl("javascript:goBack()");
  }
}
