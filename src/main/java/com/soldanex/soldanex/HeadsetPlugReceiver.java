/*
 * Turns each headset plug broadcast into a type -1 message with a toast text on the service's
 * shared broadcast intent. State 1 means plugged in; any other value means unplugged.
 */
package com.soldanex.soldanex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Headphones plugged in or unplugged: a type -1 broadcast whose toast the activity shows.
 */
class HeadsetPlugReceiver extends BroadcastReceiver {
    final PlayerService service;

    HeadsetPlugReceiver(PlayerService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing state extra reads as 0, so it reports unplugged.
        boolean plugged = intent.getIntExtra("state", 0) == 1;
        service.broadcastIntent.putExtra("type", -1);
        service.broadcastIntent.putExtra("toast", plugged ? "Headphones plugged in." : "Headphones unplugged.");
        service.sendBroadcast(service.broadcastIntent);
    }
}
