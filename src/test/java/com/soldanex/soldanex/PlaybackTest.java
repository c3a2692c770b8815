/*
 * Robolectric tests that launch SoldanexActivity through AppHost and check playback from outside.
 * They tap track rows, then read AppHost.service.playing, the static SoldanexActivity.playingIndex
 * (-1 while nothing plays), the row views, the notification, dialogs and toasts. Other tests cover
 * the volume bar, the noisy-audio and focus-loss stops, the drawer and the rate dialog's stored
 * counters. The static helpers tap and pcmAfterPlaying are shared with StoreTest, and AppHost.stop
 * runs after each test.
 */
package com.soldanex.soldanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.Gravity;
import android.view.MenuItem;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    @After
    public void stop() {
        AppHost.stop();
    }

    /**
     * Clicks through performItemClick, the same path a touch takes to the list's item-click
     * listener, then idles. getChildAt counts only visible children, so row matches the list
     * position only while the list is scrolled to the top.
     */
    static void tap(SoldanexActivity activity, int row) {
        ListView list = activity.trackListView;
        list.performItemClick(list.getChildAt(row), row, list.getItemIdAtPosition(row));
        AppHost.idle(100);
    }

    /**
     * Returns how much AppHost.pcmBytes grew during an 800 ms real sleep and the idle after it.
     * Anything counted before the call is left out, so a positive result shows growth inside this
     * window.
     */
    static long pcmAfterPlaying() throws InterruptedException {
        long before = AppHost.pcmBytes.get();
        Thread.sleep(800);
        AppHost.idle(100);
        return AppHost.pcmBytes.get() - before;
    }

    @Test
    public void tapPlaysTheSampleAndTapAgainStopsIt() throws Exception {
        SoldanexActivity activity = AppHost.launch().get();
        assertEquals(1, activity.trackListView.getCount());
        tap(activity, 0);
        assertTrue(pcmAfterPlaying() > 0);
        assertTrue(AppHost.service.playing);
        // The holder is read once here and checked again after the stop, so the test expects the
        // stop to clear the glow on this same holder.
        TrackViewHolder row = (TrackViewHolder) activity.trackListView.getChildAt(0).getTag();
        assertEquals("Sample", row.title.getText().toString());
        assertNotNull(row.glow.getDrawable());
        // The shadow counts posted notifications, and there must be exactly one while the sample
        // plays.
        assertEquals(1, shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).size());

        // Tapping the row that is already playing toggles playback off instead of restarting it.
        tap(activity, 0);
        assertFalse(AppHost.service.playing);
        assertEquals(-1, SoldanexActivity.playingIndex);
        assertNull(row.glow.getDrawable());
    }

    @Test
    public void aTrackInstalledInFilesDirIsListedAndPlays() throws Exception {
        AppHost.installTrack("rain", "rain", false, true);
        SoldanexActivity activity = AppHost.launch().get();
        assertEquals(2, activity.trackListView.getCount());
        tap(activity, 1);
        assertTrue(pcmAfterPlaying() > 0);
        assertEquals(1, SoldanexActivity.playingIndex);
        assertEquals("rain title\nsub", ((TextView) activity.findViewById(R.id.nsDescriptionText)).getText().toString());

        // Drawing the row's art leaves no file open.
        int open = new File("/proc/self/fd").list().length;
        // /proc/self/fd lists this process's open descriptors on Linux. Twenty getView calls must
        // add fewer than ten, so a descriptor left open on every call (20) fails, while a few
        // opened elsewhere in the meantime are tolerated.
        for (int i = 0; i < 20; i++) activity.trackListView.getAdapter().getView(1, null, activity.trackListView);
        assertTrue(new File("/proc/self/fd").list().length < open + 10);
    }

    @Test
    public void aTrackWithoutItsFileShowsError0007AndACorruptOneStops() throws Exception {
        AppHost.installTrack("gone", "gone", false, false);
        AppHost.installTrack("junk", "junk", false, false);
        AppHost.installTrack("short", "short", false, false);
        // The sample with a byte of its second page, a header page, changed, and cut off there.
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        // The path is relative, so the tests must run with the module folder as working directory.
        byte[] sample = Files.readAllBytes(new File("res/raw/sample.nsp").toPath());
        // short.nsp is written before the byte at 1300 is changed, so it holds the first 2048
        // unchanged bytes, while junk.nsp gets the whole sample with that one byte raised.
        Files.write(new File(files, "short.nsp").toPath(), Arrays.copyOf(sample, 2048));
        sample[1300]++;
        Files.write(new File(files, "junk.nsp").toPath(), sample);
        SoldanexActivity activity = AppHost.launch().get();
        // Row 1 is gone, whose .nsp is never written; rows 2 and 3 are junk and short, in the
        // order they were installed.
        tap(activity, 1);
        ShadowAlertDialog error = shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog());
        assertEquals("Playback Error", error.getTitle().toString());
        assertTrue(error.getMessage().toString().endsWith("error: 0007"));
        assertFalse(AppHost.service.playing);
        assertEquals(-1, SoldanexActivity.playingIndex);

        // The corrupt files are checked only for their end state, after a further 300 ms real
        // sleep: not playing and index -1. No dialog is asserted for them.
        for (int row = 2; row <= 3; row++) {
            tap(activity, row);
            Thread.sleep(300);
            AppHost.idle(100);
            assertFalse(AppHost.service.playing);
            assertEquals(-1, SoldanexActivity.playingIndex);
        }
    }

    @Test
    public void theVolumeBarSetsTheMusicVolume() {
        SoldanexActivity activity = AppHost.launch().get();
        SeekBar bar = (SeekBar) activity.findViewById(R.id.nsVolumeBar);
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), bar.getMax());
        // setProgress reports fromUser as false, so the activity's listener must set the volume
        // whatever the source. The value 3 must lie within the shadow's stream maximum.
        bar.setProgress(3);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void unpluggingHeadphonesOrLosingFocusStopsPlayback() throws Exception {
        SoldanexActivity activity = AppHost.launch().get();
        tap(activity, 0);
        activity.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        AppHost.idle(100);
        assertFalse(AppHost.service.playing);
        assertEquals(-1, SoldanexActivity.playingIndex);

        // The broadcast's stop reset playingIndex to -1, so this tap starts playback again instead
        // of toggling it off.
        tap(activity, 0);
        assertTrue(AppHost.service.playing);
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // The shadow keeps the last requestAudioFocus call, so playback must have asked for focus.
        // Its listener is then called directly with a permanent loss.
        shadowOf(audio).getLastAudioFocusRequest().listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        AppHost.idle(100);
        assertFalse(AppHost.service.playing);
    }

    @Test
    public void pluggingHeadphonesShowsAToast() {
        SoldanexActivity activity = AppHost.launch().get();
        // In ACTION_HEADSET_PLUG a state of 0 means unplugged, which matches the toast text
        // expected.
        activity.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        AppHost.idle(100);
        assertEquals("Headphones unplugged.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theDrawerOpensOnAllTracks() {
        SoldanexActivity activity = AppHost.launch().get();
        MenuItem home = new RoboMenuItem(android.R.id.home);
        // The home item toggles the drawer: the first call opens it and the second closes it.
        activity.onOptionsItemSelected(home);
        // The DrawerLayout used here ignores the gravity and reports a single open flag.
        assertTrue(activity.drawerLayout.isDrawerOpen(Gravity.START));
        assertEquals("All tracks", activity.folderListView.getItemAtPosition(0));
        assertEquals(0, activity.folderListView.getCheckedItemPosition());
        activity.onOptionsItemSelected(home);
        assertFalse(activity.drawerLayout.isDrawerOpen(Gravity.START));
    }

    @Test
    public void theRateDialogShowsPastTenCheckInsAndTheRemindBoxResetsTheCount() {
        // commit writes synchronously, so the launch below reads a count of 9 and a last check 2 ×
        // 86400000 ms (two days) ago.
        RuntimeEnvironment.getApplication().getSharedPreferences("soldanex", Context.MODE_PRIVATE).edit()
                .putLong("rateCheckCount", 9).putLong("rateLastCheck", System.currentTimeMillis() - 2 * 86400000L).commit();
        SoldanexActivity activity = AppHost.launch().get();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        ((CheckBox) rate.findViewById(R.id.web_dialog_remind)).setChecked(true);
        rate.findViewById(R.id.web_dialog_close).performClick();
        assertFalse(rate.isShowing());
        assertEquals(0, activity.preferences.getLong("rateCheckCount", -1));
    }

    @Test
    public void theRateDialogWaitsADayAfterTheLastOne() {
        RuntimeEnvironment.getApplication().getSharedPreferences("soldanex", Context.MODE_PRIVATE).edit()
                .putLong("rateCheckCount", 20).putLong("rateLastCheck", System.currentTimeMillis()).commit();
        SoldanexActivity activity = AppHost.launch().get();
        assertNull(activity.findViewById(R.id.web_dialog_remind));
        // Passes when the latest dialog is not the rate dialog or is not showing.
        assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.web_dialog_remind) != null
                && ShadowDialog.getLatestDialog().isShowing());
        // The launch raises the count from 20 to 22 even though no dialog is shown.
        assertEquals(22, activity.preferences.getLong("rateCheckCount", -1));
    }
}
