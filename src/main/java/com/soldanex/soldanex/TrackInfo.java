/*
 * Holds one track's fields; defaults are empty strings, id -1, count one, unpurchased and enabled.
 */
package com.soldanex.soldanex;

public class TrackInfo {
	String title;
	String subtitle;
	String source;
	Integer id;
	String preview;
	String productId;
	int count;
	boolean purchased;
	boolean enabled;
	public TrackInfo() {
		title = "";
		subtitle = "";
		source = "";
		id = -1;
		preview = "";
		productId = "";
		count = 1;
		purchased = false;
		enabled = true;
	}
}
