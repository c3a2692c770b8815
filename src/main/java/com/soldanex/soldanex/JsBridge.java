package com.soldanex.soldanex;

import android.webkit.JavascriptInterface;
import android.widget.Toast;

public class JsBridge {
	SoldanexActivity activity;
	/** Instantiate the interface and set the context */
	JsBridge(SoldanexActivity act) {
		activity = act;
	}
	/** Pass a two-argument action from the WebView's Javascript to the activity. */
	@JavascriptInterface
	public String doAction(String what, String data) {
		// The Javascript caller gets whatever handleJsCall returns. Only methods marked
		// @JavascriptInterface are reachable from the page.
		return activity.handleJsCall(what, data);
	}
	
	@JavascriptInterface
	public void showToast(String toast) {
		Toast.makeText(activity.getBaseContext(), toast, Toast.LENGTH_SHORT).show();
	}
}
