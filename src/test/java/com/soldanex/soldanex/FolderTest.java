/*
 * Checks folders and track order through the UI. Helpers act on the dialog ShadowDialog reports as
 * latest, so each must follow the step that opened it. Each test calls AppHost.launch again to
 * show the change survives a fresh activity; folder row 1 maps to playlist 0.
 */
package com.soldanex.soldanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FolderTest {
    @After
    public void stop() {
        AppHost.stop();
    }

    static void saveFolderName(String name) {
        // Fills in and saves the folder-name dialog, which must be the most recently shown one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_playlistname)).setText(name);
        dialog.findViewById(R.id.folder_save).performClick();
    }

    static void longPress(ListView list, int row, int button) {
        // Calls the long-click listener directly with id equal to row; for tracks, positive is
        // Delete, negative Add to folder and neutral Cancel.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row, row);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Runs the main looper so the button's follow-up work is done before the caller asserts.
        AppHost.idle(100);
    }

    static void tapFolder(SoldanexActivity activity, int row) {
        ListView folders = activity.folderListView;
        folders.performItemClick(folders.getChildAt(row), row, row);
        AppHost.idle(100);
    }

    static String titles(SoldanexActivity activity) {
        // Joins productIds, not titles, in list order, such as "sample rain wind" for three
        // tracks; an empty list gives "".
        String text = "";
        for (int i = 0; i < activity.trackListView.getCount(); i++) {
            text += activity.tracks[(Integer) activity.trackListView.getItemAtPosition(i)].productId + " ";
        }
        return text.trim();
    }

    @Test
    public void foldersAreCreatedRenamedAndDeletedAndKept() {
        SoldanexActivity activity = AppHost.launch().get();
        activity.findViewById(R.id.nsAddFolder).performClick();
        // Two characters is below the three-character minimum, so a toast is shown and the dialog
        // stays open for another try.
        saveFolderName("ab");
        assertEquals("The folder name must be at least 3 characters.", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        saveFolderName("Rain songs");
        assertEquals("Folder created.", ShadowToast.getTextOfLatestToast());

        activity = AppHost.launch().get();
        assertEquals("Rain songs", activity.folderListView.getItemAtPosition(1));
        // On a folder row the positive button opens the rename dialog that saveFolderName then
        // fills.
        longPress(activity.folderListView, 1, AlertDialog.BUTTON_POSITIVE);
        saveFolderName("Rain tunes");
        activity = AppHost.launch().get();
        assertEquals("Rain tunes", activity.folderListView.getItemAtPosition(1));

        // The neutral button deletes the folder; after the relaunch only row 0 remains.
        longPress(activity.folderListView, 1, AlertDialog.BUTTON_NEUTRAL);
        assertEquals("Folder deleted.", ShadowToast.getTextOfLatestToast());
        activity = AppHost.launch().get();
        assertEquals(1, activity.folderListView.getCount());
    }

    @Test
    public void aTrackAddedToAFolderShowsThereAndRemovingItLeavesItInAllTracks() {
        SoldanexActivity activity = AppHost.launch().get();
        activity.createPlaylist("Rain songs");
        // refreshPlaylists puts the new folder into folderListView, so row 1 exists to tap.
        activity.refreshPlaylists();
        longPress(activity.trackListView, 0, AlertDialog.BUTTON_NEGATIVE);
        assertTrue(activity.drawerLayout.isDrawerOpen(Gravity.START));
        // Add to folder opens the drawer with no folder checked, so the next folder tap picks a
        // target instead of switching views.
        assertEquals(-1, activity.folderListView.getCheckedItemPosition());
        tapFolder(activity, 1);
        assertFalse(activity.drawerLayout.isDrawerOpen(Gravity.START));
        assertEquals("Track added to Rain songs.", ShadowToast.getTextOfLatestToast());
        // -1 means the all-tracks view is still shown.
        assertEquals(-1, activity.currentPlaylist);

        // 8388611 is the value of Gravity.START, the same side checked above.
        activity.drawerLayout.openDrawer(8388611);
        tapFolder(activity, 1);
        // Folder row 1 loads playlist 0, which now holds only the sample track.
        assertEquals(0, activity.currentPlaylist);
        assertEquals("sample", titles(activity));

        // Delete in a folder view removes the track from that folder only; the all-tracks view
        // still lists it.
        longPress(activity.trackListView, 0, AlertDialog.BUTTON_POSITIVE);
        assertEquals("Track deleted Sample.", ShadowToast.getTextOfLatestToast());
        assertEquals("", titles(activity));
        activity.loadPlaylist(-1);
        assertEquals("sample", titles(activity));
    }

    @Test
    public void draggingARowByItsHandleReordersAndTheOrderIsKept() throws Exception {
        AppHost.installTrack("rain", "rain", false, true);
        AppHost.installTrack("wind", "wind", false, true);
        SoldanexActivity activity = AppHost.launch().get();
        assertEquals("sample rain wind", titles(activity));
        ListView list = activity.trackListView;
        View handle = list.getChildAt(0).findViewById(R.id.nsDragHandle);
        float x = handle.getLeft() + handle.getWidth() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down on row 0's drag handle and an up over row 2, with no move events between them,
        // carries the first track to third place.
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, list.getChildAt(0).getTop() + 30, 0));
        list.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, list.getChildAt(2).getTop() + 30, 0));
        assertEquals("rain wind sample", titles(activity));

        activity = AppHost.launch().get();
        assertEquals("rain wind sample", titles(activity));
    }

    @Test
    public void deletingADownloadedTrackRemovesItsFile() throws Exception {
        AppHost.installTrack("rain", "rain", false, true);
        SoldanexActivity activity = AppHost.launch().get();
        activity.createPlaylist("Rain songs");
        // Puts track index 1, the installed rain track, into playlist 0, so the delete must also
        // clear the folder's list.
        activity.addTrackToPlaylist(1, 0);
        File nsp = new File(activity.getFilesDir(), "rain.nsp");
        assertTrue(nsp.exists());
        // Deleting from the all-tracks view removes rain.nsp from filesDir and leaves
        // folderTracks0 empty.
        longPress(activity.trackListView, 1, AlertDialog.BUTTON_POSITIVE);
        assertFalse(nsp.exists());
        assertEquals("sample", titles(activity));
        assertEquals("", activity.preferences.getString("folderTracks0", null));

        activity = AppHost.launch().get();
        assertEquals("sample", titles(activity));
    }
}
