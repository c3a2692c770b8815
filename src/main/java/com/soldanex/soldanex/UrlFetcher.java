/*
 * Starts a FetchThread that replaces result with the url's body, then runs the callback through a
 * Handler made in the constructor.
 */
package com.soldanex.soldanex;

import android.os.Handler;

public class UrlFetcher {
	String url;
	public String result;
	private Thread worker;
	Handler handler;
	Runnable callback;

	public UrlFetcher(String url, String result) {
		this.url = url;
		this.result = result;
		this.worker = new FetchThread(this);
		this.handler = new Handler();
	}
	
    public void fetch(Runnable cb) {
    	callback = cb;
    	this.worker.start();
    }
}
