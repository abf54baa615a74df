/*
 * Drives the Radio44519 activity under Robolectric with its audio and cache services already
 * registered, so that binding to them hands back these test-built instances through a CacheBinder.
 * Service starts recorded by the shadow application are drained by started: those aimed at
 * Radio44519_PlaylistManager can be run in process so the playlist they produce reaches the
 * activity, and the rest are returned for assertions. Tests open the screen, tap rows, pick menu
 * and context items and recreate the activity, then check the adapter, the intents sent and the
 * track info dialog. tearDown clears the static Playlist.expandingId, which would otherwise carry
 * over into the next test.
 */
package com.mivorio.dev304875.app305142;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Radio44519 driven through its own code, its playlist manager and the stubs/ server on localhost. */
@RunWith(RobolectricTestRunner.class)
public class Radio44519Test {
    /**
     * Prefixes that tests append action and extra names to. They must match the strings the
     * manager intents carry, and only the action prefix includes the screen name.
     */
    private static final String PM = "com.mivorio.dev304875.app305142.Radio44519.PlaylistManager.action.";
    private static final String PM_EXTRA = "com.mivorio.dev304875.app305142.PlaylistManager.extra.";

    private Application app;
    private AudioService audio;
    private AudioCacheService cache;
    /**
     * Set by openWithList and kept so that a test can recreate the same activity later.
     */
    private ActivityController<Radio44519> controller;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The cache service is only constructed, while the audio service also runs onCreate. Both
        // are registered before any activity is built, so each bind from the activity already
        // finds its binder.
        cache = Robolectric.buildService(AudioCacheService.class).get();
        bind("com.mivorio.dev304875.app305142.AudioCache.action.START", AudioCacheService.class, cache);
        audio = Robolectric.buildService(AudioService.class).create().get();
        bind("com.mivorio.dev304875.app305142.audio.action.START", AudioService.class, audio);
    }

    @After
    public void tearDown() {
        Playlist.expandingId = null;
    }

    /**
     * The intent carries both the action and the explicit class so that it matches the one the
     * activity binds with. The service is then delivered wrapped in a CacheBinder.
     */
    private void bind(String action, Class<? extends Service> type, Service service) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(action, null, app, type),
                new ComponentName(app, type), new CacheBinder(service));
    }

    private static void idle() {
        // Runs every task posted to the main looper, including service connections and results
        // posted back from other threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Takes the recorded service starts; with runManager, runs this screen's manager on each of its own. */
    private List<Intent> started(boolean runManager) {
        List<Intent> others = new ArrayList<>();
        idle();
        Intent next;
        // Loops until nothing is left, because a handled manager intent can start further
        // services. For example, LOAD finds no file and starts EXPAND, which is then drained in
        // the same loop.
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            if (runManager && Radio44519_PlaylistManager.class.getName().equals(next.getComponent().getClassName())) {
                // Runs the manager's intent handling on the test thread, then idles so that the
                // playlist it posts back reaches the activity before the next start is read.
                Robolectric.buildIntentService(Radio44519_PlaylistManager.class, next).create().handleIntent();
                idle();
            } else {
                others.add(next);
            }
        }
        return others;
    }

    private static Intent find(List<Intent> intents, String action) {
        for (Intent intent : intents) {
            if (action.equals(intent.getAction())) return intent;
        }
        // Fails with the missing action named, instead of returning null for the caller to trip
        // over.
        throw new AssertionError("not started: " + action);
    }

    private static List<String> titles(ListAdapter adapter) {
        List<String> titles = new ArrayList<>();
        // Every adapter item is cast to AudioItem, so an item of any other type ends the test with
        // a ClassCastException.
        for (int i = 0; i < adapter.getCount(); i++) titles.add(((AudioItem) adapter.getItem(i)).getTitle());
        return titles;
    }

    /** Opens the screen; LOAD finds no file, so EXPAND runs and the expanded list arrives. */
    private Radio44519 openWithList() {
        // setup takes the activity through create, start and resume, and its manager requests are
        // then run so the expanded list is in the adapter.
        controller = Robolectric.buildActivity(Radio44519.class).setup();
        started(true);
        return controller.get();
    }

    private Dialog showTrackInfo(Radio44519 radio, int position) throws InterruptedException {
        // The menu item id carries the row position, and the group id selects the track info
        // action in onContextItemSelected.
        RoboMenuItem item = new RoboMenuItem(position);
        item.setGroupId(6);
        assertTrue(radio.onContextItemSelected(item));
        // The info is fetched off the main thread, so this polls up to 200 times at 25 ms, about
        // five seconds, idling the looper each time so that the posted result can open the dialog.
        for (int i = 0; i < 200 && !radio.showingTrackInfo; i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue(radio.showingTrackInfo);
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void opensWithItsExpandedListAndBindsBothServices() {
        Radio44519 radio = openWithList();
        assertEquals(List.of("Chime", "Second Track", "Live Stream One", "Track Two", "Stream One"),
                titles(radio.getListAdapter()));
        // The activity and the audio service must hold matching playlists, and the cache binding
        // must yield exactly the instance registered in setUp.
        assertTrue(radio.playlist.matches(audio.getPlaylist()));
        assertSame(cache, radio.cacheService);
        assertTrue(radio.cacheServiceConnected);
    }

    @Test
    public void rowTapSendsPlayWithTrackIndex() {
        Radio44519 radio = openWithList();
        radio.getListView().performItemClick(null, 1, 1);
        // Uses started(false) so that manager intents are collected rather than run, leaving the
        // PLAY intent to be found among them.
        Intent play = find(started(false), audio.getPlayAction());
        assertEquals(AudioService.class.getName(), play.getComponent().getClassName());
        assertEquals(1, play.getIntExtra("com.mivorio.dev304875.app305142.extra.TRACK_INDEX", -1));
        // Row 1 becomes track index 1 in the intent, and the service's playlist moves to that
        // position.
        assertEquals(1, audio.getPlaylist().getCurrentPosition());
    }

    @Test
    public void refreshSendsExpandToItsOwnManager() {
        Radio44519 radio = openWithList();
        assertTrue(radio.onOptionsItemSelected(new ActionMenuItem(radio, 0, R.id.refresh, 0, 0, "Refresh")));
        // The refresh request goes to this screen's own manager class, with the screen's file and
        // type arrays, its JSON file name and its playlist id.
        Intent expand = find(started(false), PM + "EXPAND");
        assertEquals(Radio44519_PlaylistManager.class.getName(), expand.getComponent().getClassName());
        assertEquals(R.array.Radio44519_track_files, expand.getIntExtra(PM_EXTRA + "FILES_RES_ID", 0));
        assertEquals(R.array.Radio44519_track_types, expand.getIntExtra(PM_EXTRA + "TRACK_TYPES_RES_ID", 0));
        assertEquals("Radio44519_playlist.json", expand.getStringExtra(PM_EXTRA + "FILENAME"));
        Playlist sent = expand.getParcelableExtra(PM_EXTRA + "PLAYLIST");
        assertEquals("Radio44519/radio_playlist_305142_304875_44519", sent.getId());
    }

    @Test
    public void liveStreamTrackInfoShowsTheStreamStatus() throws InterruptedException {
        Radio44519 radio = openWithList();
        // Row 2 is the live stream. Its title line ends with the song now playing, and the status
        // line joins the online text with the formatted 128 bitrate.
        Dialog info = showTrackInfo(radio, 2);
        assertTrue(info.isShowing());
        assertTrue(text(info, R.id.title_text).startsWith("Live Stream One"));
        assertTrue(text(info, R.id.title_text).endsWith("Morning Song"));
        String status = text(info, R.id.shoutcast_text);
        assertTrue(status.startsWith(radio.getString(R.string.metadata_status_online)));
        assertTrue(status.endsWith(radio.getString(R.string.metadata_bitrate, 128)));
        // The finished lookup clears trackInfoTask.
        assertNull(radio.trackInfoTask);
    }

    @Test
    public void trackInfoAndListAreKeptOnRecreate() throws InterruptedException {
        Radio44519 radio = openWithList();
        showTrackInfo(radio, 2);
        // Saved before recreation so that the restored dialog can be compared with what the old
        // instance showed.
        String status = radio.infoShoutcast;
        controller.recreate();
        // The new instance sends its own manager requests, which are run here so that its list
        // fills again.
        started(true);
        Radio44519 again = controller.get();
        assertNotSame(radio, again);
        assertTrue(again.showingTrackInfo);
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals(status, text(info, R.id.shoutcast_text));
        assertEquals(5, again.getListAdapter().getCount());
    }
}
