/*
 * Prints what the launched app shows instead of asserting it, so a person reads the output. It
 * relies on AppHost.launch for the bound PlayerService, and on AppHost.pcmBytes, which counts the
 * bytes handed to AudioTrack.
 */
package com.soldanex.soldanex;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under its host: launches the main screen, prints what it shows, taps the
 * first track, prints the play state, then taps it again. Run with mvn -q test -Dtest=AppLaunch.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLaunch {
    @Test
    public void start() throws Exception {
        SoldanexActivity activity = AppHost.launch().get();
        ListView list = activity.trackListView;
        System.out.println("Main screen: " + activity.getTitle());
        for (int i = 0; i < list.getCount(); i++) {
            // Each list item is an Integer index into activity.tracks, not a track itself.
            System.out.println("  track " + i + ": " + activity.tracks[(Integer) list.getItemAtPosition(i)].title);
        }
        System.out.println("  folders: " + activity.folderListView.getCount() + " row(s), first \""
                + activity.folderListView.getItemAtPosition(0) + "\"");

        View row = list.getChildAt(0);
        list.performItemClick(row, 0, list.getItemIdAtPosition(0));
        // Playback runs on its own thread, so real time passes before the main looper is idled for
        // the UI to catch up.
        Thread.sleep(1500);
        AppHost.idle(100);
        // The row is fetched again after the tap, and its TrackViewHolder tag gives the title and
        // the glow image.
        TrackViewHolder holder = (TrackViewHolder) list.getChildAt(0).getTag();
        System.out.println("Tapped \"" + holder.title.getText() + "\": playing=" + AppHost.service.playing
                + ", PCM bytes written=" + AppHost.pcmBytes.get()
                + ", row glows=" + (holder.glow.getDrawable() != null)
                + ", notifications=" + shadowOf(activity.getSystemService(android.app.NotificationManager.class)).size());
        System.out.println("Now playing: " + ((TextView) activity.findViewById(R.id.nsDescriptionText)).getText());

        // A second tap on the same row; the printed playing flag and playingIndex show what it
        // did.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        AppHost.idle(100);
        System.out.println("Tapped again: playing=" + AppHost.service.playing + ", playingIndex=" + SoldanexActivity.playingIndex);
    }
}
