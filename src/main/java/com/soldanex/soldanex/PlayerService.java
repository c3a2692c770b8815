package com.soldanex.soldanex;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Timer;

/**
 * The playback service that handles audio playback.
 */
public class PlayerService extends Service {
    /**
     * Cache free space below this many megabytes is reported as low. checkCacheSpace compares
     * against it once, when the service is created.
     */
    public static final Float lowSpaceThresholdMb = 50.0f;

    // Detects headphones being unplugged.
    private BroadcastReceiver noisyReceiver = new NoisyReceiver(this);

    // Detects plugging in and unplugging headphones.
    private BroadcastReceiver headsetReceiver = new HeadsetPlugReceiver(this);

    // Receives audio focus changes.
    AudioManager.OnAudioFocusChangeListener audioFocusListener;

    // Sleep timer that stops the audio after the user's selected duration.
    private Timer sleepTimer = null;

    // The notification for when audio is playing in the background.
    Notification notification;

    // The notification manager.
    private NotificationManager notificationManager;

    // Used to get audio focus and detect changes that are sent to audioFocusListener.
    AudioManager audioManager;

    // Other members
    private TrackPlayer player;
    /**
     * Must be true exactly while noisyReceiver is registered, because stopPlaybackInternal only
     * abandons focus and unregisters when this is true.
     */
    public Boolean playing = false;
    public Boolean stopping = false;
    private int sleepDuration = 0;
    private int elapsedMinutes = 0;
    /**
     * notify and startForeground use the same id, so the foreground notification replaces the
     * posted one rather than adding a second.
     */
    private int notificationId = 55;
    /**
     * Cycles 1 to 9 in playTrack, so at most nine cached copies exist; the tenth play overwrites
     * the first.
     */
    private int cacheIndex = 0;
    private String currentTrack = "";
    private int threadIndex = 0;

    // Parts used to build the playback key.
    private static String tailSecret = "sfslkfj23908sadflkjASFas980aslkjasdflka919";
    private static String reverseTail = "ASSAfkljsa98wlkasfdjlaslksajfd9lali28aslkj";
    private static String middlePart = "flasdkfjSADFKJASdflskgj fd";
    private static String noisyPrefix = "GSDF! NOWG!fjasd";
    private static String defaultPrefix = "DE2#We@(# sffsFSHfssf";
    private static String shortPrefix = "SJAS8asJKASfjalkja0al";

    // Binder handed to clients that bind to this service.
    private final IBinder binder = new PlayerBinder(this);
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    // Message Broadcaster
    Intent broadcastIntent;

    /**
     * Instantiate various variables.
     */
    @Override
    public void onCreate() {
        // One Intent is reused by every broadcast, and extras from earlier broadcasts stay on it.
        // Listeners should read only the extras that belong to "type".
        broadcastIntent = new Intent("com.naturespacek.knaturespace.playermessage");

        notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        FileUtils.init(getBaseContext());

        // Cache space is checked only here, not before each copy in playTrack.
        checkCacheSpace();

        IntentFilter headsetFilter = new IntentFilter(android.content.Intent.ACTION_HEADSET_PLUG);
        // Registered for the service's whole life and unregistered in onDestroy. noisyReceiver is
        // instead registered per playback.
        registerReceiver(headsetReceiver, headsetFilter);

        audioManager = (AudioManager)getBaseContext().getSystemService(Context.AUDIO_SERVICE);

        audioFocusListener = new AudioFocusListener(this);

        elapsedMinutes = 0;
    }

    /**
     *
     * @param resource ID of a packaged raw audio file.
     * @param packageName Package that holds the raw audio resource.
     * @param destination Full path of the destination file.
     * @param trackFile Track file token or full path, used when no packaged resource is given.
     * @return True if the copy was successful. Returns false if an error occurs.
     */
    private Boolean copyTrack(int resource, String packageName, String destination, String trackFile) {
        // Reads from the package resource when resource > 0, otherwise from the resolved track
        // path. Broadcasts error 6 for a missing package, 7 for a missing file and 8 for a failed
        // copy; each also stops playback.
        InputStream inputStream;
        if (resource > 0) {
            // Use a packaged raw resource stream.
            try {
                Resources resources = getPackageManager().getResourcesForApplication(packageName);
                inputStream = resources.openRawResource(resource);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                broadcastError(6);
                return false;
            }
        } else {
            // Use a filestream from phone storage.
            String resolvedPath = resolveTrackPath(trackFile);
            try {
                inputStream = new FileInputStream(resolvedPath);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                broadcastError(7);
                return false;
            }
        }

        // Both streams are closed on leaving the try, also when it fails.
        try (InputStream in = inputStream; OutputStream out = new FileOutputStream(destination)) {
            FileUtils.copyStream(in, out);
            out.flush();

            // Mark the file as world-readable.
            File copy = new File(destination);
            copy.setReadable(true, false);

            return true;
        } catch (IOException e) {
            e.printStackTrace();
            broadcastError(8);
            return false;
        }
    }

    /**
     * Broadcast the remaining cache space.
     * @param low True if cache space is less than lowSpaceThresholdMb
     */
    private void broadcastCacheStatus(Boolean low) {
        // "cache" is true when free space is below lowSpaceThresholdMb.
        broadcastIntent.putExtra("type", 2);
        broadcastIntent.putExtra("cache", low);
        sendBroadcast(broadcastIntent);
    }

    private void checkCacheSpace() {
        float freeSpace = FileUtils.getFreeSpaceMb(getBaseContext().getCacheDir().toString());
        broadcastCacheStatus(freeSpace < lowSpaceThresholdMb);
    }

    /**
     * Type 5 also stops playback with manual=false, so listeners get no type 3 broadcast after an
     * error.
     */
    private void broadcastError(int error) {
        broadcastIntent.putExtra("type", 5);
        broadcastIntent.putExtra("playing", playing);
        broadcastIntent.putExtra("errorNum", error);
        sendBroadcast(broadcastIntent);
        stopPlayback(false);
    }

    /**
     * Keys longer than 50 characters take the reverseTail branch; shorter keys yield defaultPrefix
     * followed by SoldanexActivity.signingSalt. The result feeds TrackPlayer.setKey in
     * startPlayback, so any change alters the playback key.
     */
    public static String makeKeyPart(String key) {
        String keyPart = "";
        if (key.length() > 50) {
            for (int i = key.length(); i >= key.length(); i--) {
                keyPart = keyPart + key.substring(i);
            }
            keyPart = keyPart + reverseTail;
        } else {
            key = keyPart + defaultPrefix;
            keyPart = key + SoldanexActivity.signingSalt;
        }

        return keyPart;
    }

    /**
     * Keys of 10 or more characters yield noisyPrefix, middlePart and
     * SoldanexActivity.signingKey. Shorter keys yield shortPrefix and tailSecret. Only the
     * key's length is used.
     */
    public static String makeSecondKeyPart(String key) {
        int len = key.length();
        while (len >= 10) {
            len++;

            if (len > 30) {
                key = noisyPrefix + middlePart + SoldanexActivity.signingKey;
                return key;
            }
        }

        key = shortPrefix + tailSecret;
        return key;
    }

    /**
     * Broadcast that the audio start has started playing.
     */
    private void broadcastPlaying() {
        broadcastIntent.putExtra("type", 1);
        broadcastIntent.putExtra("playing", playing);
        sendBroadcast(broadcastIntent);
    }

    /**
     * Broadcast that the audio has stopped playing.
     */
    private void broadcastStopped() {
        broadcastIntent.putExtra("type", 3);
        broadcastIntent.putExtra("playing", playing);
        sendBroadcast(broadcastIntent);
    }

    private void broadcastNoFocus() {
        broadcastIntent.putExtra("type", 4);
        broadcastIntent.putExtra("playing", playing);
        sendBroadcast(broadcastIntent);
        stopPlayback(false);
    }

    /**
     * Called on each tick of the sleep timer.
     */
    final void onSleepTick() {
        // A duration of zero or less means no timer, so ticks are ignored.
        if (sleepDuration < 1) return;

        elapsedMinutes++;
        // With a 30-minute duration, the 30th tick, about 30 minutes after setSleepTimer, stops
        // playback.
        if (elapsedMinutes < sleepDuration) return;

        // manual=true so the GUI receives the stopped broadcast; stopPlayback also cancels
        // sleepTimer.
        stopPlayback(true);
    }

    public int getRemainingMinutes() {
        // Clamped so the result is never negative; after the timer fires, elapsedMinutes equals
        // sleepDuration and this returns 0.
        int remaining = sleepDuration - elapsedMinutes;
        if (remaining > 0) {
            return remaining;
        }
        return 0;
    }

    /**
     * Set the sleep duration in minutes.
     * @param duration The number of minutes in which audio will automatically stop.
     */
    public void setSleepTimer(int duration) {
        // Resets the count and cancels the old Timer so two timers never tick together. A duration
        // of 0 only cancels.
        sleepDuration = duration;
        elapsedMinutes = 0;
        if (sleepTimer != null) sleepTimer.cancel();
        if (sleepDuration > 0) {
            sleepTimer = new Timer();
            // The first tick comes one minute after setting, then one every 60000 ms; each tick
            // counts as one minute.
            sleepTimer.scheduleAtFixedRate(new SleepTimerTask(this), 60000, 60000);
        }
    }

    /**
     * Starts playback of an audio file.
     * @param resource The packaged audio file.
     * @param packageName Package that holds the packaged audio file.
     * @param file If the audio file is not packaged, the full file path.
     * @param trackTitle Title shown in the notification.
     * @param rewind Start position passed to the player.
     * @param loop If true, the track will loop upon reaching the end.
     */
    public void playTrack(int resource, String packageName, String file, String trackTitle, int rewind, boolean loop) {
        String path;
        Boolean didCopy = true;
        if (resource > 0) {
            cacheIndex++;
            if (cacheIndex > 9) {
                cacheIndex = 1;
            }
            path = getBaseContext().getCacheDir() + "/ns" + cacheIndex + "zzgjddowhfmctsp";
            // Only packaged resources are copied. Device tracks play from their own path and leave
            // didCopy true.
            didCopy = copyTrack(resource, packageName, path, file);
        } else {
            // Track stored on the device.
            path = resolveTrackPath(file);
            // A missing device track reports error 7, as copyTrack does for a missing file.
            if (!new File(path).exists()) {
                broadcastError(7);
                return;
            }
        }

        if (didCopy) {
            startPlayback(path, rewind, loop);
            broadcastPlaying();
            // playing is false here when audio focus was denied, so no notification or foreground
            // start happens.
            if (playing) {
                // deleteTrack compares against this to stop playback before deleting the playing
                // preview.
                currentTrack = file;
                Intent notificationIntent = new Intent(getApplicationContext(), SoldanexActivity.class);
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
                builder.setAutoCancel(false);
                builder.setTicker(trackTitle + " has started playing...");
                builder.setContentTitle("Soldanex");
                builder.setContentText("Playing: " + trackTitle);
                builder.setSmallIcon(R.drawable.ic_launcher);
                builder.setContentIntent(contentIntent);
                builder.setOngoing(true);
                notification = builder.build();
                notificationManager.notify(notificationId, notification);
                startForeground(notificationId, notification);
            }
        } else {
            // Comes after copyTrack's own error broadcast, so a failed copy sends two type 5
            // broadcasts.
            broadcastError(99);
        }
    }

    /**
     * Stops audio playback and reports the action to the world.
     * @param manual If true, the user stopped playback manually and needs to be notified.
     */
    public void stopPlayback(boolean manual) {
        stopPlaybackInternal(manual, false);
    }

    /**
     * Stops playback and stops all playback resources.
     * @param manual If true, the user stopped playback manually and the GUI needs to be updated.
     * @param noFade If true, audio does not fade out during stopping
     */
    public void stopPlaybackInternal(boolean manual, boolean noFade) {
        // noisyReceiver is only unregistered while playing, because unregistering a receiver that
        // is not registered throws IllegalArgumentException.
        stopping = false;

        if (playing) {
            audioManager.abandonAudioFocus(audioFocusListener);
            unregisterReceiver(noisyReceiver);
        }

        playing = false;

        if (sleepTimer != null) {
            // sleepDuration and elapsedMinutes are left as they are, so getRemainingMinutes still
            // reports the old value after a stop.
            sleepTimer.cancel();
        }

        if (player != null) {
            if (noFade) {
                player.setFadeOut(false);
            }
            player.pause();
            player = null;
        }
        // true also removes the notification.
        stopForeground(true);
        if (manual) {
            broadcastStopped();
        }
    }

    /**
     * Any resource of 0 or above counts as cached without checking files.
     */
    public boolean isTrackCached(int resource, String file) {
        if (resource > -1) {
            return true;
        }
        boolean isCached;
        if (file.contains("/")) {
            // This is a track download preview.
            isCached = new File(file).exists();
        } else {
            isCached = new File(getFilesDir().toString() + "/" + file + ".nsp").exists();
        }
        return isCached;
    }

    public boolean deleteTrack(String trackName) {
        boolean deleted = false;
        // All-digit names and names under 2 characters are never deleted, and the method returns
        // false.
        if (trackName.matches("\\d+") || trackName.length() < 2) return deleted;

        if (trackName.contains("/")) {
            // This is a track download preview.
            File dataFile = new File(trackName);
            File parentDir = new File(dataFile.getParent());
            // Only preview folders with this name prefix are removed, and the whole parent folder
            // goes, not just the file.
            if (parentDir.getName().startsWith("com.HolographicAudioTheater.Soldanex.")) {
                // Playback stops first so the player is not left reading a deleted file.
                if (playing && trackName.equals(currentTrack)) {
                    stopPlayback(true);
                }
                deleted = FileUtils.deleteDirectory(parentDir);
            }
        } else {
            // Plain tokens map to <filesDir>/<token>.nsp, the same path resolveTrackPath builds.
            File file = new File(getFilesDir().toString() + "/" + trackName + ".nsp");
            deleted = file.delete();
        }

        return deleted;
    }

    /**
     * Starts playback of an audio file.
     * @param file The location of the audio file.
     * @param rewind Start position passed to the player.
     * @param loop If true, the track will loop upon reaching the end.
     */
    private void startPlayback(String file, int rewind, boolean loop) {
        stopping = false;

        int r = audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        boolean result = false;

        // When a track is already playing, focus counts as held even if this request is refused.
        if (playing || r == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            result = true;
        }

        int delay = 0;
        // A player that replaces a playing one starts 1500 ms late; a fresh start has no delay.
        if (playing) delay = 1500;
        playing = false;

        if (!result) {
            // Audio focus was denied.
            broadcastNoFocus();
        } else {
            // Registered on every successful start; stopPlaybackInternal unregisters it only when
            // playing is true.
            registerReceiver(noisyReceiver, new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));

            if (player != null) {
                player.pause();
                player = null;
            }

            threadIndex++;
            // Thread names cycle p1 to p5, then p0.
            if (threadIndex > 5) threadIndex = 0;

            player = new TrackPlayer(file, this, "p" + threadIndex);
            player.setStartPosition(rewind);
            player.setFadeIn(true);
            player.setFadeOut(true);
            player.setLooping(loop);
            player.setKey(makeKeyPart("235Kalkja234rlkj") + makeSecondKeyPart("asflkj290asdflkj"));
            player.setStartDelay(delay);
            // Playback runs on its own thread. playing turns true just before the thread starts,
            // not when audio is heard, so a player that stops at once leaves it false.
            playing = true;
            new Thread(player).start();
        }
    }

    String resolveTrackPath(String path) {
        // A path without "/" is a token for <filesDir>/<token>.nsp; a path with "/" is used
        // unchanged.
        if (!path.contains("/")) {
            // The file token exists within the filesdir.
            return getFilesDir().toString() + "/" + path + ".nsp";
        }
        return path;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed; the intent is
        // not inspected.
        return START_STICKY;
    }

    /**
     * OnDestroy, clean things up.
     */
    @Override
    public void onDestroy() {
        elapsedMinutes = 0;
        sleepDuration = 0;
        // Zeroing sleepDuration first makes any tick still in flight return early.
        stopPlayback(true);
        unregisterReceiver(headsetReceiver);
    }
}
