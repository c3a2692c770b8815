/*
 * Main activity. It keeps the in-memory track array and the folder lists stored in preferences,
 * binds PlayerService and the billing service, and runs the built-in store page. Folders live
 * under the keys folderCount, folderName<i> and folderTracks<i>; folderTracks holds comma-joined
 * product ids, and index -1 is the all-tracks order. List rows map through playlistTrackIndexes to
 * tracks, and each drawer row is its folder index plus one. Store downloads are queued in the
 * downloads map, opened on a Timer thread by checkDownloads, streamed by StreamPump into
 * installDownload, and reported back through refreshHandler on the main thread.
 */
package com.soldanex.soldanex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.mobeta.android.dslv.DragSortListView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The main screen: the track list, the folder drawer, the store page and the options menu.
 */
public class SoldanexActivity extends Activity {
    /**
     * Set in onCreate, so it refers to the most recently created activity.
     */
    static SoldanexActivity instance;
    // Debug data of the players, key "<player> <name>".
    static final ConcurrentHashMap<String, String> stringCache = new ConcurrentHashMap<String, String>();
    // Constants feeding PlayerService's playback key.
    static final String signingSalt = "kQ7#vLp2@xRz9mWs";
    static final String signingKey = "Ht4!bNc8$eYu3oPj";
    /**
     * Settings are held in static fields, so they last for the process and are not written to
     * preferences here. The settings panel shows these and dolbyMode, and showLoop is passed to
     * playTrack.
     */
    static boolean showLoop = true;
    static boolean startAtEnd = false;
    static boolean showDebugData = false;
    static boolean debugMode = false;
    static int dolbyMode = 0;
    /**
     * Index into tracks of the track last started, or -1. dropTrack shifts it when an earlier
     * track is removed, and updatePlay(false) resets it.
     */
    static int playingIndex = -1;
    /**
     * True from choosing Store in the menu until openStore runs.
     */
    static boolean loading = false;
    /**
     * Stays null until the first catalogue parses; notifyStoreUpdate skips updateStatuses while it
     * is null.
     */
    static ProductInfo[] products;

    /**
     * Null until PlayerConnection reports the binding, and null again after exitApp or a
     * disconnect.
     */
    PlayerService playerService;
    /**
     * refreshTrackData returns early while this is null.
     */
    com.a.a.a.a billingService;
    SharedPreferences preferences;
    SharedPreferences.Editor preferencesEditor;
    AudioManager audioManager;
    AlertDialog alertDialog;
    Dialog dialog;
    ProgressDialog loadingDialog;
    PlayerConnection playerConnection;
    ServiceConnector billingConnection;
    PlaybackReceiver playbackReceiver;

    int startupTicks = 0;
    Handler startHandler;
    Runnable startupRunnable;
    Handler loadHandler;
    Runnable loadRunnable;
    int counter = 0;
    /**
     * Set by LoadingCancelListener when the store loading dialog is cancelled; reset to false
     * together with counter each time Store is chosen.
     */
    boolean backPressed = false;
    Handler refreshHandler;
    Runnable updateRunnable;
    /**
     * Reset to 0 when the last download leaves the downloads map.
     */
    int refreshAngle = 0;
    /**
     * Kept from onCreateOptionsMenu and null until the menu is built, so icon updates check it
     * first.
     */
    MenuItem refreshItem;
    /**
     * Non-null only while download polling runs: startDownload creates it, and notifyStoreUpdate
     * cancels and clears it once downloads is empty.
     */
    Timer refreshTimer;
    /**
     * Non-null while a catalogue fetch is in flight; fetchCategories returns early meanwhile, and
     * onCategoriesFetched clears it.
     */
    UrlFetcher fetcher;
    /**
     * Product ids owned according to the last getPurchases reply; updateStatuses marks these
     * PURCHASED.
     */
    ArrayList<String> ownedProducts = new ArrayList<String>();
    // Download name ("<productId>" or "<productId>-preview") -> whether its transfer has started.
    final ConcurrentHashMap<String, Boolean> downloads = new ConcurrentHashMap<String, Boolean>();

    WebView webView;
    DragSortListView trackListView;
    DrawerLayout drawerLayout;
    ListView folderListView;
    /**
     * Index 0 is the bundled sample. Downloaded tracks follow in sorted folder order, then in
     * install order, and indexes shift down whenever dropTrack removes one.
     */
    TrackInfo[] tracks = new TrackInfo[0];
    /**
     * Maps each row position in the track list to an index in tracks; reordering changes this
     * list, and savePlaylist persists it.
     */
    ArrayList<Integer> playlistTrackIndexes = new ArrayList<Integer>();
    /**
     * -1 for all tracks, otherwise a zero-based folder index; the drawer row checked for it is
     * this value plus one.
     */
    int currentPlaylist = -1;
    /**
     * Set by AddToFolderListener; while it is true, a tapped folder row receives addingTrackIndex
     * instead of being shown.
     */
    boolean addingToPlaylist = false;
    int addingTrackIndex = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        // Folder names, folder track orders and the review counters all live in this private
        // preferences file.
        preferences = getSharedPreferences("soldanex", Context.MODE_PRIVATE);
        preferencesEditor = preferences.edit();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        playbackReceiver = new PlaybackReceiver(this);
        // Receives the player's messages; exitApp unregisters it.
        registerReceiver(playbackReceiver, new IntentFilter("com.naturespacek.knaturespace.playermessage"));

        Intent playerIntent = new Intent(this, PlayerService.class);
        // Starting the service as well as binding it keeps the service running after unbinding,
        // until exitApp(true) calls stopService.
        startService(playerIntent);
        playerConnection = new PlayerConnection(this);
        // The connection is reported later on the main thread, so playerService is still null when
        // onCreate returns.
        bindService(playerIntent, playerConnection, Context.BIND_AUTO_CREATE);

        billingConnection = new ServiceConnector(this);
        Intent billingIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Setting the package makes the intent explicit, which bindService requires on newer
        // Android versions.
        billingIntent.setPackage("com.android.vending");
        bindService(billingIntent, billingConnection, Context.BIND_AUTO_CREATE);

        dialog = new Dialog(this);
        dialog.setContentView(R.layout.splash);
        // The splash is held in dialog. Every later dialog reuses that field, so dismissDialog
        // closes whichever dialog was shown last.
        dialog.show();

        // All three handlers are created on the main thread, so the runnables posted to them run
        // there.
        loadHandler = new Handler();
        loadRunnable = new LoadCheckRunnable(this);
        refreshHandler = new Handler();
        updateRunnable = new RefreshIconRunnable(this);
        startHandler = new Handler();
        startupRunnable = new StartupTickRunnable(this);
        // No content view exists yet: views such as trackListView stay null until setupMainLayout
        // runs, which is why several methods check them for null.
        startHandler.post(startupRunnable);
    }

    void setupMainLayout() {
        setContentView(R.layout.main);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        trackListView = (DragSortListView) findViewById(R.id.nsTrackList);
        webView = (WebView) findViewById(R.id.nsStoreWeb);

        // The bundled sample is always tracks[0]. Its id is a raw resource, and its source is the
        // launcher icon's resource id as text, with no slash, which removeTrack relies on to skip
        // deleting a folder.
        TrackInfo sample = new TrackInfo();
        sample.title = "Sample";
        sample.id = R.raw.sample;
        sample.source = String.valueOf(R.drawable.ic_launcher);
        sample.purchased = true;
        sample.productId = "sample";
        tracks = new TrackInfo[] { sample };
        // Sorting gives the same order on every launch. Only subfolders holding data.json add a
        // track, and save is false because loadPlaylist just below reads the stored all-tracks
        // order.
        File[] folders = getFilesDir().listFiles();
        if (folders != null) {
            Arrays.sort(folders);
            for (File folder : folders) {
                if (new File(folder, "data.json").exists()) {
                    loadNewTrack(folder.getPath() + "/data.json", false, false);
                }
            }
        }
        loadPlaylist(-1);

        trackListView.setOnItemClickListener(new ItemClickListener(this));
        trackListView.setOnItemLongClickListener(new TrackLongClickListener(this));
        trackListView.setDropListener(new ReorderListener(this));
        // The store page gets JavaScript, plus a JsBridge exposed to it as the global object
        // Android.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new JsBridge(this), "Android");
    }

    void setupVolumeBar() {
        SeekBar volumeBar = (SeekBar) findViewById(R.id.nsVolumeBar);
        // The range runs from 0 to the music stream's maximum step and starts at the current
        // volume, so progress maps one to one onto stream volume.
        volumeBar.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volumeBar.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
        volumeBar.setOnSeekBarChangeListener(new VolumeSeekBarListener(this));
    }

    void setupDrawer() {
        folderListView = (ListView) findViewById(R.id.nsFolderList);
        folderListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        folderListView.setOnItemClickListener(new FolderClickListener(this));
        folderListView.setOnItemLongClickListener(new FolderLongClickListener(this));
        findViewById(R.id.nsAddFolder).setOnClickListener(new ButtonClickListener(this));
        // DrawerToggle receives open and close events; the home button, handled in
        // onOptionsItemSelected, toggles the drawer.
        drawerLayout.setDrawerListener(new DrawerToggle(this, this, drawerLayout,
                R.drawable.ic_launcher, R.string.drawer_open, R.string.drawer_close));
        if (getActionBar() != null) {
            getActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // Needs folderListView, which is set at the top of this method.
        refreshPlaylists();
    }

    /**
     * Adds the track that a data.json describes. save adds it to the all-tracks order; refresh
     * reloads the shown list.
     */
    void loadNewTrack(String path, boolean save, boolean refresh) {
        try {
            JSONObject data = new JSONObject(readText(path));
            String folder = new File(path).getParent();
            TrackInfo track = new TrackInfo();
            // productId is required: if it is missing, getString throws, the catch logs it and no
            // track is added. The other fields fall back to empty strings.
            track.productId = data.getString("productId");
            track.title = data.optString("title");
            track.subtitle = data.optString("subtitle");
            track.source = folder + "/" + data.optString("image");
            // A preview entry marks a try-out track that plays by its preview path; without one,
            // the track counts as purchased and plays by productId.
            if (data.has("preview")) {
                track.preview = folder + "/" + data.getString("preview");
            } else {
                track.purchased = true;
            }
            // Grows the array by one on every call, copying it each time.
            tracks = Arrays.copyOf(tracks, tracks.length + 1);
            tracks[tracks.length - 1] = track;
            if (save) {
                // The stored order, then every track not yet in it: the new one goes last.
                ArrayList<String> order = folderTracks(-1);
                for (TrackInfo known : tracks) {
                    if (!order.contains(known.productId)) order.add(known.productId);
                }
                // Folder -1 gives the key folderTracks-1. Example: stored "b" with tracks sample,
                // a, b and a new c gives "b,sample,a,c".
                preferencesEditor.putString("folderTracks-1", join(order));
                preferencesEditor.commit();
            }
            if (refresh) {
                // Reloads whichever list is shown, so the new track appears at once.
                loadPlaylist(currentPlaylist);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the whole file into memory and decodes it as UTF-8; a missing file throws
     * FileNotFoundException to the caller.
     */
    static String readText(String path) throws IOException {
        InputStream in = new FileInputStream(path);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        FileUtils.copyStream(in, out);
        in.close();
        return out.toString("UTF-8");
    }

    /**
     * Splits the stored comma list and drops empty pieces: a missing key gives "", which yields an
     * empty list, and "a,,b" yields a and b.
     */
    ArrayList<String> folderTracks(int folder) {
        String ids = preferences.getString("folderTracks" + folder, "");
        ArrayList<String> list = new ArrayList<String>();
        for (String id : ids.split(",")) {
            if (id.length() > 0) list.add(id);
        }
        return list;
    }

    /**
     * Inverse of folderTracks: a and b give "a,b", and an empty list gives "".
     */
    static String join(ArrayList<String> ids) {
        StringBuilder text = new StringBuilder();
        for (String id : ids) {
            if (text.length() > 0) text.append(",");
            text.append(id);
        }
        return text.toString();
    }

    /**
     * Linear search that returns the first match, or -1.
     */
    int trackIndexOf(String productId) {
        for (int i = 0; i < tracks.length; i++) {
            if (tracks[i].productId.equals(productId)) return i;
        }
        return -1;
    }

    /**
     * Shows folder i (-1 = all tracks) in its stored order.
     */
    void loadPlaylist(int i) {
        currentPlaylist = i;
        playlistTrackIndexes = new ArrayList<Integer>();
        for (String id : folderTracks(i)) {
            int index = trackIndexOf(id);
            // Stored ids with no matching track are skipped, and so are repeats.
            if (index > -1 && !playlistTrackIndexes.contains(index)) playlistTrackIndexes.add(index);
        }
        // Only the all-tracks view appends every track not yet listed, so it always shows the
        // whole array. Example: tracks sample, a, b with stored "b,gone" give indexes 2, 0, 1.
        if (i == -1) {
            for (int t = 0; t < tracks.length; t++) {
                if (!playlistTrackIndexes.contains(t)) playlistTrackIndexes.add(t);
            }
        }
        // Showing a list always hides the store page.
        trackListView.setAdapter(new TrackListAdapter(this, playlistTrackIndexes, tracks));
        trackListView.setVisibility(View.VISIBLE);
        webView.setVisibility(View.GONE);
        updateSidebarSelection(false);
    }

    /**
     * Writes the shown rows back as product ids under the current folder's key, so a drag reorder
     * or a removal persists.
     */
    void savePlaylist() {
        ArrayList<String> ids = new ArrayList<String>();
        for (int index : playlistTrackIndexes) ids.add(tracks[index].productId);
        preferencesEditor.putString("folderTracks" + currentPlaylist, join(ids));
        preferencesEditor.commit();
    }

    /**
     * Changes only the in-memory order: moving from 0 to 2 on a, b, c gives b, c, a. savePlaylist
     * must follow to keep the change.
     */
    void moveTrack(int from, int to) {
        playlistTrackIndexes.add(to, playlistTrackIndexes.remove(from));
    }

    /**
     * A new folder takes the next index, folderCount, and starts with an empty track list; the
     * drawer is not refreshed here.
     */
    void createPlaylist(String name) {
        int count = preferences.getInt("folderCount", 0);
        preferencesEditor.putString("folderName" + count, name);
        preferencesEditor.putString("folderTracks" + count, "");
        preferencesEditor.putInt("folderCount", count + 1);
        preferencesEditor.commit();
    }

    void renamePlaylist(String name, int index) {
        preferencesEditor.putString("folderName" + index, name);
        preferencesEditor.commit();
    }

    /**
     * Keeps folder indexes contiguous by moving each later folder down one. Example: with 3
     * folders, deleting 0 copies 1 to 0 and 2 to 1, removes the keys for 2 and sets folderCount to
     * 2.
     */
    void deletePlaylist(int index) {
        int count = preferences.getInt("folderCount", 0);
        for (int i = index; i < count - 1; i++) {
            // Reads come from the committed preferences, not the pending edits, so each step
            // copies the original next entry.
            preferencesEditor.putString("folderName" + i, preferences.getString("folderName" + (i + 1), ""));
            preferencesEditor.putString("folderTracks" + i, preferences.getString("folderTracks" + (i + 1), ""));
        }
        preferencesEditor.remove("folderName" + (count - 1));
        preferencesEditor.remove("folderTracks" + (count - 1));
        preferencesEditor.putInt("folderCount", count - 1);
        preferencesEditor.commit();
        // The shown folder either vanished, so all tracks is shown instead, or moved down one
        // index along with the rest.
        if (currentPlaylist == index) {
            loadPlaylist(-1);
        } else if (currentPlaylist > index) {
            currentPlaylist--;
        }
        refreshPlaylists();
    }

    /**
     * Adds the product id only once; a duplicate is skipped, but the confirmation toast still
     * shows.
     */
    void addTrackToPlaylist(int trackIndex, int folder) {
        ArrayList<String> ids = folderTracks(folder);
        if (!ids.contains(tracks[trackIndex].productId)) {
            ids.add(tracks[trackIndex].productId);
            preferencesEditor.putString("folderTracks" + folder, join(ids));
            preferencesEditor.commit();
        }
        showMessage("Track added to " + preferences.getString("folderName" + folder, "") + ".");
    }

    /**
     * In a folder, takes the row's track out of it; in all tracks, deletes the track from the
     * device and from every folder.
     */
    void removeTrack(int row) {
        int index = playlistTrackIndexes.get(row);
        // Inside a folder only that folder's list changes; the track and its files stay.
        if (currentPlaylist > -1) {
            playlistTrackIndexes.remove(row);
            savePlaylist();
            trackListView.invalidateViews();
            return;
        }
        TrackInfo track = tracks[index];
        // playingIndex is compared here, before dropTrack shifts it further down.
        if (index == playingIndex) playerService.stopPlayback(true);
        playerService.deleteTrack(track.purchased ? track.productId : track.preview);
        // Only purchased tracks with a file path lose their folder: the sample's source has no
        // slash, and preview tracks keep their folder here.
        if (track.purchased && track.source.contains("/")) {
            FileUtils.deleteDirectory(new File(track.source).getParentFile());
        }
        dropTrack(index);
        // Starts at -1 so the all-tracks order is cleaned as well as each folder; the single
        // commit below saves them all.
        for (int folder = -1; folder < preferences.getInt("folderCount", 0); folder++) {
            ArrayList<String> ids = folderTracks(folder);
            ids.remove(track.productId);
            preferencesEditor.putString("folderTracks" + folder, join(ids));
        }
        preferencesEditor.commit();
        loadPlaylist(-1);
    }

    /**
     * Removes the first not-purchased track with this productId and leaves the shown list and the
     * stored orders unchanged.
     */
    void removePreviewTrack(String productId) {
        for (int i = 0; i < tracks.length; i++) {
            if (!tracks[i].purchased && tracks[i].productId.equals(productId)) {
                playerService.deleteTrack(tracks[i].preview);
                dropTrack(i);
                return;
            }
        }
    }

    /**
     * Keeps playingIndex pointing at the same track: with track 3 playing, dropping 1 gives 2, and
     * dropping 3 gives -1. playlistTrackIndexes is not adjusted here.
     */
    void dropTrack(int index) {
        ArrayList<TrackInfo> list = new ArrayList<TrackInfo>(Arrays.asList(tracks));
        list.remove(index);
        tracks = list.toArray(new TrackInfo[0]);
        if (playingIndex == index) {
            playingIndex = -1;
        } else if (playingIndex > index) {
            playingIndex--;
        }
    }

    /**
     * Row 0 is the all-tracks label and row i+1 is folder i, matching the minus-one mapping in the
     * folder click handlers.
     */
    void refreshPlaylists() {
        ArrayList<String> names = new ArrayList<String>();
        names.add(getString(R.string.all_tracks));
        int count = preferences.getInt("folderCount", 0);
        for (int i = 0; i < count; i++) {
            names.add(preferences.getString("folderName" + i, ""));
        }
        folderListView.setAdapter(new ArrayAdapter<String>(this,
                android.R.layout.simple_list_item_single_choice, names));
        // While adding, no row is checked.
        updateSidebarSelection(addingToPlaylist);
    }

    /**
     * Returns early before setupDrawer has run. Otherwise it checks row currentPlaylist+1, so all
     * tracks (-1) checks row 0; in adding mode no row is checked.
     */
    void updateSidebarSelection(boolean adding) {
        if (folderListView == null) return;
        folderListView.clearChoices();
        if (!adding) {
            folderListView.setItemChecked(currentPlaylist + 1, true);
        }
        folderListView.invalidateViews();
    }

    void addFolderDialog() {
        folderDialog(-1);
    }

    /**
     * Index -1 opens a blank New folder dialog; any other index titles it Rename folder and fills
     * in that folder's name. The index is passed on to FolderSaveClickListener.
     */
    void folderDialog(int index) {
        dialog = new Dialog(this);
        dialog.setContentView(R.layout.folder_dialog);
        dialog.setTitle(index < 0 ? "New folder" : "Rename folder");
        if (index > -1) {
            ((EditText) dialog.findViewById(R.id.edit_playlistname))
                    .setText(preferences.getString("folderName" + index, ""));
        }
        dialog.findViewById(R.id.folder_save).setOnClickListener(new FolderSaveClickListener(this, index));
        dialog.findViewById(R.id.folder_cancel).setOnClickListener(new DialogDismissClickListener(this));
        dialog.show();
    }

    /**
     * Plays the track, or stops it when it is the one playing.
     */
    void startPlayback(int trackIndex) {
        // Tapping the playing track stops it. Otherwise the chosen track plays, by productId if
        // purchased or by its preview path if not, with the current loop setting.
        if (trackIndex == playingIndex && playerService.playing) {
            playerService.stopPlayback(true);
        } else {
            TrackInfo track = tracks[trackIndex];
            playingIndex = trackIndex;
            playerService.playTrack(track.id, getPackageName(),
                    track.purchased ? track.productId : track.preview, track.title, 0, showLoop);
        }
        // Runs in both branches, so the text shows the tapped track even after stopping it.
        replaceTrackInfo(trackIndex);
    }

    /**
     * false marks that nothing plays, and the list is redrawn so the row states follow.
     */
    void updatePlay(boolean p) {
        if (!p) {
            playingIndex = -1;
        }
        if (trackListView != null) {
            trackListView.invalidateViews();
        }
        updateNowPlaying(showDebugData);
    }

    void updateNowPlaying(boolean debug) {
        // Stores the chosen mode in the static debugMode. Debug shows the cached data through
        // DebugDataRunnable on the UI thread; otherwise the playing track's text is shown.
        debugMode = debug;
        if (debug) {
            runOnUiThread(new DebugDataRunnable(this));
        } else {
            replaceTrackInfo(-1);
        }
    }

    /**
     * Shows the title and subtitle of the given track; -1 is the playing one.
     */
    void replaceTrackInfo(int index) {
        if (index == -1) index = playingIndex;
        TextView descriptionText = (TextView) findViewById(R.id.nsDescriptionText);
        // The text view is null before setupMainLayout sets the layout. An out-of-range index, or
        // -1 with nothing playing, clears the text.
        if (descriptionText == null) return;
        if (index > -1 && index < tracks.length) {
            descriptionText.setText(tracks[index].title + "\n" + tracks[index].subtitle);
        } else {
            descriptionText.setText("");
        }
    }

    static void showDebugMessage(String key, String value) {
        // Posts to the main looper, so it can be called from any thread and needs no activity.
        new Handler(Looper.getMainLooper()).post(new PairActionRunnable(key, value));
    }

    /**
     * The debug view is refreshed only while showDebugData is on.
     */
    void putCache(String key, String value) {
        stringCache.put(key, value);
        if (showDebugData) {
            runOnUiThread(new DebugDataRunnable(this));
        }
    }

    static void notifyCacheUpdate(String name) {
        // Removing entries during this loop is allowed for a ConcurrentHashMap. Matching is by
        // prefix, so the name "ab" removes both "ab x" and "abc y".
        for (String key : stringCache.keySet()) {
            if (key.startsWith(name)) stringCache.remove(key);
        }
    }

    void showMessage(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    void checkInAndPromptReview() {
        // Counts every call. The prompt needs more than 10 calls and over 24 hours since it last
        // showed; because the stored time defaults to 0, the 11th call qualifies.
        long count = preferences.getLong("rateCheckCount", 0) + 1;
        long now = System.currentTimeMillis();
        preferencesEditor.putLong("rateCheckCount", count);
        if (count > 10 && now - preferences.getLong("rateLastCheck", 0) > 24L * 60 * 60 * 1000) {
            preferencesEditor.putLong("rateLastCheck", now);
            dialog = new Dialog(this);
            dialog.setContentView(R.layout.rate_dialog);
            dialog.setTitle("Rate Soldanex");
            dialog.findViewById(R.id.web_dialog_close).setOnClickListener(new RateDialogClickListener(this));
            dialog.setOnCancelListener(new RateDialogCancelListener(this));
            dialog.show();
        }
        // One commit saves the count whether or not the dialog showed.
        preferencesEditor.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        refreshItem = menu.findItem(R.id.menu_refresh);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (drawerLayout.isDrawerOpen(Gravity.START)) {
                    drawerLayout.closeDrawer(Gravity.START);
                } else {
                    drawerLayout.openDrawer(Gravity.START);
                }
                return true;
            case R.id.menu_store:
                // Resets the load state, shows a cancelable spinner and posts LoadCheckRunnable to
                // run on the main thread through loadHandler.
                loading = true;
                counter = 0;
                backPressed = false;
                loadingDialog = ProgressDialog.show(this, "Store", "Loading the store...", true, true,
                        new LoadingCancelListener(this));
                loadHandler.post(loadRunnable);
                return true;
            case R.id.menu_sleep:
                showSleepTimerDialog();
                return true;
            case R.id.menu_settings:
                showSettingsPanel();
                return true;
            case R.id.menu_refresh:
                refreshTrackData();
                return true;
            case R.id.menu_exit:
                exitApp(true);
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    void showSleepTimerDialog() {
        // Splits the remaining minutes across the pickers: 135 shows 2 hours and 15 minutes. The
        // toggle is on only when a timer is set, and the original value is passed to the listener
        // too.
        int remaining = playerService.getRemainingMinutes();
        dialog = new Dialog(this);
        dialog.setContentView(R.layout.sleep_timer);
        dialog.setTitle("Sleep timer");
        NumberPicker hours = (NumberPicker) dialog.findViewById(R.id.sleep_hours);
        hours.setMaxValue(23);
        hours.setValue(remaining / 60);
        NumberPicker minutes = (NumberPicker) dialog.findViewById(R.id.sleep_minutes);
        minutes.setMaxValue(59);
        minutes.setValue(remaining % 60);
        ToggleButton enable = (ToggleButton) dialog.findViewById(R.id.sleep_enable);
        enable.setChecked(remaining > 0);
        dialog.findViewById(R.id.sleep_save).setOnClickListener(
                new SleepTimerClickListener(this, hours, minutes, enable, remaining));
        dialog.show();
    }

    /**
     * The controls start from the static settings, and SettingsSaveClickListener receives them to
     * read back on save.
     */
    void showSettingsPanel() {
        dialog = new Dialog(this);
        dialog.setContentView(R.layout.settings_panel);
        dialog.setTitle("Settings");
        ToggleButton loop = (ToggleButton) dialog.findViewById(R.id.settings_loop);
        loop.setChecked(showLoop);
        ToggleButton end = (ToggleButton) dialog.findViewById(R.id.settings_end);
        end.setChecked(startAtEnd);
        ToggleButton debug = (ToggleButton) dialog.findViewById(R.id.settings_debug);
        debug.setChecked(showDebugData);
        EditText dolby = (EditText) dialog.findViewById(R.id.settings_dolby);
        dolby.setText(String.valueOf(dolbyMode));
        dialog.findViewById(R.id.settings_save).setOnClickListener(
                new SettingsSaveClickListener(this, loop, end, debug, dolby));
        dialog.findViewById(R.id.settings_free_space).setOnClickListener(new FreeSpaceClickListener(this));
        dialog.findViewById(R.id.settings_export).setOnClickListener(new ExportSdkTesterJsonListener(this));
        dialog.findViewById(R.id.settings_rate_reset).setOnClickListener(new RateResetClickListener(this));
        dialog.findViewById(R.id.settings_reset).setOnClickListener(new ResetClickListener(this));
        dialog.findViewById(R.id.settings_delete_all).setOnClickListener(new OpenPanelClickListener(this));
        dialog.findViewById(R.id.settings_close).setOnClickListener(new PanelHideClickListener(this));
        dialog.show();
    }

    void showDeleteAllDialog() {
        alertDialog = new AlertDialog.Builder(this)
                .setPositiveButton("Delete", new DeleteAllTracksListener(this))
                .setNegativeButton("Keep", new KeepDialogClickListener(this))
                .create();
        alertDialog.setTitle("Delete all tracks");
        alertDialog.setMessage("Delete every downloaded track and reset all settings?");
        alertDialog.show();
    }

    /**
     * Exits without stopping PlayerService, then runs ActivityTimerTask on a Timer thread 500 ms
     * later.
     */
    void restartApp() {
        exitApp(false);
        new Timer().schedule(new ActivityTimerTask(this), 500L);
    }

    void reloadOnUi() {
        Intent intent = new Intent(getApplicationContext(), SoldanexActivity.class);
        // Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(intent);
    }

    /**
     * Stops playback at once, lets go of the services (stopping the player when stopService is
     * true) and finishes.
     */
    void exitApp(boolean stopService) {
        // Playback stops while the binding still exists; only then are the callbacks, the receiver
        // and both bindings released.
        if (playerService != null) {
            playerService.stopPlaybackInternal(false, true);
        }
        startHandler.removeCallbacks(startupRunnable);
        // This must run only once per activity, because a second unregisterReceiver call for the
        // same receiver throws IllegalArgumentException.
        unregisterReceiver(playbackReceiver);
        unbindService(playerConnection);
        unbindService(billingConnection);
        playerService = null;
        if (stopService) {
            stopService(new Intent(this, PlayerService.class));
        }
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean storeShown = webView != null && webView.getVisibility() == View.VISIBLE;
        // Back is always consumed, with this precedence: a shown store page goes back, an open
        // drawer closes, and otherwise an exit confirmation appears.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (storeShown) {
                runOnUiThread(new GoBackTask(this));
            } else if (drawerLayout != null && drawerLayout.isDrawerOpen(Gravity.START)) {
                drawerLayout.closeDrawer(Gravity.START);
            } else {
                alertDialog = new AlertDialog.Builder(this)
                        .setPositiveButton("Exit", new ExitOnClickListener(this))
                        .setNegativeButton("Cancel", new CancelDialogClickListener(this))
                        .create();
                alertDialog.setTitle("Exit");
                alertDialog.setMessage("Stop playback and exit Soldanex?");
                alertDialog.show();
            }
            return true;
        }
        // The menu key goes to the store page only while it is shown.
        if (keyCode == KeyEvent.KEYCODE_MENU && storeShown) {
            runOnUiThread(new ToggleMenuTask(this));
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // Store

    void fetchCategories() {
        // Only one fetch runs at a time; its callback passes the fetcher's result to
        // onCategoriesFetched.
        if (fetcher != null) return;
        fetcher = new UrlFetcher(getString(R.string.store_url) + "categories.json", "");
        fetcher.fetch(new CategoriesCallback(this));
    }

    /**
     * Fills products from the fetched catalogue; an empty or broken one leaves products as it was.
     */
    void onCategoriesFetched(String json) {
        // Cleared first, so a later fetch can start even when parsing fails.
        fetcher = null;
        try {
            JSONArray list = new JSONArray(json);
            ProductInfo[] fetched = new ProductInfo[list.length()];
            for (int i = 0; i < fetched.length; i++) {
                JSONObject item = list.getJSONObject(i);
                fetched[i] = new ProductInfo();
                // Each entry needs productId. Because products is assigned only after the loop, a
                // bad entry never leaves a partly filled array.
                fetched[i].productId = item.getString("productId");
                fetched[i].title = item.optString("title");
            }
            products = fetched;
            updateStatuses();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    void updateStatuses() {
        // Precedence is full download, then preview download, then owned, then available. Example:
        // an owned product whose preview is downloading shows DOWNLOADING_PREVIEW.
        for (ProductInfo product : products) {
            if (downloads.containsKey(product.productId)) {
                product.status = ProductStatus.DOWNLOADING;
            } else if (downloads.containsKey(product.productId + "-preview")) {
                product.status = ProductStatus.DOWNLOADING_PREVIEW;
            } else if (ownedProducts.contains(product.productId)) {
                product.status = ProductStatus.PURCHASED;
            } else {
                product.status = ProductStatus.AVAILABLE;
            }
            // Asks the service's cache with -1 and the product id.
            product.downloaded = playerService.isTrackCached(-1, product.productId);
        }
    }

    void openStore() {
        // Clears the loading flag and its dialog, then swaps the track list for the store page
        // loaded from the app's assets.
        loading = false;
        if (loadingDialog != null) loadingDialog.dismiss();
        trackListView.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        webView.loadUrl("file:///android_asset/store.html");
    }

    String handleJsCall(String what, String data) {
        // The products command returns a JSON array; every other command returns an empty string.
        if (what.equals("products")) {
            JSONArray list = new JSONArray();
            try {
                for (ProductInfo product : products) {
                    JSONObject item = new JSONObject();
                    item.put("productId", product.productId);
                    item.put("title", product.title);
                    // Status is sent as the enum's ordinal, so reordering the ProductStatus
                    // constants changes what the page receives.
                    item.put("status", product.status.ordinal());
                    item.put("downloaded", product.downloaded);
                    list.put(item);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return list.toString();
        } else if (what.equals("preview")) {
            // A preview is queued under the id plus -preview, so p becomes p-preview, which
            // installDownload recognises.
            startDownload(data + "-preview");
        } else if (what.equals("download")) {
            startDownload(data);
        } else if (what.equals("buy")) {
            buy(data);
        } else if (what.equals("refresh")) {
            refreshTrackData();
        } else if (what.equals("close")) {
            runOnUiThread(new RefreshTrackListRunnable(this));
        }
        return "";
    }

    void buy(String productId) {
        try {
            // Asks billing API version 3 for an in-app buy intent. Response 0 launches it with
            // request code 1001; any other code, or any exception, ends in the failure toast.
            Bundle result = billingService.getBuyIntent(3, getPackageName(), productId, "inapp", "");
            if (result.getInt("RESPONSE_CODE") == 0) {
                PendingIntent buyIntent = result.getParcelable("BUY_INTENT");
                startIntentSenderForResult(buyIntent.getIntentSender(), 1001, new Intent(), 0, 0, 0);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        showMessage("Purchase not completed.");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Ignores both codes and re-reads purchases after any result.
        refreshTrackData();
    }

    /**
     * Asks the billing service which products are owned, then updates the store.
     */
    void refreshTrackData() {
        if (billingService == null) return;
        try {
            Bundle owned = billingService.getPurchases(3, getPackageName(), "inapp", null);
            ArrayList<String> items = owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
            // A missing list counts as owning nothing, and on RemoteException the old list stays;
            // the store is updated either way.
            ownedProducts = items == null ? new ArrayList<String>() : items;
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        notifyStoreUpdate();
    }

    void startDownload(String name) {
        // false means queued but not yet opened.
        downloads.put(name, false);
        // Polling starts only once: RefreshTask runs now and then every second, until
        // notifyStoreUpdate finds the map empty. The icon spins only if the menu exists.
        if (refreshTimer == null) {
            refreshTimer = new Timer();
            refreshTimer.schedule(new RefreshTask(this), 0L, 1000L);
            if (refreshItem != null) refreshHandler.post(updateRunnable);
        }
        runOnUiThread(new RefreshRunnable(this));
    }

    /**
     * Timer thread: opens each requested zip and hands its stream to a StreamPump.
     */
    void checkDownloads() {
        for (String name : downloads.keySet()) {
            // Marking the entry true before opening keeps the next tick from opening the same name
            // again.
            if (downloads.get(name)) continue;
            downloads.put(name, true);
            try {
                // The network open runs on the timer thread, not the main thread.
                InputStream stream = new URL(getString(R.string.store_url) + name + ".zip").openStream();
                new StreamPump(this, stream, name).start();
            } catch (IOException e) {
                // On failure the entry is removed, so the same name can be requested again.
                downloads.remove(name);
                // refreshHandler was created on the main thread, so the toast and the refresh run
                // there.
                refreshHandler.post(new SingleStringRunnable("Unable to download " + name + ". Please try again later."));
            }
        }
        refreshHandler.post(new RefreshRunnable(this));
    }

    /**
     * Unzips a download into filesDir, then lists its track.
     */
    void installDownload(InputStream stream, String name) {
        boolean preview = name.endsWith("-preview");
        // Strips the 8-character suffix, so p-preview gives p.
        String productId = preview ? name.substring(0, name.length() - 8) : name;
        // The folder handed to DownloadCompleteRunnable is computed from the name, not read from
        // the zip.
        File folder = new File(getFilesDir(), preview ? "com.HolographicAudioTheater.Soldanex." + productId : productId);
        try {
            ZipInputStream zip = new ZipInputStream(stream);
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                // Entries are placed relative to filesDir, not to folder, so the zip's own paths
                // must lead into the expected folder for the completion step to find it.
                File file = new File(getFilesDir(), entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                OutputStream out = new FileOutputStream(file);
                FileUtils.copyStream(zip, out);
                out.close();
            }
            zip.close();
            // The entry leaves downloads before completion is posted, so the next status update no
            // longer shows it as downloading.
            downloads.remove(name);
            refreshHandler.post(new DownloadCompleteRunnable(this, name, folder));
        } catch (IOException e) {
            downloads.remove(name);
            refreshHandler.post(new SingleStringRunnable("The download of " + name + " failed."));
            refreshHandler.post(new RefreshRunnable(this));
        }
    }

    /**
     * Recomputes the product statuses, stops the refresh icon and timer when nothing downloads,
     * and updates the store page.
     */
    void notifyStoreUpdate() {
        if (products != null) updateStatuses();
        if (downloads.isEmpty() && refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
            refreshHandler.removeCallbacks(updateRunnable);
            // With the angle reset and the still icon restored, the next download's spin starts
            // from upright.
            refreshAngle = 0;
            if (refreshItem != null) refreshItem.setIcon(R.drawable.ic_action_refresh2);
        }
        if (webView != null) runOnUiThread(new UpdateTrackListTask(this));
    }

    void httpError(String text) {
        alertDialog = new AlertDialog.Builder(this)
                .setPositiveButton("Ok", new DismissDialogListener(this))
                .create();
        alertDialog.setTitle("Download Error");
        alertDialog.setMessage(text);
        alertDialog.show();
    }

    /**
     * Decodes the resource again on each call and returns a copy rotated by angle degrees.
     */
    Drawable rotateIcon(int angle, int icon) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), icon);
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return new BitmapDrawable(getResources(), rotated);
    }
}
