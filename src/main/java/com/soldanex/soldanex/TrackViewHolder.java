package com.soldanex.soldanex;

import android.widget.ImageView;
import android.widget.TextView;

// holds the views of one track list row
class TrackViewHolder {
	/**
	 * Filled once when the row is inflated, then reused with the recycled view.
	 */
	public TextView title;
	public ImageView image;
	public ImageView glow;
	public ImageView dragHandle;
}
