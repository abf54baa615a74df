/*
 * Robolectric tests that open the Radio44512, Radio44519 and Radio44523 list screens and check
 * their list, controls, modes, context menu, refresh and restored dialogs. setUp builds one
 * AudioCacheService and one AudioService and registers each with the application shadow, so the
 * screens' binds to them succeed. pump() runs the playlist manager intents the screens start, one
 * at a time between looper idles, and files every other started intent in started. tap() passes
 * the AudioService intents on to onStartCommand. Every MediaPlayer source reports a 2000 ms
 * duration. A screen must be opened through open(), which pumps, before its list is filled.
 */
package com.mivorio.dev304875.app305142;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.android.internal.view.menu.ContextMenuBuilder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The Radio44512 and Radio44523 screens, driven with their playlist managers and services. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Prefix of the intent extra keys the tests read, such as FILENAME, TRACK_INDEX and
     * PLAYER_TYPE.
     */
    private static final String EXTRA = "com.mivorio.dev304875.app305142.extra.";
    /**
     * Tests that loop over these screens check all three alike, opening a new activity each time
     * against the same audio service.
     */
    private static final List<Class<? extends SherlockListActivity>> RADIOS = List.of(Radio44512.class, Radio44519.class, Radio44523.class);
    private Application app;
    /**
     * A single service shared by every screen a test opens, so looping tests call releaseTrack
     * before moving to the next screen.
     */
    private AudioService audio;
    /**
     * Non-playlist-manager intents drained by pump(), in start order; lastStarted() reads the
     * newest and tap() clears the list.
     */
    private final List<Intent> started = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Registered under the AudioCache START action and component, so a bind with that intent
        // is served a CacheBinder around this instance.
        AudioCacheService cache = Robolectric.buildService(AudioCacheService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.mivorio.dev304875.app305142.AudioCache.action.START", null, app, AudioCacheService.class),
                new ComponentName(app, AudioCacheService.class), new CacheBinder(cache));
        audio = Robolectric.buildService(AudioService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.mivorio.dev304875.app305142.audio.action.START", null, app, AudioService.class),
                new ComponentName(app, AudioService.class), new CacheBinder(audio));
        // MediaInfo(2000, 0) gives each source a 2000 ms duration and no preparation delay; the
        // seek bar test expects a maximum of 2000 from this.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
    }

    @After
    public void tearDown() {
        // The field is static and outlives the activities, so it is cleared to keep one test's
        // refresh from carrying into the next.
        Playlist.expandingId = null;
    }

    /** Idles, running each recorded playlist manager intent (LOAD, EXPAND, SAVE); keeps the other started services. */
    @SuppressWarnings("unchecked")
    private void pump() {
        // The loop repeats while an intent service ran, because results posted to the main looper
        // can start further services that the next idle and drain must catch.
        for (boolean ran = true; ran; ) {
            idle();
            ran = false;
            Intent next;
            // The drain stops at the first playlist manager intent, so the looper is idled and its
            // answer delivered before the next queued intent is handled.
            while (!ran && (next = shadowOf(app).getNextStartedService()) != null) {
                String cls = next.getComponent().getClassName();
                if (cls.endsWith("_PlaylistManager")) {
                    try {
                        // handleIntent runs onHandleIntent synchronously on the test thread, so
                        // the manager's work is finished when this returns.
                        Robolectric.buildIntentService((Class<IntentService>) Class.forName(cls), next).create().handleIntent();
                    } catch (ClassNotFoundException e) {
                        // A named class that cannot be loaded fails the test instead of being
                        // skipped.
                        throw new AssertionError(e);
                    }
                    ran = true;
                } else {
                    started.add(next);
                }
            }
        }
    }

    private void idle() {
        // Advances the main looper clock by 100 ms, running everything posted within that window;
        // longer timings, as in the seek bar test, idle further themselves.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private Intent lastStarted() {
        pump();
        // Needs at least one non-manager intent since the last clear; an empty list throws
        // IndexOutOfBoundsException.
        return started.get(started.size() - 1);
    }

    /** Taps the row and hands the started intents on to the audio service, as the host does. */
    private void tap(SherlockListActivity a, int row) {
        shadowOf(a.getListView()).performItemClick(row);
        pump();
        // Robolectric only records started services, so only AudioService intents are delivered,
        // with flags 0 and start id 1; the rest are dropped by the clear.
        for (Intent i : started) {
            if (AudioService.class.getName().equals(i.getComponent().getClassName())) audio.onStartCommand(i, 0, 1);
        }
        started.clear();
        idle();
    }

    private void box(Activity a, int id, String toast) {
        a.findViewById(id).performClick();
        // Reads the newest toast, so each click is checked against the message it shows, e.g. the
        // first shuffle click gives "Shuffle is on.".
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    private <T extends Activity> ActivityController<T> open(Class<T> cls) {
        // setup() takes the activity through create, start, resume and visible; pump() then lets
        // the playlist manager's LOAD answer so the list is filled.
        ActivityController<T> controller = Robolectric.buildActivity(cls).setup();
        pump();
        return controller;
    }

    private static MenuItem contextItem(Activity a, ListView list, int position, int group) {
        ContextMenuBuilder menu = new ContextMenuBuilder(a);
        // The info has a null target view and uses the position as both position and id; the
        // activity fills the real menu builder for that row.
        a.onCreateContextMenu(menu, list, new AdapterView.AdapterContextMenuInfo(null, position, position));
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getGroupId() == group) {
                return menu.getItem(i);
            }
        }
        // No item in the group gives null, so a caller using the result fails with
        // NullPointerException.
        return null;
    }

    /** Waits for the track info dialog (dialog 2) that a background task opens. */
    private static Dialog awaitTrackInfo() throws InterruptedException {
        // Up to 200 rounds of 25 ms real sleep, about 5 s, since the task runs off the main
        // thread; each round idles so posted dialog work reaches the UI.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog d = ShadowDialog.getLatestDialog();
            // Only a showing dialog that has a title_text view counts, which passes over any other
            // dialog shown in the meantime.
            if (d != null && d.isShowing() && d.findViewById(R.id.title_text) != null) {
                return d;
            }
            Thread.sleep(25);
        }
        throw new AssertionError("no track info dialog");
    }

    @Test
    public void screenOpensWithListBackgroundControlsAndCacheFile() {
        Radio44512 a = open(Radio44512.class).get();
        ListView list = a.getListView();
        assertEquals(5, list.getAdapter().getCount()); // chime, remote file, stream, and the m3u's two tracks
        assertEquals("Track Three", ((AudioItem) list.getAdapter().getItem(4)).getTitle());
        assertNotNull(((ImageView) a.findViewById(R.id.background_image)).getDrawable());
        for (int id : new int[] {R.id.play, R.id.stop, R.id.prev, R.id.next, R.id.indicator_shuffle_box, R.id.indicator_repeat_box}) {
            assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
        }
        assertEquals(View.GONE, a.findViewById(R.id.pause).getVisibility());
        assertEquals("0:00", ((TextView) a.findViewById(R.id.time_current)).getText().toString());
        assertNotNull(a.findViewById(R.id.refresh)); // a playlist file makes the list refreshable
        boolean cacheFileRequested = false;
        // The |= keeps the flag once any started intent asked for that cache file name.
        for (Intent i : started) {
            cacheFileRequested |= "Radio44512_cache.dat".equals(i.getStringExtra(EXTRA + "FILENAME"));
        }
        assertTrue(cacheFileRequested);
    }

    @Test
    public void rowTapPlaysThatTrackOnTheAudioService() {
        Radio44512 a = open(Radio44512.class).get();
        // The intent is only read from started here, not delivered to the service as tap() does.
        shadowOf(a.getListView()).performItemClick(1);
        Intent play = lastStarted();
        assertEquals(audio.getPlayAction(), play.getAction());
        assertEquals(AudioService.class.getName(), play.getComponent().getClassName());
        assertEquals(1, play.getIntExtra(EXTRA + "TRACK_INDEX", -1));
        assertTrue(a.playlist.matches(audio.getPlaylist()));
    }

    @Test
    public void controlButtonsSendTheirActions() {
        Radio44512 a = open(Radio44512.class).get();
        a.findViewById(R.id.play).performClick();
        Intent play = lastStarted();
        assertEquals(audio.getPlayAction(), play.getAction());
        assertEquals(a.playlist.getCurrentPosition(), play.getIntExtra(EXTRA + "TRACK_INDEX", 0));
        assertEquals(3, play.getIntExtra(EXTRA + "PLAYER_TYPE", -1));
        a.findViewById(R.id.stop).performClick();
        assertEquals(audio.getStopAction(), lastStarted().getAction());
        a.findViewById(R.id.next).performClick(); // wired through android:onClick
        assertEquals(audio.getNextAction(), lastStarted().getAction());
        a.findViewById(R.id.prev).performClick();
        assertEquals(audio.getPreviousAction(), lastStarted().getAction());
    }

    @Test
    public void boxesToggleTheModesAndARefreshWhilePlayingKeepsOrderAndTrack() {
        for (Class<? extends SherlockListActivity> cls : RADIOS) {
            SherlockListActivity a = open(cls).get();
            // Row 1 is really played through the service, so the later refresh happens while a
            // track is playing.
            tap(a, 1);
            Playlist before = audio.getPlaylist();
            box(a, R.id.indicator_shuffle_box, "Shuffle is on.");
            // The refresh sends EXPAND and pump() runs it, so the service ends up with a new
            // Playlist object.
            a.findViewById(R.id.refresh).performClick();
            pump();
            // Reference inequality shows the playlist was replaced, yet playback went on with mode
            // SHUFFLE and position 1 kept.
            assertTrue(before != audio.getPlaylist() && audio.isPlaying());
            assertEquals(PlaylistMode.SHUFFLE, audio.getPlaylistMode());
            assertEquals(1, audio.getPlaylist().getCurrentPosition());
            box(a, R.id.indicator_shuffle_box, "Shuffle is off.");
            assertEquals(PlaylistMode.SEQUENTIAL, audio.getPlaylistMode());
            // The menu sets ALL_TRACKS first, so the repeat box clicks that follow cycle
            // ALL_TRACKS to OFF to ONE_TRACK and back to ALL_TRACKS.
            assertTrue(shadowOf(a).clickMenuItem(R.id.repeat_mode_all));
            assertEquals(RepeatMode.ALL_TRACKS, audio.getRepeatMode());
            box(a, R.id.indicator_repeat_box, a.getString(R.string.repeat_is_off));
            assertEquals(RepeatMode.OFF, audio.getRepeatMode());
            box(a, R.id.indicator_repeat_box, a.getString(R.string.repeating_current_song));
            assertEquals(RepeatMode.ONE_TRACK, audio.getRepeatMode());
            box(a, R.id.indicator_repeat_box, a.getString(R.string.repeating_all_songs));
            assertEquals(RepeatMode.ALL_TRACKS, audio.getRepeatMode());
            audio.releaseTrack();
        }
    }

    @Test
    public void chimeAssetPlaysAndTheSeekBarFollowsIt() {
        for (Class<? extends SherlockListActivity> cls : RADIOS) {
            SherlockListActivity a = open(cls).get();
            tap(a, 0);
            assertTrue(audio.isPlaying());
            // One second of looper time with the 2000 ms chime puts progress near 1000, checked
            // within a 250 ms tolerance.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
            SeekBar bar = (SeekBar) a.findViewById(R.id.seekbar);
            assertEquals(2000, bar.getMax());
            assertEquals(1000, bar.getProgress(), 250);
            audio.releaseTrack();
        }
    }

    @Test
    public void contextMenuOffersTrackInfoAndShareSendsListeningTo() {
        Radio44512 a = open(Radio44512.class).get();
        ListView list = a.getListView();
        assertEquals(a.getString(R.string.audio_context_menu_track_info), contextItem(a, list, 1, 6).getTitle().toString());
        MenuItem share = contextItem(a, list, 1, 4);
        assertTrue(a.onContextItemSelected(share));
        // The shadow records the started share activity instead of launching it.
        Intent sent = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The text is "Listening to " followed by row 1's title and its URL.
        assertEquals("Listening to Track One http://localhost:8765/audio/track1.wav", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void refreshSendsExpandShowsTheSpinnerUntilExpanded() {
        Radio44512 a = open(Radio44512.class).get();
        a.findViewById(R.id.refresh).performClick();
        idle();
        // The EXPAND intent is only peeked, so the manager has not run yet and the spinner must
        // still be shown.
        Intent expand = shadowOf(app).peekNextStartedService();
        assertEquals("com.mivorio.dev304875.app305142.Radio44512.PlaylistManager.action.EXPAND", expand.getAction());
        assertNotNull(a.getWindow().getDecorView().findViewById(R.id.refresh_progress));
        // Running the manager ends the expansion: the spinner view is removed and the list has its
        // five rows again.
        pump();
        assertNull(a.getWindow().getDecorView().findViewById(R.id.refresh_progress));
        assertEquals(5, a.getListView().getAdapter().getCount());
    }

    @Test
    public void gotoCurrentTrackSelectsItsRowOrSaysThereIsNone() {
        for (Class<? extends SherlockListActivity> cls : RADIOS) {
            SherlockListActivity a = open(cls).get();
            // Before any tap there is no current track, so the item only shows a toast.
            assertTrue(shadowOf(a).clickMenuItem(R.id.goto_current_track));
            assertEquals(a.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
            tap(a, 4);
            // Moving the selection to row 0 makes the next goto visibly bring it back to row 4.
            a.getListView().setSelection(0);
            idle();
            // Resetting the toasts lets the zero count prove the second click showed none.
            ShadowToast.reset();
            assertTrue(shadowOf(a).clickMenuItem(R.id.goto_current_track));
            idle();
            assertEquals(0, ShadowToast.shownToastCount());
            assertEquals(4, a.getListView().getSelectedItemPosition());
            audio.releaseTrack();
        }
    }

    /**
     * Robolectric's ShadowActivity keeps showDialog's dialogs outside the activity's managed
     * dialogs, so the framework's restore after recreation (onCreateDialog, onPrepareDialog, show)
     * is replayed here with showDialog(2).
     */
    private static Dialog restoredTrackInfo(Activity a) {
        a.showDialog(2);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void recreateKeepsListPositionAndOpenStreamTrackInfo() throws InterruptedException {
        ActivityController<Radio44512> controller = open(Radio44512.class);
        Radio44512 a = controller.get();
        // Row 1 is selected so the first visible position can be checked after recreation.
        a.getListView().setSelection(1);
        idle();
        assertTrue(a.onContextItemSelected(contextItem(a, a.getListView(), 2, 6))); // Stream One
        TextView title = awaitTrackInfo().findViewById(R.id.title_text);
        assertEquals("Stream One\n\nMorning Song", title.getText().toString());

        // recreate() rebuilds the activity from saved state; pump() lets the new instance's LOAD
        // answer before its dialog is restored.
        a = controller.recreate().get();
        pump();
        Dialog restored = restoredTrackInfo(a);
        assertEquals("Stream One\n\nMorning Song", ((TextView) restored.findViewById(R.id.title_text)).getText().toString());
        // The stream's info shows an online status and hides the artist heading.
        assertTrue(((TextView) restored.findViewById(R.id.shoutcast_text)).getText().toString().startsWith(a.getString(R.string.metadata_status_online)));
        assertEquals(View.GONE, restored.findViewById(R.id.artist_heading).getVisibility());
        assertEquals(1, a.getListView().getFirstVisiblePosition());
    }

    @Test
    public void assetTrackInfoRestoredBeforeThePlaylistIsBackStillLoads() throws InterruptedException {
        for (Class<? extends SherlockListActivity> cls : RADIOS) {
            Bundle saved = new Bundle();
            // Row 0, the Chime asset, is saved under the key the screen restores its pending track
            // info from.
            saved.putParcelable("GettingTrackInfo", (AudioItem) open(cls).get().getListView().getAdapter().getItem(0));
            // Built straight from the bundle without pump(), so the playlist manager has not
            // answered yet.
            SherlockListActivity a = Robolectric.buildActivity(cls).setup(saved).get();
            a.showDialog(3); // the restored loading dialog, before the playlist manager has answered
            // Track info still loads for the asset although the playlist is not back.
            assertEquals("Chime", ((TextView) awaitTrackInfo().findViewById(R.id.title_text)).getText().toString());
        }
    }

    @Test
    public void radio44523OpensPlaysARowAndSharesWithItsOwnOrder() {
        Radio44523 a = open(Radio44523.class).get();
        ListView list = a.getListView();
        assertEquals(5, list.getAdapter().getCount()); // chime, remote file, stream, and the pls's two entries
        assertNotNull(((ImageView) a.findViewById(R.id.background_image)).getDrawable());
        shadowOf(list).performItemClick(3);
        Intent play = lastStarted();
        assertEquals(audio.getPlayAction(), play.getAction());
        // The extra carries the tapped row's index, 3.
        assertEquals(3, play.getIntExtra(EXTRA + "TRACK_INDEX", -1));
        a.findViewById(R.id.indicator_shuffle_box).performClick();
        assertEquals("Shuffle is on.", ShadowToast.getTextOfLatestToast());
        assertTrue(a.onContextItemSelected(contextItem(a, list, 1, 4)));
        assertTrue(shadowOf(a).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).startsWith("Listening to Track One"));
    }

    @Test
    public void radio44523AssetTrackInfoShowsTitleAndDescriptionAndOkClosesIt() throws InterruptedException {
        ActivityController<Radio44523> controller = open(Radio44523.class);
        Radio44523 a = controller.get();
        // Group 6 on row 0 asks for the asset's track info.
        assertTrue(a.onContextItemSelected(contextItem(a, a.getListView(), 0, 6)));
        Dialog d = awaitTrackInfo();
        assertEquals("Chime", ((TextView) d.findViewById(R.id.title_text)).getText().toString());
        assertEquals("A short chime stored with the app.", ((TextView) d.findViewById(R.id.description_text)).getText().toString());
        // An asset's info hides the shoutcast heading.
        assertEquals(View.GONE, d.findViewById(R.id.shoutcast_heading).getVisibility());
        // The flag stays set while the info dialog is open and is checked again after recreation.
        assertTrue(a.trackInfoShowing);
        a = controller.recreate().get();
        pump();
        Dialog restored = restoredTrackInfo(a);
        assertEquals("Chime", ((TextView) restored.findViewById(R.id.title_text)).getText().toString());
        ((android.app.AlertDialog) restored).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        // After the OK click and an idle, the flag is cleared.
        idle();
        assertFalse(a.trackInfoShowing);
    }
}
