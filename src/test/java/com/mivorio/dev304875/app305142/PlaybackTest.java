/*
 * Tests AudioService and its helpers against Robolectric's shadow media player and retriever and
 * an HTTP server at HOST. Each test gets a fresh service with AudioCacheService declared
 * unbindable. It loads a playlist through load, drives the service with send, and advances the
 * main looper with idle or idleFor so that prepared callbacks, position ticks and track ends fire.
 * Results are read from the broadcasts, filtered by action and extra, and from the foreground
 * notification. Live-stream tests change the server's status page with PUT and DELETE, and restore
 * it in finally blocks.
 */
package com.mivorio.dev304875.app305142;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private static final String HOST = "http://localhost:8765/";
    private static final String PKG = "com.mivorio.dev304875.app305142.";

    private Application app;
    private AudioService service;
    private Playlist playlist;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Declaring the cache service unbindable makes the service's bind to it fail instead of
        // reaching a service.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, AudioCacheService.class));
        service = Robolectric.buildService(AudioService.class).create().get();
        // The tests keep this same object after handing it to the service, and read or move its
        // position directly.
        playlist = new Playlist();
    }

    private static AudioItem item(String title, String path, SourceType type) {
        AudioItemBuilder builder = new AudioItemBuilder();
        builder.title = title;
        builder.sourceUrl = HOST + path;
        builder.url = HOST + path;
        builder.sourceType = type;
        return builder.build();
    }

    /** Hands the service a playlist of the items, which play for duration ms, or fail to open with 0. */
    private void load(int duration, AudioItem... items) {
        // Each outcome is registered under the item's URI, so items with the same path share one
        // outcome. applyPlaylist runs only after every item has been added.
        for (AudioItem each : items) {
            playlist.items.add(each);
            if (duration > 0) {
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(each.getUri()), new ShadowMediaPlayer.MediaInfo(duration, 0));
            } else {
                ShadowMediaPlayer.addException(DataSource.toDataSource(each.getUri()), new IOException("refused"));
            }
        }
        service.setPlaylist(playlist);
        service.applyPlaylist();
    }

    private static AudioItem file(String path) {
        return item(path, path, SourceType.REMOTE_FILE);
    }

    /**
     * Actions that take no index pass -1; play with -1 resumes the current track. The idle
     * afterwards runs what the command posted to the main looper before the test reads any
     * broadcasts.
     */
    private void send(String action, int index) {
        Intent intent = new Intent(action, null, app, AudioService.class);
        intent.putExtra(PKG + "extra.TRACK_INDEX", index);
        service.onStartCommand(intent, 0, 1);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Idles the main looper until background work has brought the condition about. */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        // Runs up to 500 rounds of a 10 ms sleep plus a looper idle, about 5 s in all. The sleep
        // lets background threads post their results and the idle delivers them. If the condition
        // is still false at the end, the final assert fails.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(condition.call());
    }

    /**
     * Collects one extra from every broadcast with action PKG + "broadcast." + name, oldest first.
     * A missing bundle or extra gives the string "null", so the list keeps one entry per
     * broadcast; states() might give "[Preparing, Playing]".
     */
    private List<String> broadcasts(String name, String extra) {
        List<String> values = new ArrayList<String>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ((PKG + "broadcast." + name).equals(intent.getAction())) {
                values.add(String.valueOf(intent.getExtras() != null ? intent.getExtras().get(PKG + "extra." + extra) : null));
            }
        }
        return values;
    }

    private List<String> states() {
        return broadcasts("STATE_CHANGED", "STATE");
    }

    private String notificationText() {
        // Reads EXTRA_TEXT of the last foreground notification; with no text the result is the
        // string "null".
        return String.valueOf(shadowOf(service).getLastForegroundNotification().extras.getCharSequence(Notification.EXTRA_TEXT));
    }

    private static String last(List<String> values) {
        return values.isEmpty() ? null : values.get(values.size() - 1);
    }

    private static void http(String method, String path, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(HOST + path).openConnection();
        connection.setRequestMethod(method);
        if (body != null) {
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
        }
        // Integer division rounds the code down to its hundred, so any 2xx passes; for example 204
        // / 100 * 100 is 200.
        assertEquals(200, connection.getResponseCode() / 100 * 100);
        connection.disconnect();
    }

    @Test
    public void playsTrackAndFollowsTransportIntents() {
        // Two one-minute tracks are loaded, and play with index 1 starts the second. Ticks follow
        // the looper clock, so after 2500 ms the latest POSITION_CHANGED is at least 2000.
        load(60000, file("audio/track1.wav"), file("audio/track2.wav"));
        send(service.getPlayAction(), 1);
        assertEquals("[Preparing, Playing]", states().toString());
        assertEquals("audio/track2.wav", service.getNowPlayingText());
        idleFor(2500);
        List<String> ticks = broadcasts("POSITION_CHANGED", "SEEK_POSITION");
        assertTrue(Integer.parseInt(last(ticks)) >= 2000);

        send(service.getPauseAction(), -1);
        assertEquals("Paused", last(states()));
        // While paused, no ticks arrive over 3 s of looper time and the position stays at 2000 or
        // more.
        int ticked = broadcasts("POSITION_CHANGED", "SEEK_POSITION").size();
        idleFor(3000);
        assertEquals(ticked, broadcasts("POSITION_CHANGED", "SEEK_POSITION").size());
        assertTrue(service.getCurrentPosition() >= 2000);
        send(service.getPlayAction(), 1);
        assertEquals("Playing", last(states()));

        // a screen playing another track while paused moves the playlist before it asks
        send(service.getPauseAction(), -1);
        playlist.setCurrentPosition(0);
        send(service.getPlayAction(), 0);
        assertEquals("audio/track1.wav", service.getCurrentItem().getTitle());
        assertEquals("Playing", last(states()));
        send(service.getNextAction(), -1);
        assertEquals(1, playlist.getCurrentPosition());
        assertEquals("audio/track2.wav", service.getCurrentItem().getTitle());
        send(service.getPreviousAction(), -1);
        assertEquals(0, playlist.getCurrentPosition());
        // Stop reports Stopped and gives a current position of -1.
        send(service.getStopAction(), -1);
        assertEquals("Stopped", last(states()));
        assertEquals(-1, service.getCurrentPosition());
    }

    @Test
    public void endOfTrackFollowsRepeatMode() {
        // Each track lasts 1 s, so 1.5 s of looper time passes one track end. With repeat off,
        // play from 1 moves to 2, and the end of the last track stops on 2 without wrapping.
        load(1000, file("audio/track1.wav"), file("audio/track2.wav"), file("audio/track3.wav"));
        service.setRepeatMode(RepeatMode.OFF);
        send(service.getPlayAction(), 1);
        idleFor(1500);
        assertEquals(2, playlist.getCurrentPosition());
        idleFor(1500);
        assertEquals("Stopped", last(states()));
        assertEquals(2, playlist.getCurrentPosition());

        // ONE_TRACK plays position 0 again at its end. ALL_TRACKS then wraps from 2 to 0, and both
        // keep playing.
        service.setRepeatMode(RepeatMode.ONE_TRACK);
        send(service.getPlayAction(), 0);
        idleFor(1500);
        assertEquals(0, playlist.getCurrentPosition());
        assertEquals("Playing", last(states()));

        service.setRepeatMode(RepeatMode.ALL_TRACKS);
        send(service.getPlayAction(), 2);
        idleFor(1500);
        assertEquals(0, playlist.getCurrentPosition());
        assertEquals("Playing", last(states()));
    }

    @Test
    public void liveStreamTitleFollowsStatusPage() throws Exception {
        // The stock status page for streams/one/ gives Morning Song. The text shown is the item
        // title, a dash, then the song title.
        load(600000, item("Stream One", "streams/one/", SourceType.LIVE_STREAM));
        send(service.getPlayAction(), 0);
        waitFor(() -> "Stream One - Morning Song".equals(last(broadcasts("NOW_PLAYING_TEXT_CHANGED", "NOW_PLAYING_TEXT"))));
        try {
            http("PUT", "streams/one/7.html", "<html><body>2,1,5,100,4,128,Evening Song</body></html>");
            // Idling by the larger of the two metadata delays makes the next status poll due on
            // either network type.
            idleFor(Math.max(AudioService.metadataDelayMetered, AudioService.metadataDelayUnmetered));
            waitFor(() -> "Stream One - Evening Song".equals(last(broadcasts("NOW_PLAYING_TEXT_CHANGED", "NOW_PLAYING_TEXT"))));
        } finally {
            http("DELETE", "streams/one/7.html", null);
        }
    }

    @Test
    public void liveStreamTitleComesBackAfterFailedStatusRead() throws Exception {
        http("PUT", "playback/lapse/7.html", "<html><body>1,1,5,100,3,128,First Song</body></html>");
        try {
            load(600000, item("Lapse", "playback/lapse/", SourceType.LIVE_STREAM));
            send(service.getPlayAction(), 0);
            waitFor(() -> "Lapse - First Song".equals(last(broadcasts("NOW_PLAYING_TEXT_CHANGED", "NOW_PLAYING_TEXT"))));
            // Deleting the page makes the next status read fail, which raises streamInfoRetries to
            // 1. After the page is put back and one retry delay passes, the title returns and the
            // notification follows it.
            http("DELETE", "playback/lapse/7.html", null);
            idleFor(Math.max(AudioService.metadataDelayMetered, AudioService.metadataDelayUnmetered));
            waitFor(() -> service.streamInfoRetries == 1);
            http("PUT", "playback/lapse/7.html", "<html><body>1,1,5,100,3,128,Second Song</body></html>");
            idleFor(Math.max(AudioService.streamInfoRetryDelayMetered, AudioService.streamInfoRetryDelayUnmetered));
            waitFor(() -> "Lapse - Second Song".equals(last(broadcasts("NOW_PLAYING_TEXT_CHANGED", "NOW_PLAYING_TEXT"))));
            assertEquals("Lapse - Second Song", notificationText());
        } finally {
            http("DELETE", "playback/lapse/7.html", null);
        }
    }

    @Test
    public void focusGainResumesAtFullVolumeAndNamesTrack() {
        final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
        // The listener collects every shadow player created, so the last one in the list is the
        // player the service is using.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        load(60000, file("audio/track1.wav"), file("audio/track2.wav"));
        send(service.getPlayAction(), 0);
        // These are AudioManager's transient loss that may duck, transient loss and gain. After
        // the gain the service plays again at volume 1.0.
        service.audioFocus.onAudioFocusChange(-3);
        service.audioFocus.onAudioFocusChange(-2);
        service.audioFocus.onAudioFocusChange(1);
        assertEquals("Playing", last(states()));
        assertEquals(1.0f, players.get(players.size() - 1).getLeftVolume(), 0);

        // focus refused when the next track is ready: it waits paused until play is pressed
        ShadowAudioManager audio = shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE));
        audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        send(service.getNextAction(), -1);
        assertEquals("Paused", last(states()));
        audio.setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_GRANTED);
        // This time play is granted focus, and the notification names the track that next moved
        // to.
        send(service.getPlayAction(), -1);
        assertEquals("Playing", last(states()));
        assertEquals("audio/track2.wav", notificationText());
    }

    @Test
    public void ringtoneServiceSetsEachTypeOnMediaStore() throws Exception {
        String action = PKG + "SetRingtoneService.";
        byte[] track = Files.readAllBytes(Paths.get("stubs/www/audio/track1.wav"));
        // Each ringtone type must become the default for that type, with a URI under the external
        // audio content URI. The stored bytes must equal stubs/www/audio/track1.wav, which the
        // test expects the server to serve as audio/track1.wav.
        for (int type : new int[] {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM}) {
            Intent intent = new Intent(app, SetRingtoneService.class).putExtra(action + "AUDIO_ITEM", file("audio/track1.wav"));
            Robolectric.buildIntentService(SetRingtoneService.class, intent.putExtra(action + "RINGTONE_TYPE", type)).create().handleIntent();
            assertEquals(action + "RINGTONE_SET", shadowOf(app).getBroadcastIntents().get(0).getAction());
            // Clearing the list lets get(0) in the next round read that round's broadcast.
            shadowOf(app).clearBroadcastIntents();
            Uri uri = RingtoneManager.getActualDefaultRingtoneUri(app, type);
            assertTrue(uri.toString(), uri.toString().startsWith(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI + "/"));
            try (InputStream in = app.getContentResolver().openInputStream(uri)) {
                assertArrayEquals(track, in.readAllBytes());
            }
        }
        // A file the server cannot supply produces an ERROR broadcast, the first one since the
        // clear.
        Intent missing = new Intent(app, SetRingtoneService.class).putExtra(action + "AUDIO_ITEM", file("audio/missing.wav"));
        Robolectric.buildIntentService(SetRingtoneService.class, missing).create().handleIntent();
        assertEquals(action + "ERROR", shadowOf(app).getBroadcastIntents().get(0).getAction());
    }

    @Test
    public void streamPollingStopsAfterMaxRetries() throws Exception {
        // Quiet has no status page, so every read fails and counts as a retry. The maximum depends
        // on the network type the app sees.
        load(600000, item("Quiet", "playback/quiet/", SourceType.LIVE_STREAM));
        send(service.getPlayAction(), 0);
        int max = NetworkUtils.isUnmeteredConnected(app) ? AudioService.streamInfoMaxRetriesUnmetered : AudioService.streamInfoMaxRetriesMetered;
        long delay = Math.max(AudioService.streamInfoRetryDelayMetered, AudioService.streamInfoRetryDelayUnmetered);
        for (int i = 0; i < 100 && service.streamInfoRetries < max; i++) {
            Thread.sleep(50);
            idleFor(delay);
        }
        // The extra sleeps and the double delay give any further poll time to run; the count must
        // still equal max.
        Thread.sleep(300);
        idleFor(2 * delay);
        Thread.sleep(300);
        idle();
        assertEquals(max, service.streamInfoRetries);

        // a late result with no current track starts a new item instead of failing
        service.releaseTrack();
        // After releaseTrack there is no current item. A status result for Quiet's address then
        // makes that address the current item.
        new MetadataListener(service).onStatusLoaded(new ShoutcastStatus(HOST + "playback/quiet/", 1, 1, 1, 1, 1, 1, ""));
        assertEquals(HOST + "playback/quiet/", service.getCurrentItem().getUrl());
        service.releaseTrack();
        // An update with a null old address and a backup address also starts the backup as the
        // current item.
        new StreamInfoListener(service).onStreamUpdate(null, HOST + "playback/backup/");
        assertEquals(HOST + "playback/backup/", service.getCurrentItem().getUrl());
        // a result with no address after the track is gone schedules no poll
        new StreamInfoListener(service).onStreamUpdate(HOST + "playback/quiet/", null);
        service.releaseTrack();
        new StreamInfoListener(service).onStreamUpdate(null, null);
        // With both addresses null and no track, nothing becomes current.
        assertNull(service.getCurrentItem());
    }

    @Test
    public void failingSourcesAreReported() throws Exception {
        // A duration of 0 makes all three sources fail to open.
        load(0, item("One", "streams/one/", SourceType.LIVE_STREAM), item("Offline", "streams/offline/", SourceType.LIVE_STREAM),
                file("audio/missing.wav"));

        // an online stream that fails is restarted once, then reported
        send(service.getPlayAction(), 0);
        waitFor(() -> !broadcasts("ERROR", "ERROR_MESSAGE").isEmpty());
        assertEquals("[Preparing, Preparing, Stopped]", states().toString());
        assertEquals(app.getString(R.string.error_accessing_audio_file), last(broadcasts("ERROR", "ERROR_MESSAGE")));

        // The status page reports Offline as offline, so the error is the shoutcast_stream_offline
        // string. The count of 5 states is 3 from before plus Preparing and Stopped, so this
        // stream is not restarted.
        send(service.getPlayAction(), 1);
        waitFor(() -> broadcasts("ERROR", "ERROR_MESSAGE").size() == 2);
        assertEquals(app.getString(R.string.shoutcast_stream_offline), last(broadcasts("ERROR", "ERROR_MESSAGE")));
        assertEquals(5, states().size());

        // The missing file fails at once, so its error is already there after send's idle, with no
        // waitFor.
        send(service.getPlayAction(), 2);
        assertEquals(app.getString(R.string.error_accessing_audio_file), last(broadcasts("ERROR", "ERROR_MESSAGE")));
        assertEquals("Stopped", last(states()));
    }

    @Test
    public void streamInfoTaskReadsStatusPage() throws Exception {
        final List<ShoutcastStatus> results = new ArrayList<ShoutcastStatus>();
        StreamEventListener listener = results::add;
        new StreamInfoTask(listener).execute(HOST + "streams/one/");
        waitFor(() -> results.size() == 1);
        ShoutcastStatus status = results.get(0);
        assertEquals(HOST + "streams/one/", status.getStreamUrl());
        // The page's comma-separated fields, in order, are current listeners, status, peak
        // listeners, max listeners, unique listeners, bitrate and song title.
        assertEquals("1 1 5 100 3 128 Morning Song", status.getCurrentListeners() + " " + status.getStreamStatus() + " "
                + status.getPeakListeners() + " " + status.getMaxListeners() + " " + status.getUniqueListeners() + " "
                + status.getBitrate() + " " + status.getSongTitle());

        new StreamInfoTask(listener).execute(HOST + "streams/offline/");
        waitFor(() -> results.size() == 2);
        assertFalse(results.get(1).isOnline());
        assertEquals("", results.get(1).getSongTitle());

        try {
            // The non-numeric field "five" makes the task deliver the shared
            // ShoutcastStatus.empty() instance.
            http("PUT", "playback/bad/7.html", "<html><body>1,1,five,100,3,128,Song</body></html>");
            new StreamInfoTask(listener).execute(HOST + "playback/bad/");
            waitFor(() -> results.size() == 3);
            assertSame(ShoutcastStatus.empty(), results.get(2));
        } finally {
            http("DELETE", "playback/bad/7.html", null);
        }
        StreamInfoTask cancelled = new StreamInfoTask(listener);
        cancelled.execute(HOST + "streams/one/");
        // A task cancelled right after execute delivers nothing, so the count stays at 3 after the
        // wait.
        cancelled.cancel(true);
        Thread.sleep(300);
        idle();
        assertEquals(3, results.size());
    }

    @Test
    public void playerCommandsFollowStateTableAndNothingAfterRelease() {
        // These spot-check the command table. The loop then checks that in RELEASING and RELEASED
        // only NONE is allowed.
        assertTrue(PlayerCommand.SET_DATA_SOURCE.isAllowedIn(PlayerState.IDLE));
        assertFalse(PlayerCommand.SET_DATA_SOURCE.isAllowedIn(PlayerState.PREPARED));
        assertFalse(PlayerCommand.SEEK_TO.isAllowedIn(PlayerState.IDLE));
        assertFalse(PlayerCommand.PAUSE.isAllowedIn(PlayerState.PREPARED));
        assertFalse(PlayerCommand.GET_CURRENT_POSITION.isAllowedIn(PlayerState.ERROR));
        assertTrue(PlayerCommand.RESET.isAllowedIn(PlayerState.ERROR));
        for (PlayerCommand command : PlayerCommand.values()) {
            boolean touchesPlayer = command != PlayerCommand.NONE;
            assertEquals(command.name(), !touchesPlayer, command.isAllowedIn(PlayerState.RELEASING));
            assertEquals(command.name(), !touchesPlayer, command.isAllowedIn(PlayerState.RELEASED));
        }

        PlayerController controller = new PlayerController();
        // After release, isPlaying and getCurrentPosition return false and 0. pause throws
        // IllegalStateException and the state stays RELEASED.
        controller.release();
        assertFalse(controller.isPlaying());
        assertEquals(0, controller.getCurrentPosition());
        try {
            controller.pause();
            throw new AssertionError("pause after release");
        } catch (IllegalStateException expected) {
            assertEquals(PlayerState.RELEASED, controller.state);
        }
    }

    @Test
    public void aNewRemoteSourceAfterRecreateStartsAtZero() throws Exception {
        for (String path : new String[] {"audio/track1.wav", "audio/track2.wav"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(HOST + path), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        PlayerController controller = new PlayerController();
        controller.setDataSource(HOST + "audio/track1.wav");
        // Track1 is prepared by hand and marked PREPARED, because SEEK_TO is not allowed in IDLE.
        // After a seek to 30000 and a recreate, the new source must start at 0, not at the old
        // position.
        controller.player.prepare();
        controller.setState(PlayerState.PREPARED);
        controller.seekTo(30000);
        controller.recreatePlayer();
        controller.setDataSource(HOST + "audio/track2.wav");
        assertEquals(0, controller.getCurrentPosition());
    }

    @Test
    public void trackInfoTasksDeliverTags() throws Exception {
        final List<AudioMetadata> results = new ArrayList<AudioMetadata>();
        ItemChangeListener listener = results::add;
        File file = File.createTempFile("chime", ".wav");
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[64]);
        out.close();
        AssetFileDescriptor afd = new AssetFileDescriptor(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, 64);
        // The shadow retriever looks tags up by data source, so the asset's tags are registered
        // under the same descriptor, offset 0 and length 64 that the task gets. Keys 2, 1 and 8
        // are read back as artist, album and year.
        DataSource asset = DataSource.toDataSource(afd.getFileDescriptor(), 0, 64);
        ShadowMediaMetadataRetriever.addMetadata(asset, 2, "Asset Artist");
        ShadowMediaMetadataRetriever.addMetadata(asset, 1, "Asset Album");
        ShadowMediaMetadataRetriever.addMetadata(asset, 8, "2001");
        new MetadataTask(listener).execute(afd);
        waitFor(() -> results.size() == 1);
        assertEquals("Asset Artist Asset Album 2001", results.get(0).getArtist() + " " + results.get(0).getAlbum() + " " + results.get(0).getYear());
        file.delete();

        DataSource remote = DataSource.toDataSource(HOST + "audio/track1.wav");
        // With only album artist (key 13) and album registered, getArtist returns the album
        // artist.
        ShadowMediaMetadataRetriever.addMetadata(remote, 13, "Album Artist");
        ShadowMediaMetadataRetriever.addMetadata(remote, 1, "Remote Album");
        new RemoteInfoTask(listener).execute(HOST + "audio/track1.wav");
        waitFor(() -> results.size() == 2);
        assertEquals("Album Artist Remote Album", results.get(1).getArtist() + " " + results.get(1).getAlbum());

        // A retriever failure makes the task deliver the shared AudioMetadata.empty() instance.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(HOST + "audio/missing.wav"), new IllegalArgumentException());
        new RemoteInfoTask(listener).execute(HOST + "audio/missing.wav");
        waitFor(() -> results.size() == 3);
        assertSame(AudioMetadata.empty(), results.get(2));
    }
}
