/*
 * Animates the refresh menu item by stepping refreshAngle 45 degrees every 200 ms and reposting
 * the activity's updateRunnable.
 */
package com.soldanex.soldanex;

class RefreshIconRunnable implements Runnable {
    final SoldanexActivity activity;

    RefreshIconRunnable(SoldanexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.refreshAngle += 45;
        //Either ic_action_refresh2 or ic_action_refresh3
        int icon = ((activity.refreshAngle % 90) == 0 ? R.drawable.ic_action_refresh2 :
                R.drawable.ic_action_refresh3);
        activity.refreshItem.setIcon(activity.rotateIcon(activity.refreshAngle - (activity.refreshAngle % 90), icon));
        if (activity.refreshAngle >= 360) { activity.refreshAngle = 0; }
        activity.refreshHandler.postDelayed(activity.updateRunnable, 200L);
        System.gc();
    }
}
