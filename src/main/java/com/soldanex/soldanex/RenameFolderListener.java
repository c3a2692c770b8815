/*
 * Dialog button handler holding a zero-based folder index. A non-negative index makes folderDialog
 * open in rename mode, with that folder's current name filled in.
 */
package com.soldanex.soldanex;

import android.content.DialogInterface;

/**
 * Opens the folder dialog for renaming the folder at folderIndex.
 */
class RenameFolderListener implements DialogInterface.OnClickListener {
    final SoldanexActivity activity;
    final int folderIndex;

    RenameFolderListener(SoldanexActivity activity, int folderIndex) {
        this.activity = activity;
        this.folderIndex = folderIndex;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.folderDialog(folderIndex);
    }
}
