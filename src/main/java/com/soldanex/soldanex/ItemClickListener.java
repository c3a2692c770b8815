/*
 * Track list click handler: it maps the clicked row position through playlistTrackIndexes to a
 * track index, starts playback of that track, then invalidates the list views so the rows redraw.
 */
package com.soldanex.soldanex;

import android.view.View;
import android.widget.AdapterView;

class ItemClickListener implements AdapterView.OnItemClickListener {
    final SoldanexActivity activity;

    ItemClickListener(SoldanexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {
        activity.startPlayback(activity.playlistTrackIndexes.get(position));
        activity.trackListView.invalidateViews();
    }
}
