/*
 * Adapter for the track list rows. Each row position is looked up in the ids list, which gives an
 * index into the TrackInfo array, so the ids list sets row order. getView reuses recycled rows
 * through a TrackViewHolder kept in the view tag. It then sets the title and artwork and gives the
 * playing track's row an animated glow.
 */
package com.soldanex.soldanex;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public class TrackListAdapter extends ArrayAdapter {
	private final Activity activity;
	private final TrackInfo[] tracks;
	private final List itemIds;
	public TrackListAdapter(Activity _activity, List ids, TrackInfo[] trackInfos) {
	    // The ids list is the adapter's data; ids [2, 0] show tracks[2] then tracks[0].
	    super(_activity, R.layout.track_list_item, ids);
	    activity = _activity;
	    tracks = trackInfos;
	    itemIds = ids;
	  }
	  @Override
	  public View getView(int position, View subView, ViewGroup parent) {
		  // use a holder class to speed up item rendering
		  int j = (Integer)itemIds.get(position);
		  
		  // Only new rows are inflated and given a holder; recycled rows already carry one in
		  // their tag.
		  if(subView == null) {
			  subView = activity.getLayoutInflater().inflate(R.layout.track_list_item, null);
			  TrackViewHolder vh = new TrackViewHolder();
			  vh.title = (TextView)subView.findViewById(R.id.nsTrackTitle);
			  vh.image = (ImageView)subView.findViewById(R.id.nsTrackImage);
			  vh.glow = (ImageView)subView.findViewById(R.id.nsGlowImage);
			  vh.dragHandle = (ImageView)subView.findViewById(R.id.nsDragHandle);
			  subView.setTag(vh);
		  }
		  TrackViewHolder vh = (TrackViewHolder)subView.getTag();
		  
		  String title = tracks[j].title;
		  
		  vh.title.setText(title);
		  try {
			    // A source with "/" is a file path; any other source is parsed as a drawable
			    // resource id. A file that cannot be opened falls back to the launcher icon.
			    if(tracks[j].source.contains("/")) {
					FileInputStream imageStream = new FileInputStream(tracks[j].source);
			    	Drawable drawable = Drawable.createFromStream(imageStream, tracks[j].source);
			    	imageStream.close();
			    	vh.image.setImageDrawable(drawable);
			    } else {
			    	// look up the item by resource id (for default artwork)
			    	Log.d("soldanex", "loading item by id: " + tracks[j].source);
			    	vh.image.setImageDrawable(activity.getResources().getDrawable(Integer.parseInt(tracks[j].source)));
			    }
		  } catch (IOException e) {
			  // no art, load default item
			  vh.image.setImageResource(R.drawable.ic_launcher);
		  }
		  
		  // Non-playing rows clear the glow, because a recycled row may still show an earlier one.
		  if(j == SoldanexActivity.playingIndex) {
			  vh.glow.setImageDrawable(activity.getResources().getDrawable(R.drawable.glow1024));
			  Animation animation = AnimationUtils.loadAnimation(activity, R.anim.fadeinout);
			  vh.glow.startAnimation(animation);
		  } else {
			  vh.glow.setImageDrawable(null);
		  }

		  return subView;
	  }
}
