/*
 * One-second startup sequence that reposts startupRunnable while startupTicks is at most 5. The
 * count resets to 0 while playerService is null. Tick 1 builds the layout, volume bar and drawer,
 * tick 4 dismisses the dialog, and ticks 4 and 5 refresh track info and run the review check.
 */
package com.soldanex.soldanex;

class StartupTickRunnable implements Runnable {
    final SoldanexActivity activity;

    StartupTickRunnable(SoldanexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.startupTicks++;
        if (activity.playerService == null) {
            activity.startupTicks = 0;
        } else if (activity.startupTicks == 1) {
            activity.setupMainLayout();
            activity.setupVolumeBar();
            activity.setupDrawer();
        } else if (activity.startupTicks == 4) {
            activity.dismissDialog();
        }
        if (activity.startupTicks <= 5) {
            if (activity.startupTicks > 3) {
                activity.replaceTrackInfo(-1);
                activity.checkInAndPromptReview();
            }
            activity.startHandler.postDelayed(activity.startupRunnable, 1000L);
        }
    }
}
