/*
 * Drop handler for the drag-sort track list: it moves the track from the old to the new position,
 * saves the playlist, then invalidates the list so the rows redraw.
 */
package com.soldanex.soldanex;

class ReorderListener implements com.mobeta.android.dslv.DragSortListView.DropListener {
    final SoldanexActivity activity;

    ReorderListener(SoldanexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void drop(int from, int to) {
        activity.moveTrack(from, to);
        activity.savePlaylist();
        activity.trackListView.invalidateViews();
    }
}
