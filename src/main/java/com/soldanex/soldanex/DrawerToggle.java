package com.soldanex.soldanex;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

class DrawerToggle extends android.support.v4.a.a_2 {
    final SoldanexActivity activity;

    DrawerToggle(SoldanexActivity activity, Activity activity1, DrawerLayout drawerlayout, int i, int j, int k) {
        super(activity1, drawerlayout, i, j, k);
        this.activity = activity;
    }

    @Override
    public void a(int state) {
        // Updates the sidebar selection only for state 1 when f(8388611) is false.
        if (state == 1 && activity.drawerLayout.f(8388611) == false) {
            activity.updateSidebarSelection(activity.addingToPlaylist);
        }
    }

    @Override
    public void a(View drawerView) {
        activity.refreshPlaylists();
    }

    /**
     * Resets the flag that is passed to updateSidebarSelection above.
     */
    @Override
    public void b(View drawerView) {
        activity.addingToPlaylist = false;
    }
}
