/*
 * Broadcast receiver that turns playback events into activity UI updates by dispatching on the
 * integer "type" extra. Type -1 shows the "toast" text. Types 1, 3, 4 and 5 push the "playing"
 * flag to updatePlay. Types 2, 4 and 5 can raise an alert stored in the activity's alertDialog
 * field, each with an Ok listener that holds this receiver. Unknown types are ignored, including a
 * missing extra, which defaults to 0.
 */
package com.soldanex.soldanex;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class PlaybackReceiver extends BroadcastReceiver {
    final SoldanexActivity activity;

    PlaybackReceiver(SoldanexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int type = intent.getIntExtra("type", 0);
        switch(type) {
            case -1:
                activity.showMessage(intent.getStringExtra("toast"));
                break;
            case 1:
                activity.updatePlay(intent.getBooleanExtra("playing", false));
                break;
            case 2:
                // Only the cache flag triggers the dialog; a type 2 broadcast without it does
                // nothing.
                if (intent.getBooleanExtra("cache", false)) {
                    //Cache out of space
                    activity.alertDialog = new AlertDialog.Builder(activity)
                            .setPositiveButton("Ok", new DismissAndExitListener(this))
                            .create();
                    activity.alertDialog.setTitle("Insufficient Disk Space Error!");
                    // The figure shown comes from PlayerService.lowSpaceThresholdMb, so the
                    // message follows that value.
                    activity.alertDialog.setMessage("You need at least "
                            + PlayerService.lowSpaceThresholdMb
                            + "MB of free space for this application to properly function. Please free up some space by deleting some files or apps and try again.");
                    activity.alertDialog.show();
                }
                break;
            case 3:
                activity.updatePlay(intent.getBooleanExtra("playing", false));
                break;
            case 4:
                activity.updatePlay(intent.getBooleanExtra("playing", false));
                activity.alertDialog = new AlertDialog.Builder(activity)
                        .setPositiveButton("Ok", new ReceiverDismissListener(this))
                        .create();
                activity.alertDialog.setTitle("Playback Error");
                activity.alertDialog.setMessage("We were unable to play the selected track. " +
                        "This is usually because another application is playing audio and is refusing to give up audio focus." +
                        " Please close any other music / audio apps and try again.");
                activity.alertDialog.show();
                break;
            case 5:
                // errorNum defaults to 0 and is appended after a literal "000", so error 7 reads
                // as 0007 and a missing value as 0000.
                int errorNum = intent.getIntExtra("errorNum", 0);
                activity.updatePlay(intent.getBooleanExtra("playing", false));
                // Each alert replaces whatever dialog alertDialog referenced before; its Ok
                // listener dismisses through this receiver's activity.
                activity.alertDialog = new AlertDialog.Builder(activity)
                        .setPositiveButton("Ok", new ErrorDismissListener(this))
                        .create();
                activity.alertDialog.setTitle("Playback Error");
                activity.alertDialog.setMessage("We were unable to play the selected track due to a disk IO error. " +
                        "Either the track couldn't be found or your " +
                        "deviced failed to provide the needed data. " +
                        "error: 000" + errorNum);
                activity.alertDialog.show();
                break;
            default:
                break;
        }
    }
}
