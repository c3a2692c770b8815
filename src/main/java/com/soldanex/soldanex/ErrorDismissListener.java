/*
 * Dialog button handler that only dismisses the activity's current alertDialog, reached through
 * the PlaybackReceiver that built it for disk IO playback errors.
 */
package com.soldanex.soldanex;

import android.content.DialogInterface;

class ErrorDismissListener implements DialogInterface.OnClickListener {
    final PlaybackReceiver receiver;

    ErrorDismissListener(PlaybackReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        receiver.activity.alertDialog.dismiss();
    }
}
