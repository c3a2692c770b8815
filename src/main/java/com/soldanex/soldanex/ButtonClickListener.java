/*
 * Click listener that forwards any click on the view it is attached to into the activity's
 * addFolderDialog.
 */
package com.soldanex.soldanex;

import android.view.View;

class ButtonClickListener implements View.OnClickListener {
    final SoldanexActivity activity;

    ButtonClickListener(SoldanexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.addFolderDialog();
    }
}
