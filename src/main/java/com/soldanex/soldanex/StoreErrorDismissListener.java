/*
 * Ok-button handler for the store load error dialog; it reaches the activity through the
 * LoadCheckRunnable that created it and dismisses alertDialog.
 */
package com.soldanex.soldanex;

import android.content.DialogInterface;

class StoreErrorDismissListener implements DialogInterface.OnClickListener {
    final LoadCheckRunnable task;

    StoreErrorDismissListener(LoadCheckRunnable task) {
        this.task = task;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        task.activity.alertDialog.dismiss();
    }
}
