/*
 * On confirmation, deletes every file and folder directly under the app's files directory, clears
 * the activity's preferences, reports it, closes the alert dialog and restarts the app.
 */
package com.soldanex.soldanex;

import android.content.DialogInterface;

import java.io.File;

class DeleteAllTracksListener implements DialogInterface.OnClickListener {
  final SoldanexActivity activity;

  DeleteAllTracksListener(SoldanexActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    File[] files = new File(activity.getFilesDir().toString()).listFiles();
    // listFiles gives null when the directory cannot be listed; then no files are removed, but the
    // preferences are still cleared.
    if (files != null) {
      for (File file : files) {
        if (file.isDirectory()) {
          FileUtils.deleteDirectory(file);
        } else {
          file.delete();
        }
      }
    }
    activity.preferencesEditor.clear();
    activity.preferencesEditor.commit();
    activity.showMessage("Tracks deleted. The app will now restart.");
    activity.alertDialog.dismiss();
    activity.restartApp();
  }
}
