/*
 * Dialog button handler that dismisses the activity's alertDialog, calls exitApp(true), then
 * finishes the activity, in that order.
 */
package com.soldanex.soldanex;

import android.content.DialogInterface;

class ExitOnClickListener implements DialogInterface.OnClickListener {
    final SoldanexActivity activity;

    ExitOnClickListener(SoldanexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.alertDialog.dismiss();
        activity.exitApp(true);
        activity.finish();
    }
}
