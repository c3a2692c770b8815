/*
 * Ok-button handler for the playback error dialog: it dismisses whichever dialog the receiver's
 * activity currently holds in alertDialog.
 */
package com.soldanex.soldanex;

import android.content.DialogInterface;

class ReceiverDismissListener implements DialogInterface.OnClickListener {
    final PlaybackReceiver receiver;

    ReceiverDismissListener(PlaybackReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        receiver.activity.alertDialog.dismiss();
    }
}
