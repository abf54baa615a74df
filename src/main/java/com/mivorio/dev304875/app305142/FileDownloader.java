/*
 * Runs one HTTP download per start intent on the worker thread, streaming into a ".part" file
 * beside TO_PATH and renaming it into place only when the whole body has arrived. Each outcome is
 * broadcast as DOWNLOADING, then DOWNLOADED, CANCELLED or ERROR, keyed by the source URI.
 * currentUri and cancelled are the only state shared between the main thread, which raises the
 * flag, and the worker, which polls it.
 */
package com.mivorio.dev304875.app305142;

import android.app.IntentService;
import android.content.Intent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Downloads one URI per intent to TO_PATH on the IntentService worker thread. CANCEL is acted on in
 * onStartCommand() on the main thread: it flags the running download of that URI, which the copy
 * loop checks.
 */
public class FileDownloader extends IntentService {

	private static final String ACTION_CANCEL = "com.mivorio.dev304875.app305142.FileDownloader.action.CANCEL";

	static final String BCAST_DOWNLOADING = "com.mivorio.dev304875.app305142.FileDownloader.broadcast.DOWNLOADING";

	static final String BCAST_DOWNLOADED = "com.mivorio.dev304875.app305142.FileDownloader.broadcast.DOWNLOADED";

	static final String BCAST_CANCELLED = "com.mivorio.dev304875.app305142.FileDownloader.broadcast.CANCELLED";

	static final String BCAST_ERROR = "com.mivorio.dev304875.app305142.FileDownloader.broadcast.ERROR";

	/**
	 * FROM_URI is both the request key and the identifier every broadcast and CANCEL intent
	 * carries, so listeners match events to downloads by it.
	 */
	private static final String EXTRA_FROM_URI = "com.mivorio.dev304875.app305142.extra.FROM_URI";

	private static final String EXTRA_TO_PATH = "com.mivorio.dev304875.app305142.extra.TO_PATH";

	private static final String EXTRA_ACCEPT_HEADER = "com.mivorio.dev304875.app305142.extra.ACCEPT_HEADER";

	private static final String EXTRA_AUTOPLAY = "com.mivorio.dev304875.app305142.extra.AUTOPLAY";

	private static final String EXTRA_OVERWRITE = "com.mivorio.dev304875.app305142.extra.OVERWRITE";

	private static final String EXTRA_UNACCEPTABLE_MIME_TYPES = "com.mivorio.dev304875.app305142.extra.UNACCEPTABLE_MIME_TYPES";

	private static final String EXTRA_ERROR_MESSAGE = "com.mivorio.dev304875.app305142.extra.ERROR_MESSAGE";

	/**
	 * Volatile because onStartCommand reads currentUri and sets cancelled on the main thread while
	 * onHandleIntent uses both on the worker thread.
	 */
	private volatile String currentUri;

	private volatile boolean cancelled;

	public FileDownloader() {
		super("FileDownloader");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			final String uri = intent.getStringExtra(EXTRA_FROM_URI);
			// A CANCEL only affects the download in progress; a URI still waiting in the queue is
			// not stopped and downloads when its turn comes.
			if (uri != null && uri.equals(currentUri)) {
				cancelled = true;
			}
		}
		// CANCEL is queued as well (and ignored there), so the service still stops when the queue empties
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null || ACTION_CANCEL.equals(intent.getAction())) {
			return;
		}
		final String uri = intent.getStringExtra(EXTRA_FROM_URI);
		final String toPath = intent.getStringExtra(EXTRA_TO_PATH);
		final boolean autoplay = intent.getBooleanExtra(EXTRA_AUTOPLAY, false);
		// A request without a URI or a target path is dropped with no broadcast at all.
		if (uri == null || uri.length() == 0 || toPath == null || toPath.length() == 0) {
			return;
		}
		final File target = new File(toPath);
		// Without OVERWRITE, an existing file is reported as DOWNLOADED at once, with no network
		// request.
		if (!intent.getBooleanExtra(EXTRA_OVERWRITE, false) && target.exists()) {
			broadcastDownloaded(uri, toPath, autoplay);
			return;
		}
		currentUri = uri;
		// Reset for each download so that a cancel aimed at an earlier download cannot stop this
		// one.
		cancelled = false;
		broadcast(new Intent(BCAST_DOWNLOADING).putExtra(EXTRA_FROM_URI, uri).putExtra(EXTRA_TO_PATH, toPath));
		// the file is written beside the target and renamed when complete, so a target is never partial
		final File part = new File(toPath + ".part");
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(uri).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			final String accept = intent.getStringExtra(EXTRA_ACCEPT_HEADER);
			if (accept != null) {
				connection.setRequestProperty("Accept", accept);
			}
			final int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				broadcastError(uri, "HTTP " + code + " for " + uri);
				return;
			}
			final String type = connection.getContentType();
			final ArrayList<String> unacceptable = intent.getStringArrayListExtra(EXTRA_UNACCEPTABLE_MIME_TYPES);
			if (type != null && unacceptable != null) {
				// Parameters are stripped before comparing: "audio/mpeg; charset=x" becomes
				// "audio/mpeg", which is matched case-insensitively against each refused type.
				final String mimeType = type.split(";")[0].trim();
				for (String refused : unacceptable) {
					if (refused.equalsIgnoreCase(mimeType)) {
						broadcastError(uri, "Unacceptable content type " + mimeType + " for " + uri);
						return;
					}
				}
			}
			target.getParentFile().mkdirs();
			boolean complete = false;
			final InputStream in = connection.getInputStream();
			try {
				final OutputStream out = new FileOutputStream(part);
				try {
					final byte[] buffer = new byte[8192];
					int count;
					// The flag is checked only between reads, so a cancel takes effect once the
					// current read returns, at worst after the 30-second read timeout.
					while (!cancelled && (count = in.read(buffer)) != -1) {
						out.write(buffer, 0, count);
					}
					// A cancel that arrives after the last read still counts, so the part file is
					// discarded even if it was complete.
					complete = !cancelled;
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			if (!complete) {
				part.delete();
				broadcast(new Intent(BCAST_CANCELLED).putExtra(EXTRA_FROM_URI, uri));
			} else if (part.renameTo(target)) {
				broadcastDownloaded(uri, toPath, autoplay);
			} else {
				part.delete();
				broadcastError(uri, "Unable to write " + toPath);
			}
		} catch (IOException e) {
			part.delete();
			broadcastError(uri, e.toString());
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
			// Cleared in every outcome, so a CANCEL that arrives after this download has ended
			// matches nothing.
			currentUri = null;
		}
	}

	private void broadcastDownloaded(String uri, String toPath, boolean autoplay) {
		broadcast(new Intent(BCAST_DOWNLOADED).putExtra(EXTRA_FROM_URI, uri).putExtra(EXTRA_TO_PATH, toPath).putExtra(EXTRA_AUTOPLAY, autoplay));
	}

	private void broadcastError(String uri, String message) {
		broadcast(new Intent(BCAST_ERROR).putExtra(EXTRA_FROM_URI, uri).putExtra(EXTRA_ERROR_MESSAGE, message));
	}

	private void broadcast(Intent intent) {
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(intent);
	}
}
