/*
 * Drives the options menu by passing RoboMenuItem ids to onOptionsItemSelected and working the
 * dialog ShadowDialog reports as latest. Settings live in static SoldanexActivity fields.
 * AppHost.launch resets showLoop and showDebugData but not startAtEnd, so the test that sets
 * startAtEnd clears it itself. Playback started by PlaybackTest.tap is ended by the @After hook.
 */
package com.soldanex.soldanex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
    @After
    public void stop() {
        AppHost.stop();
    }

    static Dialog menu(SoldanexActivity activity, int item) {
        activity.onOptionsItemSelected(new RoboMenuItem(item));
        return ShadowDialog.getLatestDialog();
    }

    static void setSleepTimer(SoldanexActivity activity, int minutes, boolean on) {
        // Hours are pinned to 0, so the minutes alone set the timer; saving must close the dialog.
        Dialog sleep = menu(activity, R.id.menu_sleep);
        ((NumberPicker) sleep.findViewById(R.id.sleep_hours)).setValue(0);
        ((NumberPicker) sleep.findViewById(R.id.sleep_minutes)).setValue(minutes);
        ((ToggleButton) sleep.findViewById(R.id.sleep_enable)).setChecked(on);
        sleep.findViewById(R.id.sleep_save).performClick();
        assertFalse(sleep.isShowing());
    }

    @Test
    public void theSleepTimerStopsPlaybackAfterItsMinutes() {
        SoldanexActivity activity = AppHost.launch().get();
        PlaybackTest.tap(activity, 0);
        setSleepTimer(activity, 1, true);
        // One minute with zero hours reads as 0:01.
        assertEquals("Sleep timer set. Audio will stop in 0:01.", ShadowToast.getTextOfLatestToast());
        assertTrue(AppHost.service.playing);
        // Calls the tick directly instead of waiting a minute; with one minute set, a single tick
        // stops playback and resets playingIndex.
        AppHost.service.onSleepTick();
        AppHost.idle(100);
        assertFalse(AppHost.service.playing);
        assertEquals(-1, SoldanexActivity.playingIndex);

        // The timer has run out, so turning it off says nothing.
        setSleepTimer(activity, 1, false);
        assertEquals("Sleep timer set. Audio will stop in 0:01.", ShadowToast.getTextOfLatestToast());
        setSleepTimer(activity, 5, true);
        setSleepTimer(activity, 5, false);
        // Turning off a timer that is still running does show a toast, and leaves zero minutes
        // remaining.
        assertEquals("Sleep timer disabled.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, AppHost.service.getRemainingMinutes());
    }

    @Test
    public void settingsSaveTheFlagsAndDebugDataShowsThePlayersData() throws Exception {
        SoldanexActivity activity = AppHost.launch().get();
        Dialog settings = menu(activity, R.id.menu_settings);
        // Checked because AppHost.launch sets showLoop to true.
        assertTrue(((ToggleButton) settings.findViewById(R.id.settings_loop)).isChecked());
        ((ToggleButton) settings.findViewById(R.id.settings_loop)).setChecked(false);
        // A cleared number saves nothing and keeps the panel open.
        ((EditText) settings.findViewById(R.id.settings_dolby)).setText("");
        settings.findViewById(R.id.settings_save).performClick();
        assertTrue(settings.isShowing());
        // The rejected save wrote nothing, so showLoop keeps its value even though the toggle was
        // unchecked.
        assertTrue(SoldanexActivity.showLoop);
        ((ToggleButton) settings.findViewById(R.id.settings_end)).setChecked(true);
        ((ToggleButton) settings.findViewById(R.id.settings_debug)).setChecked(true);
        ((EditText) settings.findViewById(R.id.settings_dolby)).setText("3");
        settings.findViewById(R.id.settings_save).performClick();
        assertFalse(SoldanexActivity.showLoop);
        assertTrue(SoldanexActivity.startAtEnd);
        assertTrue(SoldanexActivity.showDebugData);
        // The dolby field is parsed into an int.
        assertEquals(3, SoldanexActivity.dolbyMode);
        SoldanexActivity.startAtEnd = false;

        SoldanexActivity.showLoop = true;
        PlaybackTest.tap(activity, 0);
        // Real time lets the playback thread start before the debug text is read.
        Thread.sleep(500);
        AppHost.idle(100);
        String text = ((TextView) activity.findViewById(R.id.nsDescriptionText)).getText().toString();
        assertTrue(text, text.startsWith("DEBUG DATA"));
        // The debug text reports the sample's rate of 22050 Hz.
        assertTrue(text, text.contains(" rate: 22050hz"));
    }

    @Test
    public void freeSpaceExportAndRateResetAnswer() throws Exception {
        SoldanexActivity activity = AppHost.launch().get();
        Dialog settings = menu(activity, R.id.menu_settings);
        settings.findViewById(R.id.settings_free_space).performClick();
        // The pattern allows digits, dots and E, since the megabyte figure may print in exponent
        // form.
        assertTrue(ShadowToast.getTextOfLatestToast().matches("Free space [0-9.E]+MB"));

        settings.findViewById(R.id.settings_export).performClick();
        assertEquals("JSON Created.", ShadowToast.getTextOfLatestToast());
        byte[] json = Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "amazon.sdktester.json").toPath());
        // The export copies res/raw/amazonsdktester.json byte for byte to the root of external
        // storage.
        assertArrayEquals(Files.readAllBytes(new File("res/raw/amazonsdktester.json").toPath()), json);

        settings.findViewById(R.id.settings_rate_reset).performClick();
        Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        // Rate reset opens the rating dialog, recognised by its remind button.
        assertTrue(rate.findViewById(R.id.web_dialog_remind) != null);
    }

    @Test
    public void deleteAllRemovesTheFilesAndSettingsAndStartsAnew() throws Exception {
        AppHost.installTrack("rain", "rain", false, true);
        SoldanexActivity activity = AppHost.launch().get();
        activity.createPlaylist("Rain songs");
        menu(activity, R.id.menu_settings).findViewById(R.id.settings_delete_all).performClick();
        // The delete-all confirmation is reached through activity.alertDialog, where it is stored.
        AlertDialog confirm = activity.alertDialog;
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle(100);
        // Confirming empties filesDir, clears all preferences and finishes the activity.
        assertEquals(0, activity.getFilesDir().listFiles().length);
        assertTrue(activity.preferences.getAll().isEmpty());
        assertTrue(activity.isFinishing());
        // The restart is checked only after real time passes, and it must be a new
        // SoldanexActivity.
        Thread.sleep(800);
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SoldanexActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void backThenExitFinishesAndStopsTheService() {
        SoldanexActivity activity = AppHost.launch().get();
        PlaybackTest.tap(activity, 0);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppHost.idle(100);
        // The negative button dismisses the exit prompt and leaves the activity running.
        assertFalse(activity.isFinishing());

        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idle(100);
        // The positive button finishes the activity, stops playback and stops PlayerService.
        assertTrue(activity.isFinishing());
        assertFalse(AppHost.service.playing);
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        assertEquals(PlayerService.class.getName(), stopped.getComponent().getClassName());
    }
}
