/*
 * Robolectric tests of the in-app store. Each test writes a catalogue and two zips into a
 * temporary folder, serves them with StoreServer on localhost port 8642 and launches the activity.
 * openStore then takes the JsBridge registered as "Android", and its doAction calls stand in for
 * the page's JavaScript. Downloads are awaited by polling, and results are read from
 * activity.tracks, the product JSON, toasts and dialogs.
 */
package com.soldanex.soldanex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import server.StoreServer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {
    File folder;
    HttpServer server;
    SoldanexActivity activity;
    JsBridge page;

    @Before
    public void startStore() throws Exception {
        folder = Files.createTempDirectory("store").toFile();
        Files.write(new File(folder, "categories.json").toPath(), "[{\"productId\":\"rain\",\"title\":\"Rain\"}]".getBytes());
        byte[] nsp = Files.readAllBytes(new File("res/raw/sample.nsp").toPath());
        // The preview zip nests its files under this folder name, with a data.json that names
        // p.nsp as the preview. The full zip keeps data.json under rain/ and rain.nsp at its root.
        // Both carry the bundled sample, so an installed track plays.
        String preview = "com.HolographicAudioTheater.Soldanex.rain/";
        zip("rain-preview.zip", preview + "data.json", "{\"productId\":\"rain\",\"title\":\"Rain\",\"preview\":\"p.nsp\"}".getBytes(), preview + "p.nsp", nsp);
        zip("rain.zip", "rain/data.json", "{\"productId\":\"rain\",\"title\":\"Rain\"}".getBytes(), "rain.nsp", nsp);
        server = StoreServer.start(8642, folder);
        activity = AppHost.launch().get();
    }

    @After
    public void stop() {
        server.stop(0);
        AppHost.stop();
    }

    /**
     * putNextEntry closes the previous entry, and close finishes the last entry and the zip's
     * directory, so no closeEntry call is needed.
     */
    void zip(String name, String firstName, byte[] first, String secondName, byte[] second) throws Exception {
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(folder, name)));
        zip.putNextEntry(new ZipEntry(firstName));
        zip.write(first);
        zip.putNextEntry(new ZipEntry(secondName));
        zip.write(second);
        zip.close();
    }

    void openStore() throws Exception {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_store));
        // Polls at most 100 times, sleeping 50 ms and idling each time, while the static loading
        // flag is set. The assertions after the loop fail if the page never came up.
        for (int i = 0; i < 100 && SoldanexActivity.loading; i++) {
            Thread.sleep(50);
            AppHost.idle(100);
        }
        assertEquals(View.VISIBLE, activity.webView.getVisibility());
        assertEquals("file:///android_asset/store.html", shadowOf(activity.webView).getLastLoadedUrl());
        page = (JsBridge) shadowOf(activity.webView).getJavascriptInterface("Android");
    }

    void waitForDownloads() throws Exception {
        // Waits on both the refresh timer and the download queue, but only the empty queue is
        // asserted, so a timer still set after 100 rounds does not fail here.
        for (int i = 0; i < 100 && (activity.refreshTimer != null || !activity.downloads.isEmpty()); i++) {
            Thread.sleep(50);
            AppHost.idle(100);
        }
        assertTrue(activity.downloads.isEmpty());
    }

    @Test
    public void theStoreListsTheCatalogueAndAPreviewInstallsAPlayableTrack() throws Exception {
        openStore();
        assertEquals("[{\"productId\":\"rain\",\"title\":\"Rain\",\"status\":1,\"downloaded\":false}]", page.doAction("products", ""));
        page.doAction("preview", "rain");
        // The status moves from 1 to 5 as soon as the preview is asked for, before the download
        // ends.
        assertTrue(page.doAction("products", "").contains("\"status\":5"));
        waitForDownloads();
        assertEquals(2, activity.tracks.length);
        assertFalse(activity.tracks[1].purchased);
        assertEquals("Download complete", ShadowToast.getTextOfLatestToast());
        PlaybackTest.tap(activity, 1);
        assertTrue(PlaybackTest.pcmAfterPlaying() > 0);
        assertEquals(1, SoldanexActivity.playingIndex);
    }

    @Test
    public void anOwnedDownloadReplacesThePreviewAndPlays() throws Exception {
        AppHost.installTrack("com.HolographicAudioTheater.Soldanex.rain", "rain", true, true);
        // The activity from startStore was launched before this install, so a fresh launch is
        // taken.
        activity = AppHost.launch().get();
        AppHost.billing.addOwnedItem("rain");
        openStore();
        page.doAction("refresh", "");
        assertTrue(page.doAction("products", "").contains("\"status\":2"));
        page.doAction("download", "rain");
        waitForDownloads();
        // There are still two tracks: the owned download takes the preview's place, and the
        // preview's folder in the files dir is removed.
        assertEquals(2, activity.tracks.length);
        assertTrue(activity.tracks[1].purchased);
        assertFalse(new File(activity.getFilesDir(), "com.HolographicAudioTheater.Soldanex.rain").exists());
        assertTrue(page.doAction("products", "").contains("\"downloaded\":true"));
        PlaybackTest.tap(activity, 1);
        assertTrue(PlaybackTest.pcmAfterPlaying() > 0);
    }

    @Test
    public void aMissingZipShowsTheErrorAndBuyingIsRefused() throws Exception {
        openStore();
        // The zip is deleted after the store opened, so the preview request gets StoreServer's
        // 404.
        new File(folder, "rain-preview.zip").delete();
        page.doAction("preview", "rain");
        waitForDownloads();
        assertEquals("Download Error", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle().toString());
        assertTrue(page.doAction("products", "").contains("\"status\":1"));

        // BillingStandIn answers every buy request with response code 3, so the purchase ends in a
        // toast.
        page.doAction("buy", "rain");
        assertEquals("Purchase not completed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutAServerTheStoreCannotLoad() {
        server.stop(0);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_store));
        // With no server listening, 31000 ms of idle give the failed load time to end in the
        // dialog.
        AppHost.idle(31000);
        assertEquals("Unable to load store", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle().toString());
        assertEquals(View.GONE, activity.webView.getVisibility());
    }
}
