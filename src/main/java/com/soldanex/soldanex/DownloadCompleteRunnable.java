/*
 * Runs once a download ends: drops the folder's preview entry, loads the folder's data.json as a
 * new track, refreshes the store and reports completion to the user.
 */
package com.soldanex.soldanex;

import java.io.File;

class DownloadCompleteRunnable implements Runnable {
  final SoldanexActivity activity;
  final String folderName;
  final File folder;

  DownloadCompleteRunnable(SoldanexActivity activity, String folderName, File folder) {
    this.activity = activity;
    this.folderName = folderName;
    this.folder = folder;
  }

  @Override
  public void run() {
    activity.removePreviewTrack(folderName);
    activity.loadNewTrack(folder.getPath() + "/data.json", true, true);
    activity.notifyStoreUpdate();
    activity.showMessage("Download complete");
  }
}
