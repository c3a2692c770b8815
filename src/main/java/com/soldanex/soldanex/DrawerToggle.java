/*
 * Action-bar drawer toggle that keeps SoldanexActivity in step with the navigation drawer. Opening
 * refreshes the playlists, closing clears the addingToPlaylist flag, and starting a drag on a
 * closed drawer updates the sidebar selection first.
 */
package com.soldanex.soldanex;

import android.app.Activity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

class DrawerToggle extends android.support.v4.app.ActionBarDrawerToggle {
    final SoldanexActivity activity;

    DrawerToggle(SoldanexActivity activity, Activity hostActivity, DrawerLayout drawerLayout, int drawerImageRes,
            int openDrawerContentDescRes, int closeDrawerContentDescRes) {
        // The superclass ties the drawer icon and the open/close content descriptions to the given
        // layout.
        super(hostActivity, drawerLayout, drawerImageRes, openDrawerContentDescRes, closeDrawerContentDescRes);
        this.activity = activity;
    }

    @Override
    public void onDrawerStateChanged(int state) {
        // Updates the sidebar selection only when a drag starts on a closed drawer.
        if (state == DrawerLayout.STATE_DRAGGING && activity.drawerLayout.isDrawerOpen(Gravity.START) == false) {
            // Passes the current add-to-playlist flag, which onDrawerClosed resets to false.
            activity.updateSidebarSelection(activity.addingToPlaylist);
        }
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        activity.refreshPlaylists();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        activity.addingToPlaylist = false;
    }
}
