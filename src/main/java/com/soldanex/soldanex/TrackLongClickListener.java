/*
 * Shows a three-button dialog titled with the long-pressed track's title. Delete gets the list
 * row, Add to folder gets the track's index into the tracks array, and the dialog is kept in
 * activity.alertDialog.
 */
package com.soldanex.soldanex;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

/**
 * Long-press on a track row: Delete / Add to folder / Cancel.
 */
class TrackLongClickListener implements AdapterView.OnItemLongClickListener {
    final SoldanexActivity activity;

    TrackLongClickListener(SoldanexActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        // position is the visible row; playlistTrackIndexes maps it to an index in tracks, since a
        // folder view lists only some tracks.
        int trackIndex = activity.playlistTrackIndexes.get(position);
        String title = activity.tracks[trackIndex].title;
        activity.alertDialog = new AlertDialog.Builder(activity)
                .setPositiveButton("Delete", new DeleteTrackListener(activity, position, title))
                .setNegativeButton("Add to folder", new AddToFolderListener(activity, trackIndex))
                .setNeutralButton("Cancel", new NeutralDialogClickListener(activity))
                .create();
        activity.alertDialog.setTitle(title);
        activity.alertDialog.show();
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }
}
