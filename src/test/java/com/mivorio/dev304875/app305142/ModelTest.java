/*
 * Tests the playlist model and the per-screen PlaylistManager intent services. On the service side
 * it covers saving and loading through a file, expanding track resource arrays into items, and
 * handling a cancel. It also checks the Playlist rules for moving, matching and parcelling, and
 * the rows of the list adapter. Service calls go through run, which builds the action and extras
 * from the manager's screen prefix, runs the service synchronously and returns the last broadcast.
 * Test playlists come from playlist and item, which fill every field from a tag so that
 * assertSameItems can compare items field by field after a round trip.
 */
package com.mivorio.dev304875.app305142;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ModelTest {
    private static final String P = "com.mivorio.dev304875.app305142.";
    /**
     * All screens use this one prefix for extra keys, while action and broadcast names also carry
     * the screen name.
     */
    private static final String X = P + "PlaylistManager.extra.";
    private static final String FILE = "Radio44512_playlist.json";

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * The screen name is the first ten characters of the class name. For example,
     * Radio44512_PlaylistManager with SAVE gives the action P +
     * "Radio44512.PlaylistManager.action.SAVE". extras alternate key and value, so an odd count
     * runs past the end of the array.
     */
    private <T extends IntentService> Intent run(Class<T> manager, String action, Object... extras) {
        String screen = manager.getSimpleName().substring(0, 10);
        Intent intent = new Intent(P + screen + ".PlaylistManager.action." + action, null, app, manager);
        for (int i = 0; i < extras.length; i += 2) {
            String key = X + extras[i];
            Object value = extras[i + 1];
            // Each value goes through the putExtra overload for its own type. Any type not tested
            // here is cast to Boolean, so another type throws ClassCastException.
            if (value instanceof Playlist) intent.putExtra(key, (Playlist) value);
            else if (value instanceof String) intent.putExtra(key, (String) value);
            else if (value instanceof Long) intent.putExtra(key, (Long) value);
            else if (value instanceof Integer) intent.putExtra(key, (Integer) value);
            else intent.putExtra(key, (Boolean) value);
        }
        Robolectric.buildIntentService(manager, intent).create().handleIntent();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Broadcasts pile up over a whole test, so this returns the service's reply only when it
        // sent at least one. Callers expecting two broadcasts, such as expand followed by save,
        // read the list themselves.
        return sent.get(sent.size() - 1);
    }

    private static void assertBroadcast(Intent intent, String screen, String broadcast, String status) {
        assertEquals(P + screen + ".PlaylistManager.broadcast." + broadcast, intent.getAction());
        assertEquals(status, intent.getStringExtra(X + "STATUS"));
    }

    private static AudioItem item(String tag, SourceType type) {
        AudioItemBuilder b = new AudioItemBuilder();
        b.sourceUrl = "src" + tag; b.url = "url" + tag; b.title = "title" + tag; b.artist = "artist" + tag;
        // Every field is set: duration is fixed at 7 and year at 1999, and the rest are built from
        // the tag, so a field lost in a round trip fails assertSameItems.
        b.album = "album" + tag; b.imageUrl = "img" + tag; b.sourceType = type; b.duration = 7;
        b.description = "desc" + tag; b.year = "1999"; b.id = "id" + tag;
        return b.build();
    }

    private static Playlist playlist(String id, int count) {
        Playlist p = new PlaylistBuilder(id, "Owner").setTitle("T").build();
        // Source types cycle through the first four enum values, so a 4-item playlist holds four
        // different types. Position 1 is set so tests can check that it survives a round trip.
        for (int i = 0; i < count; i++) p.items.add(item("" + i, SourceType.values()[i % 4]));
        p.setCurrentPosition(1);
        return p;
    }

    private static void assertSameItems(Playlist expected, Playlist actual) {
        assertEquals(expected.size(), actual.size());
        for (int i = 0; i < expected.size(); i++) {
            AudioItem a = expected.getItem(i), b = actual.getItem(i);
            assertArrayEquals(new Object[] {a.sourceUrl, a.url, a.title, a.artist, a.album, a.imageUrl, a.sourceType, a.duration, a.description, a.year, a.id},
                    new Object[] {b.sourceUrl, b.url, b.title, b.artist, b.album, b.imageUrl, b.sourceType, b.duration, b.description, b.year, b.id});
        }
    }

    @Test
    public void saveThenLoadGivesTheSamePlaylist() {
        Playlist saved = playlist("Radio44512/p", 4);
        // A SAVE that succeeds broadcasts with no STATUS extra, and the stored status read by
        // loadStatus becomes SAVED.
        Intent done = run(Radio44512_PlaylistManager.class, "SAVE", "PLAYLIST", saved, "FILENAME", FILE);
        assertBroadcast(done, "Radio44512", "PLAYLIST_SAVED", null);
        assertEquals(PlaylistStatus.SAVED, Radio44512_PlaylistManager.loadStatus(app));

        Intent loaded = run(Radio44512_PlaylistManager.class, "LOAD", "FILENAME", FILE);
        assertBroadcast(loaded, "Radio44512", "PLAYLIST_LOADED", null);
        Playlist read = loaded.getParcelableExtra(X + "PLAYLIST");
        assertTrue(read.isSameAs(saved));
        assertEquals(1, read.getCurrentPosition());
        assertEquals("Owner", read.getActivityClassName());
        assertSameItems(saved, read);
        // A successful load moves the stored status from SAVED to FRESH.
        assertEquals(PlaylistStatus.FRESH, Radio44512_PlaylistManager.loadStatus(app));
    }

    @Test
    public void loadRejectsMissingAndStaleFiles() throws Exception {
        // With no file on disk yet, the load reports NOT_FOUND.
        Intent missing = run(Radio44523_PlaylistManager.class, "LOAD", "FILENAME", "Radio44523_playlist.json");
        assertBroadcast(missing, "Radio44523", "PLAYLIST_NOT_LOADED", "NOT_FOUND");

        // Writes a real file first, then keeps its second line, the body. The file is rewritten
        // with a first line whose timestamp is two days old (2 * 86400000 ms), so the age is the
        // only difference.
        new PlaylistSerializer(playlist("Radio44523/p", 2)).write(app, "Radio44523_playlist.json");
        BufferedReader in = new BufferedReader(new InputStreamReader(app.openFileInput("Radio44523_playlist.json")));
        in.readLine();
        String body = in.readLine();
        in.close();
        long old = System.currentTimeMillis() - 2 * 86400000L;
        OutputStreamWriter out = new OutputStreamWriter(app.openFileOutput("Radio44523_playlist.json", 0));
        out.write("{\"id\":\"Radio44523/p\",\"timestamp\":" + old + "}\n" + body + "\n");
        out.close();
        // The default age limit rejects a file that is two days old.
        Intent stale = run(Radio44523_PlaylistManager.class, "LOAD", "FILENAME", "Radio44523_playlist.json");
        assertBroadcast(stale, "Radio44523", "PLAYLIST_NOT_LOADED", "STALE");
        // an age limit of 0 turns the check off
        Intent anyAge = run(Radio44523_PlaylistManager.class, "LOAD", "FILENAME", "Radio44523_playlist.json", "MAX_AGE_MILLISECS", 0L);
        assertBroadcast(anyAge, "Radio44523", "PLAYLIST_LOADED", null);
    }

    @Test
    public void expandReplacesThePlaylistFileAndSaves() throws Exception {
        // The request carries only an id and an owner; the items come from the four resource
        // arrays passed as extras.
        Playlist request = new PlaylistBuilder(app).setId("Radio44512/p").setOwnerClassName("Owner").build();
        run(Radio44512_PlaylistManager.class, "EXPAND", "PLAYLIST", request,
                "FILES_RES_ID", R.array.Radio44512_track_files, "TITLES_RES_ID", R.array.Radio44512_track_titles,
                "DESCRIPTIONS_RES_ID", R.array.Radio44512_track_descriptions, "TRACK_TYPES_RES_ID", R.array.Radio44512_track_types,
                "FILENAME", FILE, "SAVE_AFTER_EXPANDING", true);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // EXPAND with SAVE_AFTER_EXPANDING sends PLAYLIST_EXPANDED and then PLAYLIST_SAVED, so the
        // expanded reply is second from the end.
        Intent expanded = sent.get(sent.size() - 2);
        assertBroadcast(expanded, "Radio44512", "PLAYLIST_EXPANDED", null);
        assertBroadcast(sent.get(sent.size() - 1), "Radio44512", "PLAYLIST_SAVED", null);
        Playlist result = expanded.getParcelableExtra(X + "PLAYLIST");
        assertEquals("Radio44512/p", expanded.getStringExtra(X + "PLAYLIST_ID"));
        // The Radio44512 arrays give five items. Item 0 is an asset named by a bare file name, and
        // item 4 is a remote file named by its address.
        assertEquals(5, result.size());
        assertEquals(SourceType.ASSET, result.getItem(0).getSource());
        assertEquals("chime.wav", result.getItem(0).getUri());
        assertEquals("Track Two", result.getItem(3).getTitle());
        assertEquals("http://localhost:8765/audio/track3.wav", result.getItem(4).getUri());
        assertEquals(SourceType.REMOTE_FILE, result.getItem(4).getSource());
        // The expanding id returns to null once expansion has finished.
        assertNull(Playlist.getExpandingId());

        PlaylistSerializer serializer = new PlaylistSerializer();
        // Reads the saved file back without the service: readHeader fills id, and readPlaylist
        // then reads the items, which must equal the broadcast result.
        serializer.readHeader(app, FILE);
        assertEquals("Radio44512/p", serializer.id);
        assertSameItems(result, serializer.readPlaylist(app));
    }

    @Test
    public void expandOfAnUnfetchablePlaylistFileReportsAnError() {
        Playlist request = new PlaylistBuilder(app).setId("Radio44519/p").build();
        // the types array as file names: its playlist_file track names no address that can be fetched
        Intent error = run(Radio44519_PlaylistManager.class, "EXPAND", "PLAYLIST", request,
                "FILES_RES_ID", R.array.Radio44519_track_types, "TITLES_RES_ID", R.array.Radio44519_track_titles,
                "DESCRIPTIONS_RES_ID", R.array.Radio44519_track_descriptions, "TRACK_TYPES_RES_ID", R.array.Radio44519_track_types,
                "FILENAME", "Radio44519_playlist.json", "SAVE_AFTER_EXPANDING", true);
        // The failure appears both in the broadcast STATUS and in the stored status, and the
        // broadcast still carries the requested playlist id.
        assertBroadcast(error, "Radio44519", "ERROR", "ERROR_EXPANDING");
        assertEquals("Radio44519/p", error.getStringExtra(X + "PLAYLIST_ID"));
        assertEquals(PlaylistStatus.ERROR_EXPANDING, Radio44519_PlaylistManager.getStatus(app));
    }

    @Test
    public void anExpandAfterACancelIsReportedOnceAsCancelled() {
        for (Class<? extends IntentService> manager : List.of(Radio44512_PlaylistManager.class, Radio44519_PlaylistManager.class, Radio44523_PlaylistManager.class)) {
            String screen = manager.getSimpleName().substring(0, 10);
            Intent expand = new Intent(P + screen + ".PlaylistManager.action.EXPAND", null, app, manager)
                    .putExtra(X + "PLAYLIST", new PlaylistBuilder(app).setId(screen + "/p").build());
            // The EXPAND service is created first, and a CANCEL is delivered through
            // onStartCommand before handleIntent runs the EXPAND. This matches a cancel that
            // arrives while the expand is still queued.
            IntentServiceController<? extends IntentService> service = Robolectric.buildIntentService(manager, expand).create();
            service.get().onStartCommand(new Intent(P + screen + ".PlaylistManager.action.CANCEL", null, app, manager), 0, 1);
            int before = shadowOf(app).getBroadcastIntents().size();
            service.handleIntent();
            List<Intent> sent = shadowOf(app).getBroadcastIntents();
            // Exactly one broadcast follows, an ERROR with CANCELLED_EXPANDING; the screen name
            // labels the assertion that failed.
            assertEquals(screen, before + 1, sent.size());
            assertBroadcast(sent.get(before), screen, "ERROR", "CANCELLED_EXPANDING");
        }
    }

    @Test
    public void builderExpandsM3uAndPlsEntries() {
        String[] files = {"http://localhost:8765/playlists/list.pls", "http://localhost:8765/playlists/list.m3u"};
        Playlist p = new PlaylistBuilder("id", "Owner")
                .addTracks(files, new String[] {"A", "B"}, new String[] {"d1", "d2"}, new String[] {"playlist_file", "playlist_file"})
                .build();
        // The .pls and the .m3u each expand to two entries, giving 4. Titles and types come from
        // the fetched lists, not from A and B, while descriptions follow the row each list came
        // from, so item 3 gets d2.
        assertEquals(4, p.size());
        String[] titles = {"Track Two", "Stream One", "Track Two", "Track Three"};
        SourceType[] types = {SourceType.REMOTE_FILE, SourceType.LIVE_STREAM, SourceType.REMOTE_FILE, SourceType.REMOTE_FILE};
        for (int i = 0; i < 4; i++) {
            assertEquals(titles[i], p.getItem(i).getTitle());
            assertEquals(types[i], p.getItem(i).getSource());
            assertEquals(p.getItem(i).getUri(), p.getItem(i).getUrl());
        }
        assertEquals("http://localhost:8765/streams/one/", p.getItem(1).getUri());
        assertEquals("d2", p.getItem(3).getDescription());
    }

    @Test
    public void builderGivesNullWhenCancelledOrWhenAFetchFails() {
        String[] types = {"remote_file", "playlist_file"};
        String[] text = {"a", "b"};
        PlaylistBuilder missing = new PlaylistBuilder("id", "Owner")
                .addTracks(new String[] {"http://localhost:8765/audio/track1.wav", "http://localhost:8765/playlists/none.m3u"}, text, text, types);
        // One playlist_file that cannot be fetched makes the whole build null, even though the
        // other entry is a plain remote file. Afterwards the builder is neither running nor
        // pending.
        assertNull(missing.build());
        assertFalse(missing.isRunning() || missing.isPending());

        PlaylistBuilder cancelled = new PlaylistBuilder("id", "Owner")
                .addTracks(new String[] {"x", "http://localhost:8765/playlists/list.m3u"}, text, text, types);
        // Cancelling before build makes build return null and leaves isCancelled true.
        cancelled.cancel();
        assertNull(cancelled.build());
        assertTrue(cancelled.isCancelled());
    }

    @Test
    public void nextAndPreviousFollowRepeatAndShuffle() {
        Playlist p = playlist("p", 3);
        p.setCurrentPosition(2);
        // With 3 items at position 2 and repeat off, a track end does not move past the last item.
        // A manual next wraps to 0, and previous wraps back to 2.
        assertFalse(p.moveToNext(AdvanceReason.TRACK_ENDED));
        assertTrue(p.moveToNext(AdvanceReason.MANUAL));
        assertEquals(0, p.getCurrentPosition());
        assertTrue(p.moveToPrevious());
        assertEquals(2, p.getCurrentPosition());

        p.setRepeatMode(RepeatMode.ALL_TRACKS);
        // ALL_TRACKS lets a track end at position 2 wrap to 0. ONE_TRACK keeps a track end on 0,
        // while a manual next still moves to 1.
        assertTrue(p.moveToNext(AdvanceReason.TRACK_ENDED));
        assertEquals(0, p.getCurrentPosition());
        p.setRepeatMode(RepeatMode.ONE_TRACK);
        assertTrue(p.moveToNext(AdvanceReason.TRACK_ENDED));
        assertEquals(0, p.getCurrentPosition());
        assertTrue(p.moveToNext(AdvanceReason.MANUAL));
        assertEquals(1, p.getCurrentPosition());

        p.setPlaylistMode(PlaylistMode.SHUFFLE);
        assertTrue(p.isShuffled());
        // In shuffle mode, 20 rounds of next and previous must each succeed and land on a valid
        // position.
        for (int i = 0; i < 20; i++) {
            assertTrue(p.moveToNext(AdvanceReason.MANUAL) && p.isValidPosition(p.getCurrentPosition()));
            assertTrue(p.moveToPrevious() && p.isValidPosition(p.getCurrentPosition()));
        }
        Playlist empty = playlist("e", 0);
        // An empty playlist refuses both moves, even after setCurrentPosition(1) in playlist.
        assertFalse(empty.moveToNext(AdvanceReason.MANUAL) || empty.moveToPrevious());
    }

    @Test
    public void matchesAndIsSameAs() {
        Playlist p = playlist("p", 2);
        Playlist other = playlist("p", 2);
        // Two playlists built alike both match and are the same; sameAs holds only for the same
        // object.
        assertTrue(p.matches(other) && p.isSameAs(other) && p.sameAs(p));
        assertFalse(p.sameAs(other)); // the same object only, as equals would be
        assertFalse(p.matches(null) || p.isSameAs(null));
        // Replacing one item keeps matches true but makes isSameAs false. A different id fails
        // matches.
        other.items.set(1, item("9", SourceType.URI));
        assertTrue(p.matches(other));
        assertFalse(p.isSameAs(other));
        assertFalse(p.matches(playlist("q", 2)));
    }

    @Test
    public void parcelKeepsEveryField() {
        Playlist p = playlist("p", 4);
        p.setRepeatMode(RepeatMode.ALL_TRACKS);
        p.setPlaybackState(PlaybackState.Paused);
        Parcel parcel = Parcel.obtain();
        p.writeToParcel(parcel, 0);
        // Writing leaves the parcel's position at the end, so it is rewound to 0 before CREATOR
        // reads.
        parcel.setDataPosition(0);
        Playlist copy = (Playlist) Playlist.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        assertTrue(copy.isSameAs(p));
        assertSameItems(p, copy);
        assertEquals(1, copy.getCurrentPosition());
        assertEquals(RepeatMode.ALL_TRACKS, copy.getRepeatMode());
        assertEquals(PlaybackState.Paused, copy.getPlaybackState());
        assertEquals("T", copy.getTitle());
    }

    @Test
    public void adapterRowsShowTitleDescriptionAndCurrentMark() {
        Playlist p = playlist("p", 2);
        // Each of the three row layouts must provide row_title, row_description and
        // row_current_mark. The mark is VISIBLE only at the playlist's current position, 1 here.
        for (int layout : new int[] {R.layout.audio_list_row_radio44512, R.layout.audio_list_row_radio44519, R.layout.audio_list_row_radio44523}) {
            AudioListAdapter adapter = new AudioListAdapter(app, null, layout);
            assertEquals(0, adapter.getCount());
            adapter.setPlaylist(p);
            assertSame(p.getItem(1), adapter.getItem(1));
            View current = adapter.getView(1, null, new FrameLayout(app));
            assertEquals("title1", ((TextView) current.findViewById(R.id.row_title)).getText().toString());
            assertEquals("desc1", ((TextView) current.findViewById(R.id.row_description)).getText().toString());
            assertEquals(View.VISIBLE, current.findViewById(R.id.row_current_mark).getVisibility());
            // Passing the current row back as convertView for position 0 checks that a reused row
            // gets the new text and has its mark reset to INVISIBLE.
            View other = adapter.getView(0, current, new FrameLayout(app));
            assertEquals("title0", ((TextView) other.findViewById(R.id.row_title)).getText().toString());
            assertEquals(View.INVISIBLE, other.findViewById(R.id.row_current_mark).getVisibility());
        }
    }
}
