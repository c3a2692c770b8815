/*
 * Binder callbacks for the billing service: on connect, stores com.a.a.a.b.a(boundService) as the
 * activity's billingService, then calls refreshTrackData; on disconnect, nulls it.
 */
package com.soldanex.soldanex;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class ServiceConnector implements ServiceConnection {
	final SoldanexActivity activity;

	ServiceConnector(SoldanexActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder boundService) {
		this.activity.billingService = com.a.a.a.b.a(boundService);
		this.activity.refreshTrackData();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		this.activity.billingService = null;
	}
}
