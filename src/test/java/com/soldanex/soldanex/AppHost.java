package com.soldanex.soldanex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Looper;

import com.a.a.a.BillingStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowAudioTrack;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The host's part of a start, as Android does it: creates PlayerService and hands its binder,
 * and the billing stand-in's, to the activity's binds, then launches SoldanexActivity and lets
 * the startup ticks run.
 */
final class AppHost {
    static PlayerService service;
    static BillingStandIn billing;
    static final AtomicLong pcmBytes = new AtomicLong();

    static ActivityController<SoldanexActivity> launch() {
        // Robolectric clears the AudioTrack listeners between tests.
        ShadowAudioTrack.addAudioDataListener(new ShadowAudioTrack.OnAudioDataWrittenListener() {
            @Override
            public void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
                pcmBytes.addAndGet(data.length);
            }
        });
        SoldanexActivity.playingIndex = -1;
        SoldanexActivity.products = null;
        SoldanexActivity.showLoop = true;
        SoldanexActivity.showDebugData = false;
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication host = shadowOf(app);
        service = Robolectric.buildService(PlayerService.class).create().get();
        host.setComponentNameAndServiceForBindServiceForIntent(new Intent(app, PlayerService.class),
                new ComponentName(app, PlayerService.class), service.onBind(null));
        billing = new BillingStandIn();
        Intent billingIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        billingIntent.setPackage("com.android.vending");
        host.setComponentNameAndServiceForBindServiceForIntent(billingIntent,
                new ComponentName("com.android.vending", "BillingStandIn"), billing);
        ActivityController<SoldanexActivity> controller =
                Robolectric.buildActivity(SoldanexActivity.class).setup();
        idle(6000);
        return controller;
    }

    /**
     * Puts a track into filesDir/<folder>/data.json with art.png, and the keyed sample as
     * <productId>.nsp (beside the folder, or in it as the preview when preview is true) unless
     * withFile is false.
     */
    static void installTrack(String folder, String productId, boolean preview, boolean withFile) throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getFilesDir(), folder);
        dir.mkdirs();
        String json = "{\"productId\":\"" + productId + "\",\"title\":\"" + productId + " title\",\"subtitle\":\"sub\",\"image\":\"art.png\""
                + (preview ? ",\"preview\":\"preview.nsp\"}" : "}");
        Files.write(new File(dir, "data.json").toPath(), json.getBytes("UTF-8"));
        Files.copy(new File("res/drawable/ic_launcher.png").toPath(), new File(dir, "art.png").toPath());
        if (withFile) {
            File target = preview ? new File(dir, "preview.nsp") : new File(dir.getParentFile(), productId + ".nsp");
            Files.copy(new File("res/raw/sample.nsp").toPath(), target.toPath());
        }
    }

    // Ends the test's playback thread while its environment is still up.
    static void stop() {
        service.stopPlayback(false);
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
