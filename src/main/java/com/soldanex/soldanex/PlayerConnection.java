/*
 * Keeps the activity's playerService field in step with the binding: set from the PlayerBinder on
 * connect and null on disconnect, so callers must allow for null before connection.
 */
package com.soldanex.soldanex;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class PlayerConnection implements ServiceConnection {
    final SoldanexActivity activity;

    PlayerConnection(SoldanexActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        activity.playerService = ((PlayerBinder) binder).getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        activity.playerService = null;
    }
}
