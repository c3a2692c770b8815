/*
 * Confirm-button handler that deletes the playlist at a stored position and then tells the user
 * the folder was deleted.
 */
package com.soldanex.soldanex;

import android.content.DialogInterface;

class DeleteFolderListener implements DialogInterface.OnClickListener {
  final SoldanexActivity activity;
  /**
   * Captured when the dialog is built, so the click acts on whatever entry sits at this position
   * then.
   */
  final int folderPosition;

  DeleteFolderListener(SoldanexActivity activity, int folderPosition) {
    this.activity = activity;
    this.folderPosition = folderPosition;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    activity.deletePlaylist(folderPosition);
    activity.showMessage("Folder deleted.");
  }
}
