/*
 * Timer task that forwards each firing to the held activity's reloadOnUi, adding no logic of its
 * own.
 */
package com.soldanex.soldanex;

import java.util.TimerTask;

class ActivityTimerTask extends TimerTask {
    final SoldanexActivity activity;

    ActivityTimerTask(SoldanexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.reloadOnUi();
    }
}
