/*
 * Thread that runs the activity's installDownload with the given stream and name, off the caller's
 * thread.
 */
package com.soldanex.soldanex;

import java.io.InputStream;

class StreamPump extends Thread {
	final SoldanexActivity activity;
	final InputStream stream;
	final String name;

	StreamPump(SoldanexActivity activity, InputStream stream, String name) {
		this.activity = activity;
		this.stream = stream;
		this.name = name;
	}

	@Override
	public void run() {
		this.activity.installDownload(this.stream, this.name);
	}

}
