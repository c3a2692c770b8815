/*
 * Shows the free space that FileUtils.getFreeSpaceMb reports for the app's cache directory path.
 */
package com.soldanex.soldanex;

import android.view.View;

class FreeSpaceClickListener implements View.OnClickListener {
  final SoldanexActivity activity;

  FreeSpaceClickListener(SoldanexActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View v) {
    float freeSpace = FileUtils.getFreeSpaceMb(activity.getBaseContext().getCacheDir().toString());
    // The float is printed as is, for example "Free space 123.5MB".
    activity.showMessage("Free space " + freeSpace + "MB");
  }
}
