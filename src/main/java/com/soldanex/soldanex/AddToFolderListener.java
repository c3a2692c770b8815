/*
 * Dialog button handler that puts the activity into add-to-folder mode for one track and opens the
 * drawer. FolderClickListener then files the track under the next folder row tapped.
 */
package com.soldanex.soldanex;

import android.content.DialogInterface;
import android.view.Gravity;

/**
 * Opens the drawer so that the folder tapped next takes the track.
 */
class AddToFolderListener implements DialogInterface.OnClickListener {
    final SoldanexActivity activity;
    final int trackIndex;

    AddToFolderListener(SoldanexActivity activity, int trackIndex) {
        this.activity = activity;
        this.trackIndex = trackIndex;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.addingToPlaylist = true;
        activity.addingTrackIndex = trackIndex;
        activity.drawerLayout.openDrawer(Gravity.START);
    }
}
