package com.soldanex.soldanex;

import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;

/**
 * Row 0 is all tracks, then the folders. While adding a track, a folder row takes it;
 * otherwise the row's folder is shown.
 */
class FolderClickListener implements AdapterView.OnItemClickListener {
    final SoldanexActivity activity;

    FolderClickListener(SoldanexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        if (activity.addingToPlaylist && position > 0) {
            activity.addTrackToPlaylist(activity.addingTrackIndex, position - 1);
        } else {
            activity.loadPlaylist(position - 1);
        }
        activity.drawerLayout.closeDrawer(Gravity.START);
    }
}
