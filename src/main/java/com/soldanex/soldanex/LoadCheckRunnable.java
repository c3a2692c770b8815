/*
 * Polls for store data every 100 ms by reposting the activity's loadRunnable on loadHandler. A
 * back press cancels the wait, more than 300 ticks shows an error dialog, and loaded products open
 * the store; otherwise it requests categories if loading is set and posts the next tick.
 */
package com.soldanex.soldanex;

import android.app.AlertDialog;

class LoadCheckRunnable implements Runnable {
    final SoldanexActivity activity;

    LoadCheckRunnable(SoldanexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        if (activity.backPressed) {
            if (activity.loadingDialog != null) { activity.loadingDialog.dismiss(); }
            activity.dismissDialog();
            return;
        } else if (activity.counter > 300) {
            if (activity.loadingDialog != null) { activity.loadingDialog.dismiss(); }
            activity.alertDialog = new AlertDialog.Builder(activity)
                    .setPositiveButton("Ok", new StoreErrorDismissListener(this))
                    .create();
            activity.alertDialog.setTitle("Unable to load store");
            activity.alertDialog.setMessage("Sorry, there was an error communicating with the server. Please try again later.");
            activity.alertDialog.show();
            return;
        }
        if (SoldanexActivity.loading) {
            if (SoldanexActivity.products != null && SoldanexActivity.products.length > 0) {
                activity.openStore();
                return;
            }
            activity.fetchCategories();
        }
        activity.counter++;
        activity.loadHandler.postDelayed(activity.loadRunnable, 100L);
    }
}
