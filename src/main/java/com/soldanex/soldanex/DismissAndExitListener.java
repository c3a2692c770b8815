/*
 * Dialog button handler used by PlaybackReceiver: it dismisses the activity's current alertDialog,
 * then finishes the activity.
 */
package com.soldanex.soldanex;

import android.content.DialogInterface;

class DismissAndExitListener implements DialogInterface.OnClickListener {
    final PlaybackReceiver receiver;

    DismissAndExitListener(PlaybackReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        receiver.activity.alertDialog.dismiss();
        receiver.activity.finish();
    }
}
