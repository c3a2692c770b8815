/*
 * Sets the activity's backPressed flag when the store's loading dialog is cancelled; choosing
 * Store in the menu clears it again.
 */
package com.soldanex.soldanex;

import android.content.DialogInterface;

/**
 * Cancelling the store's loading dialog stops LoadCheckRunnable's polling.
 */
class LoadingCancelListener implements DialogInterface.OnCancelListener {
    final SoldanexActivity activity;

    LoadingCancelListener(SoldanexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.backPressed = true;
    }
}
