/*
 * Runnable that renders the shared static stringCache as sorted "key: value" lines under a header
 * and shows the result in the activity's nsDescriptionText view.
 */
package com.soldanex.soldanex;

import android.widget.TextView;

import java.util.Arrays;

class DebugDataRunnable implements Runnable {
    final SoldanexActivity activity;

    DebugDataRunnable(SoldanexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {

        String text = "DEBUG DATA \n\n";
        if (!SoldanexActivity.stringCache.isEmpty()) {
            String[] keys = new String[SoldanexActivity.stringCache.size()];
            Object[] objKeys = SoldanexActivity.stringCache.keySet().toArray();
            // Sorting gives an alphabetical listing, but Arrays.sort on Object[] requires the keys
            // to be mutually Comparable, such as all strings.
            Arrays.sort(objKeys);

            for (Object key : objKeys) {
                text += key.toString() + ": " + SoldanexActivity.stringCache.get(key) + "\n";
            }
        }

        TextView descriptionText = (TextView) activity.findViewById(R.id.nsDescriptionText);
        // findViewById returns null when the current layout lacks this view, and the text is then
        // dropped.
        if (descriptionText != null) { descriptionText.setText(text); }
    }
}
