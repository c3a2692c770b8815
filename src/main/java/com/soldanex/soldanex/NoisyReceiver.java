/*
 * Stops the service's playback on every broadcast it gets, whatever the intent; the filter it is
 * registered with decides what triggers it.
 */
package com.soldanex.soldanex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Headphones unplugged: stops playback.
 */
class NoisyReceiver extends BroadcastReceiver {
    final PlayerService service;

    NoisyReceiver(PlayerService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        service.stopPlayback(true);
    }
}
