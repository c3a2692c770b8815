/*
 * Timer task that calls the activity's checkDownloads each time its timer fires.
 */
package com.soldanex.soldanex;

import java.util.TimerTask;

class RefreshTask extends TimerTask {
	final SoldanexActivity activity;

	RefreshTask(SoldanexActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void run() {
		this.activity.checkDownloads();
	}
}
