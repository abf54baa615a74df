package com.mivorio.dev304875.app305142;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Parcel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CacheTest {
    private static final String P = "com.mivorio.dev304875.app305142.";
    private static final String TRACK = "http://localhost:8765/audio/track1.wav";

    private Application app;
    private ServiceController<AudioCacheService> controller;
    private AudioCacheService service;
    /**
     * Holds every intent the receiver from setUp gets, in arrival order; last searches it from the
     * end.
     */
    private final List<Intent> sent = new ArrayList<Intent>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        IntentFilter filter = new IntentFilter();
        for (String a : new String[] {"STATUS_CHANGE", "DOWNLOADED", "ALREADY_IN_CACHE", "ERROR", "DELETED", "SAVED", "LOADED"}) {
            filter.addAction(P + "AudioCache.broadcast." + a);
        }
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                sent.add(intent);
            }
        }, filter);
        controller = Robolectric.buildService(AudioCacheService.class).create();
        service = controller.get();
    }

    @After
    public void tearDown() throws Exception {
        // NetworkUtils keeps the context in a static field. Clearing it by reflection keeps one
        // test's context out of the next test.
        Field context = NetworkUtils.class.getDeclaredField("appContext");
        context.setAccessible(true);
        context.set(null, null);
    }

    /** Runs the services the cache service started, then delivers their broadcasts. */
    private void runStartedServices() {
        Intent intent;
        // The loop continues until no started service is left, so services started while earlier
        // ones are handled run too.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // Routes by class-name suffix: FileDownloader and Saver pick those classes, and any
            // other started service runs as AudioCacheLoader.
            Class<? extends IntentService> type = intent.getComponent().getClassName().endsWith("FileDownloader") ? FileDownloader.class
                    : intent.getComponent().getClassName().endsWith("Saver") ? AudioCacheSaver.class : AudioCacheLoader.class;
            // handleIntent runs onHandleIntent synchronously on the test thread, so the work is
            // done before the looper is idled.
            Robolectric.buildIntentService(type, intent).create().handleIntent();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Polls up to 100 times, 50 ms apart (about five seconds), idling the looper each round;
     * returns null if the broadcast never comes.
     */
    private Intent await(String action) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = last(action);
            if (intent != null) {
                return intent;
            }
            Thread.sleep(50);
        }
        return null;
    }

    private Intent last(String action) {
        for (int i = sent.size() - 1; i >= 0; i--) {
            if (sent.get(i).getAction().equals(P + "AudioCache.broadcast." + action)) {
                return sent.get(i);
            }
        }
        return null;
    }

    private List<String> statusChanges() {
        List<String> list = new ArrayList<String>();
        for (Intent intent : sent) {
            if (intent.getAction().endsWith("STATUS_CHANGE")) {
                list.add(intent.getStringExtra(P + "extra.STATUS"));
            }
        }
        return list;
    }

    private void command(String action, String extra, String value) {
        service.onStartCommand(new Intent(P + "AudioCache.action." + action).putExtra(P + "extra." + extra, value), 0, 1);
    }

    @Test
    public void downloadStoresFileThenReportsCachedThenDeletes() throws Exception {
        command("DOWNLOAD", "FROM_URI", TRACK);
        assertEquals(CacheStatus.QUEUED, service.getItemValue(TRACK));
        runStartedServices();

        assertEquals(CacheStatus.DOWNLOADED, service.getItemValue(TRACK));
        assertTrue(service.isEnabled(TRACK));
        File file = new File(service.getStringValue(TRACK));
        assertEquals(new File(service.getKey()), file.getParentFile());
        assertEquals(new File("stubs/www/audio/track1.wav").length(), file.length());
        assertEquals(file.getPath(), last("DOWNLOADED").getStringExtra(P + "extra.TO_PATH"));
        // A download must send exactly these three status broadcasts, in this order.
        assertEquals(List.of("QUEUED", "DOWNLOADING", "DOWNLOADED"), statusChanges());

        command("DOWNLOAD", "FROM_URI", TRACK);
        // A repeated request for a cached track starts no service and answers ALREADY_IN_CACHE,
        // leaving the status READY.
        assertNull(shadowOf(app).getNextStartedService());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(file.getPath(), last("ALREADY_IN_CACHE").getStringExtra(P + "extra.TO_PATH"));
        assertEquals(CacheStatus.READY, service.getItemValue(TRACK));

        new FileOutputStream(file).close(); // a download asked to overwrite fetches the file again
        // Truncating the file to zero bytes first means the length check below passes only if the
        // file was fetched again.
        service.startDownload(TRACK, true, false);
        runStartedServices();
        assertEquals(new File("stubs/www/audio/track1.wav").length(), file.length());

        command("DELETE", "FROM_URI", TRACK);
        // Deleting completes off the test thread, hence await. Afterwards the file is gone and the
        // offline flag is off, while the status stays READY.
        assertEquals(TRACK, await("DELETED").getStringExtra(P + "extra.FROM_URI"));
        assertFalse(file.exists());
        assertFalse(service.isEnabled(TRACK));
        assertEquals(CacheStatus.READY, service.getItemValue(TRACK));
    }

    @Test
    public void htmlAnswerIsRefusedWithMessage() {
        String page = "http://localhost:8765/page.html";
        // A text/html answer is refused: the status becomes ERROR, no file is left at its path,
        // and an ERROR broadcast names the URI and the content type.
        service.startDownload(page, false, false);
        runStartedServices();

        assertEquals(CacheStatus.ERROR, service.getItemValue(page));
        assertFalse(service.isEnabled(page));
        assertFalse(new File(service.getPath(page)).exists());
        Intent error = last("ERROR");
        assertEquals(page, error.getStringExtra(P + "extra.FILE"));
        assertTrue(error.getStringExtra(P + "extra.ERROR_MESSAGE").contains("text/html"));
    }

    @Test
    public void cancelAddressesTheDownloader() {
        // The status is set by hand, without a real download; the test checks only the CANCEL
        // intent that cancelDownload sends to FileDownloader.
        service.putItem(TRACK, CacheStatus.DOWNLOADING);
        service.cancelDownload(TRACK);

        Intent cancel = shadowOf(app).getNextStartedService();
        assertEquals(FileDownloader.class.getName(), cancel.getComponent().getClassName());
        assertEquals(P + "FileDownloader.action.CANCEL", cancel.getAction());
        assertEquals(TRACK, cancel.getStringExtra(P + "extra.FROM_URI"));
    }

    @Test
    public void failedDeleteReportsErrorAndKeepsFlag() throws Exception {
        // The cached path points at a directory holding a file, which File.delete cannot remove,
        // so the delete must fail.
        File dir = new File(app.getCacheDir(), "busy");
        dir.mkdirs();
        new FileOutputStream(new File(dir, "inside")).close();
        service.putIntItem(TRACK, 10, CacheStatus.DOWNLOADED);
        service.putBoolean(TRACK, true);
        service.putString(TRACK, dir.getPath());

        // deleteCache still returns true. The failure arrives later as an ERROR broadcast with the
        // unable_to_delete_file text, and the offline flag stays set.
        assertTrue(service.deleteCache(TRACK));
        Intent error = await("ERROR");
        assertEquals(app.getString(R.string.unable_to_delete_file, dir.getPath()), error.getStringExtra(P + "extra.ERROR_MESSAGE"));
        assertTrue(service.isEnabled(TRACK));
    }

    @Test
    public void savedMapLoadsIntoNewServiceAndSwitchSavesFirst() {
        // Size 42, the offline flag and the path are the three values that must survive saving and
        // loading.
        service.putIntItem(TRACK, 42, CacheStatus.DOWNLOADED);
        service.putBoolean(TRACK, true);
        service.putString(TRACK, "/x/track1.wav");
        command("SAVE_CACHE", "FILENAME", "test_cache.dat");
        runStartedServices();
        assertEquals("test_cache.dat", last("SAVED").getStringExtra(P + "extra.FILENAME"));
        // A new service after destroy proves the values come from the saved file rather than from
        // memory.
        controller.destroy();

        service = Robolectric.buildService(AudioCacheService.class).create().get();
        service.requestLoad("test_cache.dat");
        runStartedServices();
        assertNotNull(last("LOADED"));
        CacheItem item = service.getItem(TRACK);
        assertEquals(42, item.size);
        assertEquals(CacheStatus.DOWNLOADED, item.getStatus());
        assertTrue(item.isOffline());
        assertEquals("/x/track1.wav", item.path);
        // Clearing sent isolates the one status broadcast that a change to a loaded item must
        // still send.
        sent.clear();
        service.putItem(TRACK, CacheStatus.PLAYING);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("PLAYING"), statusChanges());

        // Loading another file first starts a save of the current map under its old name, so peek
        // sees AudioCacheSaver before any loader. Once both have run, the old entry is gone.
        service.requestLoad("other_cache.dat");
        Intent save = shadowOf(app).peekNextStartedService();
        assertEquals(AudioCacheSaver.class.getName(), save.getComponent().getClassName());
        assertEquals("test_cache.dat", save.getStringExtra(P + "extra.FILENAME"));
        runStartedServices();
        assertEquals("other_cache.dat", last("LOADED").getStringExtra(P + "extra.FILENAME"));
        assertFalse(service.hasItem(TRACK));
    }

    @Test
    public void mapSurvivesParcel() {
        AudioCacheMap map = new AudioCacheMap();
        map.putIntItem("a", 7, CacheStatus.READY);
        map.putBoolean("a", true);
        map.putString("a", "/p/a");
        map.putItem("b", CacheStatus.QUEUED);
        Parcel parcel = Parcel.obtain();
        map.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        AudioCacheMap copy = (AudioCacheMap) AudioCacheMap.CREATOR.createFromParcel(parcel);
        parcel.recycle();

        // The round trip keeps key order a, b and each entry's size, flag, path and status. b,
        // given only a status, stays not enabled.
        assertEquals(List.of("a", "b"), new ArrayList<String>(copy.items.keySet()));
        assertEquals(7, copy.getItem("a").size);
        assertTrue(copy.isEnabled("a"));
        assertEquals("/p/a", copy.getStringValue("a"));
        assertEquals(CacheStatus.READY, copy.getItemValue("a"));
        assertEquals(CacheStatus.QUEUED, copy.getItemValue("b"));
        assertFalse(copy.isEnabled("b"));
    }

    @Test
    public void networkChecks() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Under Robolectric's default network, a connection is available but is not unmetered.
        assertTrue(NetworkUtils.isNetworkAvailable());
        assertFalse(NetworkUtils.isUnmeteredConnected(app));
        // A connected Wi-Fi network counts as unmetered until it is marked roaming.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        assertTrue(NetworkUtils.isUnmeteredConnected(app));
        wifi.setRoaming(true);
        assertFalse(NetworkUtils.isUnmeteredConnected(app));
        // With no active network both checks fail, startDownload returns false, and offline mode
        // stays off.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(NetworkUtils.isUnmeteredConnected(app));
        assertFalse(NetworkUtils.isNetworkAvailable());
        assertFalse(service.startDownload(TRACK, false, false));
        assertFalse(NetworkUtils.isOfflineMode());
    }
}
