/*
 * Binder that hands a bound client the PlayerService instance itself for direct calls.
 */
package com.soldanex.soldanex;

import android.os.Binder;

class PlayerBinder extends Binder {
    final PlayerService service;

    PlayerBinder(PlayerService service) {
        this.service = service;
    }

    PlayerService getService() {
        return service;
    }
}
