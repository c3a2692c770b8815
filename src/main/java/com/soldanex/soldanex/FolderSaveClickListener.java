/*
 * Save handler for the folder name dialog: reads the name field, renames the folder at folderIndex
 * or creates a new one, then refreshes playlists and closes the dialog.
 */
package com.soldanex.soldanex;

import android.view.View;
import android.widget.EditText;

class FolderSaveClickListener implements View.OnClickListener {
  final SoldanexActivity activity;
  /**
   * A value of -1 or lower means create a new folder; 0 or higher is the index of the folder to
   * rename.
   */
  final int folderIndex;

  FolderSaveClickListener(SoldanexActivity activity, int folderIndex) {
    this.activity = activity;
    this.folderIndex = folderIndex;
  }

  @Override
  public void onClick(View v) {
    if (activity.dialog != null) {
      EditText folderNameField = (EditText) activity.dialog.findViewById(R.id.edit_playlistname);
      if (folderNameField != null) {
        String playlistName = folderNameField.getText().toString();
        // A name such as "ab", under 3 characters, saves nothing and keeps the dialog open with a
        // hint.
        if (playlistName != null && playlistName.length() >= 3) {
          if (folderIndex > -1) {
            activity.renamePlaylist(playlistName, folderIndex);
            activity.showMessage("Folder edited.");
          } else {
            activity.createPlaylist(playlistName);
            activity.showMessage("Folder created.");
          }
          activity.refreshPlaylists();
          activity.dismissDialog();
        } else {
          activity.showMessage("The folder name must be at least 3 characters.");
        }
      }
    }
  }
}
