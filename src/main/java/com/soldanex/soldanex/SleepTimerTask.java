/*
 * Timer task that calls the service's onSleepTick on each run of its schedule.
 */
package com.soldanex.soldanex;

import java.util.TimerTask;

class SleepTimerTask extends TimerTask {
    final PlayerService service;

    SleepTimerTask(PlayerService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.onSleepTick();
    }
}
