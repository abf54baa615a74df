/*
 * Keeps one in-memory audio cache map and exposes it through CacheStore methods that delegate to
 * it, returning neutral defaults when there is no map. It also drives separate services that
 * download files and that save or load the map to a named file. Requests arrive as onStartCommand
 * actions or as direct calls made through the binder. Results come back as broadcasts caught by
 * three nested receivers registered in onCreate, which update item statuses and rebroadcast them
 * under this cache's own actions. Save and load replies are accepted only for the file named in
 * savingFileName or loadingFileName, and requestLoad chains a save of the current file before a
 * pending load.
 */
package com.mivorio.dev304875.app305142;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements CacheStore
{
	/**
	 * Replaced wholesale when a load finishes and set to null in onDestroy, so every delegating
	 * method checks for null before using it.
	 */
	CacheStore cache;
	
	private final Handler handler = new Handler();
	
	private FileDownloaderReceiver downloaderReceiver;
	private AudioCacheSaverReceiver saverReceiver;
	private AudioCacheLoaderReceiver loaderReceiver;

	/**
	 * Name of the file the current map was loaded from; it stays empty until a load completes, and
	 * is then the save target for requestLoad and onDestroy.
	 */
	String cacheFileName = "";

	/**
	 * File asked for by requestLoad while the current map is being saved; an empty value means no
	 * load is waiting.
	 */
	String pendingLoadFileName = "";

	boolean saving;
	/**
	 * The saver receiver compares each reply's file name with this value and ignores replies for
	 * any other file.
	 */
	String savingFileName;

	boolean loading;
	/**
	 * Compared in the same way by the loader receiver; it is empty whenever no load is in flight.
	 */
	String loadingFileName;
	
	/**
	 * Does nothing for an empty name, a null map, or a name that is already being saved, so
	 * repeated requests for the same file start only one save while it is in flight. The whole map
	 * goes to the saver as a parcelable extra, which requires cache to be an AudioCacheMap.
	 */
	private void saveCache(final String fileName) {
		if (fileName != null && fileName.length() > 0) {
			if (cache != null) {
				if (!fileName.equals(savingFileName)) {
					final Intent intent = new Intent(this, AudioCacheSaver.class);
					intent.putExtra("com.mivorio.dev304875.app305142.extra.AUDIO_CACHE", (AudioCacheMap) cache);
					intent.putExtra("com.mivorio.dev304875.app305142.extra.FILENAME", fileName);
					saving = true;
					savingFileName = fileName;
					startService(intent);
				}
			}
		}
	}
	
	/**
	 * The new map arrives later, in AudioCacheLoaderReceiver. A second request for the name
	 * already loading is ignored. Clearing a matching pendingLoadFileName stops the saver receiver
	 * from starting the same load again.
	 */
	final void loadCache(final String fileName) {
		if (fileName != null && fileName.length() > 0) {
			if (cache != null) {
				if (!fileName.equals(loadingFileName)) {
					final Intent intent = new Intent(this, AudioCacheLoader.class);
					intent.putExtra("com.mivorio.dev304875.app305142.extra.FILENAME", fileName);
					loading = true;
					loadingFileName = fileName;
					startService(intent);
					if (fileName.equals(pendingLoadFileName))
						pendingLoadFileName = "";
				}
			}
		}
	}
	
	/**
	 * With no current file, the load starts at once. Otherwise a different name becomes pending
	 * and the current map is saved first. For example, with current "a.dat" and a request for
	 * "b.dat", pending becomes "b.dat" and "a.dat" is saved; the SAVED, CANCELLED or ERROR reply
	 * for "a.dat" then loads "b.dat". Requesting the current file only clears any pending load.
	 */
	public final void requestLoad(final String fileName) {
		if (fileName != null && fileName.length() > 0) {
			if (cacheFileName == null || cacheFileName.length() == 0) {
				loadCache(fileName);
			} else {
				if (!fileName.equals(cacheFileName)) {
					// save the current cache first; the pending file is loaded once saving ends
					pendingLoadFileName = fileName;
					saveCache(cacheFileName);
				} else {
					pendingLoadFileName = "";
				}
			}
		}
	}

	@Override
	public final boolean hasItem(final String uri) {
		// The read methods below return false, "", NONE or an empty item when there is no map, so
		// callers never need a null check.
		return cache != null ? cache.hasItem(uri) : false;
	}

	@Override
	public final boolean isEnabled(final String uri) {
		return cache != null ? cache.isEnabled(uri) : false;
	}

	@Override
	public final String getKey() {
		return cache != null ? cache.getKey() : "";
	}

	@Override
	public final CacheStatus getItemValue(final String uri) {
		return cache != null ? cache.getItemValue(uri) : CacheStatus.NONE;
	}

	@Override
	public final String getStringValue(final String uri) {
		return cache != null ? cache.getStringValue(uri) : "";
	}

	@Override
	public final void addListener(final CacheListener listener) {
		// Stored on this service, not passed to the map; the map's own listener is the one set in
		// onCreate or after a load.
		this.listener = listener;
	}

	@Override
	public final void putInt(final String uri, int value) {
		if (cache != null) {
			cache.putInt(uri, value);
		}
	}

	@Override
	public final void putIntItem(final String uri, int size, CacheStatus status) {
		if (cache != null) {
			cache.putIntItem(uri, size, status);
		}
	}

	@Override
	public final void putItem(final String uri, CacheStatus status) {
		if (cache != null) {
			cache.putItem(uri, status);
		}
	}

	@Override
	public final void putString(final String uri, final String string) {
		if (cache != null) {
			cache.putString(uri, string);
		}
	}

	@Override
	public final void putBoolean(final String uri, boolean value) {
		if (cache != null) {
			cache.putBoolean(uri, value);
		}
	}
	
	/**
	 * Only an item in DOWNLOADING gets a cancel request sent to the downloader. QUEUED items and
	 * all other statuses are left unchanged.
	 */
	public final void cancelDownload(final String uri) {
		if (cache != null) {
			if (uri != null && uri.length() > 0) {
				CacheStatus status = cache.getItemValue(uri);
				if (status == CacheStatus.QUEUED) {
					// sorry, no can do
				} else if (status == CacheStatus.DOWNLOADING) {
					Intent intent = new Intent("com.mivorio.dev304875.app305142.FileDownloader.action.CANCEL", null, this, FileDownloader.class);
					intent.putExtra("com.mivorio.dev304875.app305142.extra.FROM_URI", uri);
					startService(intent);
				}
			}
		}
	}
	
	/**
	 * Returns true when the file is already on disk or a download was queued. Returns false for a
	 * null map, an empty uri, or when no network is available. A cached file is reused only when
	 * overwrite is false, the item is enabled, and its stored path exists; the item is then set to
	 * READY and ALREADY_IN_CACHE is broadcast without starting the downloader.
	 */
	public final boolean startDownload(final String uri, boolean overwrite, boolean autoplay) {
		if (cache != null) {
			if (uri != null && uri.length() > 0) {
				final String filePath;
				if (!overwrite && cache.isEnabled(uri) && new File(filePath = cache.getStringValue(uri)).exists()) {
					cache.putItem(uri, CacheStatus.READY);
					Intent intent = new Intent();
					intent.setAction("com.mivorio.dev304875.app305142.AudioCache.broadcast.ALREADY_IN_CACHE");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra("com.mivorio.dev304875.app305142.extra.FROM_URI", uri);
					intent.putExtra("com.mivorio.dev304875.app305142.extra.TO_PATH", filePath);
					intent.putExtra("com.mivorio.dev304875.app305142.extra.AUTOPLAY", autoplay);
					sendBroadcast(intent);
					return true;
				}
				// Marking the item QUEUED and storing its target path before starting the
				// downloader means the map already holds the item, so the later DOWNLOADING and
				// DOWNLOADED replies pass the hasItem check.
				if (NetworkUtils.isNetworkAvailable()) {
					cache.putItem(uri, CacheStatus.QUEUED);
					// The key is used as a directory path; mkdirs creates it and any missing
					// parents, and does nothing if it already exists.
					new File(cache.getKey()).mkdirs();
					String path = cache.getPath(uri);
					cache.putString(uri, path);
					final Intent intent = new Intent(this, FileDownloader.class);
					intent.putExtra("com.mivorio.dev304875.app305142.extra.FROM_URI", uri);
					intent.putExtra("com.mivorio.dev304875.app305142.extra.TO_PATH", cache.getStringValue(uri));
					intent.putExtra("com.mivorio.dev304875.app305142.extra.ACCEPT_HEADER", "audio/*");
					intent.putExtra("com.mivorio.dev304875.app305142.extra.AUTOPLAY", autoplay);
					intent.putExtra("com.mivorio.dev304875.app305142.extra.OVERWRITE", overwrite);
					// Besides the audio accept header, the downloader is given text/html as a MIME
					// type it must refuse.
					ArrayList<String> list = new ArrayList<String>();
					list.add("text/html");
					intent.putStringArrayListExtra("com.mivorio.dev304875.app305142.extra.UNACCEPTABLE_MIME_TYPES", list);
					startService(intent);
					return true;
				} 
			}
		}
		return false;
	}
	
	/**
	 * Returns true whenever the item is enabled, even when its stored path is empty and nothing is
	 * deleted. An existing file is removed by a DeleteTask that reports to a DeleteCallback
	 * holding the uri and path. A file that is already gone just marks the item disabled and READY
	 * at once.
	 */
	public final boolean deleteCache(final String uri) {
		if (cache != null) {
			if (uri != null && uri.length() > 0) {
				if (cache.isEnabled(uri)) {
					final String filePath = cache.getStringValue(uri);
					if (filePath != null && filePath.length() > 0) {
						if (new File(filePath).exists()) {
							DeleteTask task = new DeleteTask(new DeleteCallback(this, uri, filePath));
							task.execute(new String[]{filePath}); 
						} else {
							cache.putBoolean(uri, false);
							cache.putItem(uri, CacheStatus.READY);
						}
					}
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * The broadcast helpers rebroadcast outcomes under this cache's own actions, with the default
	 * category so that filters declaring that category match.
	 */
	final void broadcastDownloaded(final String uri, final String filePath, boolean autoPlay) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.mivorio.dev304875.app305142.AudioCache.broadcast.DOWNLOADED");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.mivorio.dev304875.app305142.extra.FROM_URI", uri);
		broadcastIntent.putExtra("com.mivorio.dev304875.app305142.extra.TO_PATH", filePath);
		broadcastIntent.putExtra("com.mivorio.dev304875.app305142.extra.AUTOPLAY", autoPlay);
		sendBroadcast(broadcastIntent);
	}

	CacheListener listener;
	
	/**
	 * Uses the same ERROR action as broadcastErrorMessage and broadcastFileError, but with an
	 * empty FILE extra, so a receiver cannot tell which item or file failed.
	 */
	final void broadcastError() {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.mivorio.dev304875.app305142.AudioCache.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.mivorio.dev304875.app305142.extra.FILE", "");
		sendBroadcast(broadcastIntent);
	}

	final void broadcastStatusChange(final String uri, final CacheStatus status) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.mivorio.dev304875.app305142.AudioCache.broadcast.STATUS_CHANGE");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		// The status travels as its enum name, so a receiver rebuilds it with CacheStatus.valueOf.
		broadcastIntent.putExtra("com.mivorio.dev304875.app305142.extra.STATUS", status.name());
		broadcastIntent.putExtra("com.mivorio.dev304875.app305142.extra.FILE", uri);
		sendBroadcast(broadcastIntent);
	}

	final void broadcastDownloading(final String uri, final String filePath) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.mivorio.dev304875.app305142.AudioCache.broadcast.DOWNLOADING");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.mivorio.dev304875.app305142.extra.FROM_URI", uri);
		broadcastIntent.putExtra("com.mivorio.dev304875.app305142.extra.TO_PATH", filePath);
		sendBroadcast(broadcastIntent);
	}

	final void broadcastDeleted(final String uri, final String filePath) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.mivorio.dev304875.app305142.AudioCache.broadcast.DELETED");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.mivorio.dev304875.app305142.extra.FROM_URI", uri);
		broadcastIntent.putExtra("com.mivorio.dev304875.app305142.extra.TO_PATH", filePath);
		sendBroadcast(broadcastIntent);
	}

	final void broadcastErrorMessage(final String uri, final String message) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.mivorio.dev304875.app305142.AudioCache.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.mivorio.dev304875.app305142.extra.ERROR_MESSAGE", message);
		broadcastIntent.putExtra("com.mivorio.dev304875.app305142.extra.FILE", uri);
		sendBroadcast(broadcastIntent);
	}

	@Override
	public final String getFileName(final String uri) {
		return cache != null ? cache.getFileName(uri) : "";
	}

	@Override
	public final String getPath(final String uri) {
		return cache != null ? cache.getPath(uri) : "";
	}

	@Override
	public final CacheItem getItem(String uri) {
		return cache != null ? cache.getItem(uri) : CacheItem.empty();
	}

	final void broadcastSaved(final String fileName) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.mivorio.dev304875.app305142.AudioCache.broadcast.SAVED");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.mivorio.dev304875.app305142.extra.FILENAME", fileName);
		sendBroadcast(broadcastIntent);
	}

	final void broadcastLoaded(final String fileName) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.mivorio.dev304875.app305142.AudioCache.broadcast.LOADED");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.mivorio.dev304875.app305142.extra.FILENAME", fileName);
		sendBroadcast(broadcastIntent);
	}
	
	final void broadcastCancelled(final String fileName) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.mivorio.dev304875.app305142.AudioCache.broadcast.CANCELLED");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.mivorio.dev304875.app305142.extra.FILENAME", fileName);
		sendBroadcast(broadcastIntent);
	}
	
	final void broadcastFileError(final String fileName) {
		Intent broadcastIntent = new Intent();
		broadcastIntent.setAction("com.mivorio.dev304875.app305142.AudioCache.broadcast.ERROR");
		broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
		broadcastIntent.putExtra("com.mivorio.dev304875.app305142.extra.FILE", fileName);
		sendBroadcast(broadcastIntent);
	}
	
	public AudioCacheService() {
		// Creating the map here lets the delegating methods work before onCreate runs.
		cache = new AudioCacheMap();
	}
	
	@Override
	public void onCreate() {
		NetworkUtils.setContext(this);
		// A null map or the shared EMPTY instance is replaced, so the listener below is attached
		// to a map this service owns.
		if (cache == null || cache == AudioCacheMap.EMPTY)
			cache = new AudioCacheMap();
		cache.addListener(new CacheStateForwarder(this));
		// Each receiver is created and registered only while its field is null, and onDestroy
		// unregisters it and nulls the field. This pairing keeps registrations one to one.
		if (downloaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev304875.app305142.FileDownloader.broadcast.DOWNLOADED");
			filter.addAction("com.mivorio.dev304875.app305142.FileDownloader.broadcast.DOWNLOADING");
			filter.addAction("com.mivorio.dev304875.app305142.FileDownloader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev304875.app305142.FileDownloader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			downloaderReceiver = new FileDownloaderReceiver(this);
			if (downloaderReceiver != null) {
				registerReceiver(downloaderReceiver, filter);
			}
		}
		if (saverReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev304875.app305142.AudioCacheSaver.broadcast.SAVED");
			filter.addAction("com.mivorio.dev304875.app305142.AudioCacheSaver.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev304875.app305142.AudioCacheSaver.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			saverReceiver = new AudioCacheSaverReceiver(this);
			if (saverReceiver != null) {
				registerReceiver(saverReceiver, filter);
				// Resetting the in-flight name lets the first save after creation proceed even for
				// a name recorded earlier.
				saving = false;
				savingFileName = "";
			}
		}
		if (loaderReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev304875.app305142.AudioCacheLoader.broadcast.LOADED");
			filter.addAction("com.mivorio.dev304875.app305142.AudioCacheLoader.broadcast.CANCELLED");
			filter.addAction("com.mivorio.dev304875.app305142.AudioCacheLoader.broadcast.ERROR");
			filter.addCategory(Intent.CATEGORY_DEFAULT);
			loaderReceiver = new AudioCacheLoaderReceiver(this);
			if (loaderReceiver != null) {
				registerReceiver(loaderReceiver, filter);
				loading = false;
				loadingFileName = "";
			}
		}
	}
	
	@Override
	public void onDestroy() {
		// The receivers are unregistered before the final save, so that save's SAVED reply is not
		// handled by this instance.
		if (downloaderReceiver != null) {
			unregisterReceiver(downloaderReceiver);
			downloaderReceiver = null;
		}
		if (saverReceiver != null) {
			unregisterReceiver(saverReceiver);
			saverReceiver = null;
			saving = false;
			savingFileName = "";
		}
		if (loaderReceiver != null) {
			unregisterReceiver(loaderReceiver);
			loaderReceiver = null;
			loading = false;
			loadingFileName = "";
		}
		// Does nothing when no file has been loaded, because cacheFileName is then empty. The map
		// is placed in the save intent before cache is set to null below.
		saveCache(cacheFileName);
		if (cache != null) {
			cache.addListener(null);
		}
		cache = null;
	}
	
	@Override
	public IBinder onBind(Intent arg0) {
		// Every bind gets a new CacheBinder wrapping this service.
		return new CacheBinder(this);
	}
	
	@Override
	public boolean onUnbind(Intent arg0) {
		// Returning true asks the system to call onRebind when clients bind again later.
		return true;
	}
	
	/**
	 * For SAVE_CACHE and LOAD_CACHE, a missing or empty FILENAME falls back to one fixed default
	 * file name. START and SET_ITEM only cause the service to be created. START_NOT_STICKY means a
	 * killed service is not restarted with a null intent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		final String action = intent.getAction();
		if (action.equals("com.mivorio.dev304875.app305142.AudioCache.action.START")) {
			// do nothing
		} else if (action.equals("com.mivorio.dev304875.app305142.AudioCache.action.SAVE_CACHE")) {
			String fileName = intent.getStringExtra("com.mivorio.dev304875.app305142.extra.FILENAME");
			if (fileName == null || fileName.length() == 0) {
				fileName = "com.mivorio.dev304875.app305142_cache.dat";
			}
			saveCache(fileName);
		} else if (action.equals("com.mivorio.dev304875.app305142.AudioCache.action.LOAD_CACHE")) {
			String fileName = intent.getStringExtra("com.mivorio.dev304875.app305142.extra.FILENAME");
			if (fileName == null || fileName.length() == 0) {
				fileName = "com.mivorio.dev304875.app305142_cache.dat";
			}
			loadCache(fileName);
		} else if (action.equals("com.mivorio.dev304875.app305142.AudioCache.action.SET_ITEM")) {
		} else if (action.equals("com.mivorio.dev304875.app305142.AudioCache.action.DOWNLOAD")) {
			String uri = intent.getStringExtra("com.mivorio.dev304875.app305142.extra.FROM_URI");
			boolean overwrite = intent.getBooleanExtra("com.mivorio.dev304875.app305142.extra.OVERWRITE", false);
			boolean autoplay = intent.getBooleanExtra("com.mivorio.dev304875.app305142.extra.AUTOPLAY", false);
			startDownload(uri, overwrite, autoplay);
		} else if (action.equals("com.mivorio.dev304875.app305142.AudioCache.action.DELETE")) {
			String uri = intent.getStringExtra("com.mivorio.dev304875.app305142.extra.FROM_URI");
			deleteCache(uri);
		}
		return START_NOT_STICKY;
	}
	
	/**
	 * Maps downloader broadcasts to item statuses and rebroadcasts them. Replies for uris the
	 * current map does not hold are dropped, which also covers replies that arrive after the map
	 * was replaced by a load.
	 */
	public static class FileDownloaderReceiver extends BroadcastReceiver {

		final AudioCacheService service;

		public FileDownloaderReceiver(AudioCacheService service) {
			this.service = service;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.mivorio.dev304875.app305142.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
				final String uri = intent.getStringExtra("com.mivorio.dev304875.app305142.extra.FROM_URI");
				if (uri != null && uri.length() > 0) {
					if (service.cache.hasItem(uri)) {
						final String filePath = intent.getStringExtra("com.mivorio.dev304875.app305142.extra.TO_PATH");
						service.cache.putItem(uri, CacheStatus.DOWNLOADING);
						service.broadcastDownloading(uri, filePath);
					}
				}
			}
			if ("com.mivorio.dev304875.app305142.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
				final String uri = intent.getStringExtra("com.mivorio.dev304875.app305142.extra.FROM_URI");
				if (uri != null && uri.length() > 0) {
					if (service.cache.hasItem(uri)) {
						final String filePath = intent.getStringExtra("com.mivorio.dev304875.app305142.extra.TO_PATH");
						// Marking the item enabled is what lets startDownload reuse the file, and
						// deleteCache remove it, later on.
						service.cache.putBoolean(uri, true);
						service.cache.putItem(uri, CacheStatus.DOWNLOADED);
						boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev304875.app305142.extra.AUTOPLAY", false);
						service.broadcastDownloaded(uri, filePath, autoPlay);
					}
				}
			} else if ("com.mivorio.dev304875.app305142.FileDownloader.broadcast.CANCELLED".equals(action)) {
				final String uri = intent.getStringExtra("com.mivorio.dev304875.app305142.extra.FROM_URI");
				if (uri != null && uri.length() > 0) {
					if (service.cache.hasItem(uri)) {
						// Only the status changes here; no cache broadcast is sent for a cancelled
						// download.
						service.cache.putItem(uri, CacheStatus.CANCELLED);
					}
				}
			} else if ("com.mivorio.dev304875.app305142.FileDownloader.broadcast.ERROR".equals(action)) {
				final String uri = intent.getStringExtra("com.mivorio.dev304875.app305142.extra.FROM_URI");
				if (uri != null && uri.length() > 0) {
					if (service.cache.hasItem(uri)) {
						service.cache.putItem(uri, CacheStatus.ERROR);
						String message = intent.getStringExtra("com.mivorio.dev304875.app305142.extra.ERROR_MESSAGE");
						// A non-empty message is forwarded together with the uri; otherwise the
						// generic error is sent, which has no file.
						if (message != null && message.length() > 0) {
							service.broadcastErrorMessage(uri, message);
						} else {
							service.broadcastError();
						}
					}
				}
			}
		}
	}

	/**
	 * All three save outcomes end the save the same way: they clear the in-flight name and then
	 * run any pending load. A failed or cancelled save therefore still lets the requested load go
	 * ahead.
	 */
	public static class AudioCacheSaverReceiver extends BroadcastReceiver {

		final AudioCacheService service;

		public AudioCacheSaverReceiver(AudioCacheService service) {
			this.service = service;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.mivorio.dev304875.app305142.AudioCacheSaver.broadcast.SAVED".equals(action)) {
				final String fileName = intent.getStringExtra("com.mivorio.dev304875.app305142.extra.FILENAME");
				if (fileName != null && fileName.equals(service.savingFileName)) {
					service.broadcastSaved(fileName);
					service.saving = false;
					// The name must be cleared before loadCache runs, because an empty
					// savingFileName is what lets a later save of the same file start.
					service.savingFileName = "";
					if (service.pendingLoadFileName != null && service.pendingLoadFileName.length() > 0) {
						service.loadCache(service.pendingLoadFileName);
						service.pendingLoadFileName = "";
					}
				}
			} else if ("com.mivorio.dev304875.app305142.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
				final String fileName = intent.getStringExtra("com.mivorio.dev304875.app305142.extra.FILENAME");
				if (fileName != null && fileName.equals(service.savingFileName)) {
					service.broadcastCancelled(fileName);
					service.saving = false;
					service.savingFileName = "";
					if (service.pendingLoadFileName != null && service.pendingLoadFileName.length() > 0) {
						service.loadCache(service.pendingLoadFileName);
						service.pendingLoadFileName = "";
					}
				}
			} else if ("com.mivorio.dev304875.app305142.AudioCacheSaver.broadcast.ERROR".equals(action)) {
				final String fileName = intent.getStringExtra("com.mivorio.dev304875.app305142.extra.FILENAME");
				if (fileName != null && fileName.equals(service.savingFileName)) {
					service.broadcastError();
					service.saving = false;
					service.savingFileName = "";
					if (service.pendingLoadFileName != null && service.pendingLoadFileName.length() > 0) {
						service.loadCache(service.pendingLoadFileName);
						service.pendingLoadFileName = "";
					}
				}
			}
		}
	}

	/**
	 * Only a LOADED reply for the file being loaded changes the map. CANCELLED and ERROR end the
	 * load but keep the current map and cacheFileName.
	 */
	public static class AudioCacheLoaderReceiver extends BroadcastReceiver {

		final AudioCacheService service;

		public AudioCacheLoaderReceiver(AudioCacheService service) {
			this.service = service;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.mivorio.dev304875.app305142.AudioCacheLoader.broadcast.LOADED".equals(action)) {
				final String fileName = intent.getStringExtra("com.mivorio.dev304875.app305142.extra.FILENAME");
				if (fileName != null && fileName.equals(service.loadingFileName)) {
					service.cacheFileName = fileName;
					// The loaded map replaces the current one wholesale. Changes made to the
					// previous map since its last save are not carried over.
					service.cache = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev304875.app305142.extra.AUDIO_CACHE");
					if (fileName.equals(service.pendingLoadFileName)) {
						service.pendingLoadFileName = "";
					}
					// The new map gets a CacheReceiverForwarder built around this receiver, in
					// place of the forwarder attached in onCreate.
					service.cache.addListener(new CacheReceiverForwarder(this));
					service.broadcastLoaded(fileName);
					service.loading = false;
					service.loadingFileName = "";
				}
			} else if ("com.mivorio.dev304875.app305142.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
				final String fileName = intent.getStringExtra("com.mivorio.dev304875.app305142.extra.FILENAME");
				if (fileName != null && fileName.equals(service.loadingFileName)) {
					service.broadcastCancelled(fileName);
					service.loading = false;
					service.loadingFileName = "";
				}
			} else if ("com.mivorio.dev304875.app305142.AudioCacheLoader.broadcast.ERROR".equals(action)) {
				final String fileName = intent.getStringExtra("com.mivorio.dev304875.app305142.extra.FILENAME");
				if (fileName != null && fileName.equals(service.loadingFileName)) {
					service.broadcastError();
					service.loading = false;
					service.loadingFileName = "";
				}
			}
		}
		
		
	}
}
