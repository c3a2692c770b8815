/*
 * Long-press handler for the folder drawer. Row 0 (all tracks) is refused; any other row opens a
 * dialog titled with the row's name, whose Rename and Delete buttons act on folder position minus
 * one.
 */
package com.soldanex.soldanex;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

/**
 * Long-press on a folder row: Rename / Delete / Cancel. The all-tracks row has no menu.
 */
class FolderLongClickListener implements AdapterView.OnItemLongClickListener {
    final SoldanexActivity activity;

    FolderLongClickListener(SoldanexActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        // Returning false leaves the press unconsumed, so no menu appears.
        if (position < 1) return false;
        activity.alertDialog = new AlertDialog.Builder(activity)
                .setPositiveButton("Rename", new RenameFolderListener(activity, position - 1))
                .setNeutralButton("Delete", new DeleteFolderListener(activity, position - 1))
                .setNegativeButton("Cancel", new NegativeDialogClickListener(activity))
                .create();
        activity.alertDialog.setTitle(parent.getItemAtPosition(position).toString());
        activity.alertDialog.show();
        return true;
    }
}
