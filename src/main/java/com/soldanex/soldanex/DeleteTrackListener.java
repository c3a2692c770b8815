/*
 * Confirm handler that removes the track at a stored list position and shows a message naming that
 * track.
 */
package com.soldanex.soldanex;

import android.content.DialogInterface;

class DeleteTrackListener implements DialogInterface.OnClickListener {
  final SoldanexActivity activity;
  final int trackPosition;
  /**
   * Used only in the message; removal goes by trackPosition, so both must refer to the same track.
   */
  final String trackName;

  DeleteTrackListener(SoldanexActivity activity, int trackPosition, String trackName) {
    this.activity = activity;
    this.trackPosition = trackPosition;
    this.trackName = trackName;
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    activity.removeTrack(trackPosition);
    activity.showMessage("Track deleted " + trackName + ".");
  }
}
