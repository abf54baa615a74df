/*
 * Handles each request intent on the IntentService worker thread. It reads the track, asset folder
 * and type from prefixed extras, copies the track's bytes into public storage and registers them
 * with the media store before making the entry the default. From Android 10 the store row is
 * inserted first and the bytes are written through its URI; earlier, the file is written directly
 * and the row is added afterwards. Any IOException or RuntimeException ends in the ERROR
 * broadcast, which carries the exception's message.
 */
package com.mivorio.dev304875.app305142;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * Sets a track as the ringtone, notification sound or alarm sound (RINGTONE_TYPE, a RingtoneManager
 * type): the track is copied to the matching public folder of the external storage, entered in the
 * MediaStore and made the default. Answers RINGTONE_SET or ERROR.
 */
public class SetRingtoneService extends IntentService {
	/**
	 * Every extra and action name is this prefix plus a suffix, e.g. PREFIX + "AUDIO_ITEM", so
	 * senders and receivers must use the same string.
	 */
	private static final String PREFIX = "com.mivorio.dev304875.app305142.SetRingtoneService.";

	public SetRingtoneService() {
		super("SetRingtoneService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		AudioItem item = intent.getParcelableExtra(PREFIX + "AUDIO_ITEM");
		String audioFolder = intent.getStringExtra(PREFIX + "AUDIO_FOLDER");
		// A missing type means ringtone, and any type other than notification or alarm also lands
		// in the Ringtones folder.
		int type = intent.getIntExtra(PREFIX + "RINGTONE_TYPE", RingtoneManager.TYPE_RINGTONE);
		try {
			if (item == null) {
				throw new IOException("No track");
			}
			String folder;
			switch (type) {
				case RingtoneManager.TYPE_NOTIFICATION: folder = Environment.DIRECTORY_NOTIFICATIONS; break;
				case RingtoneManager.TYPE_ALARM: folder = Environment.DIRECTORY_ALARMS; break;
				default: folder = Environment.DIRECTORY_RINGTONES; break;
			}
			File directory = Environment.getExternalStoragePublicDirectory(folder);
			// The folder is created only before Android 10, where the file is written directly;
			// from Android 10 the media store places the file itself.
			if (Build.VERSION.SDK_INT < 29 && !directory.isDirectory() && !directory.mkdirs()) {
				throw new IOException("Cannot create " + directory);
			}
			String name = Uri.parse(item.getUri()).getLastPathSegment();
			// The file takes the URI's last path segment, e.g. a URI ending in /audio/track1.wav
			// gives track1.wav. When there is no segment the name is "track".
			File file = new File(directory, name != null ? name : "track");
			InputStream in;
			if (item.isAsset()) {
				String path = item.getUri();
				// A configured folder is put in front of asset paths, e.g. folder music and URI
				// a.mp3 open music/a.mp3.
				if (audioFolder != null && audioFolder.length() > 0) {
					path = audioFolder + "/" + path;
				}
				in = getAssets().open(path);
			} else {
				in = new URL(item.getUri()).openStream();
			}
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.TITLE, item.getTitle());
			values.put(MediaStore.Audio.Media.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
			values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
			values.put(MediaStore.Audio.Media.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
			Uri uri = null;
			try {
				if (Build.VERSION.SDK_INT >= 29) {
					// From Android 10 the media store refuses _data: the entry names its folder
					// and the bytes go through the resolver.
					values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
					values.put(MediaStore.MediaColumns.MIME_TYPE, URLConnection.guessContentTypeFromName(file.getName()));
					values.put(MediaStore.MediaColumns.RELATIVE_PATH, folder);
					uri = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
					if (uri == null) {
						throw new IOException("Cannot add " + file.getName() + " to the media store");
					}
				}
				// uri is set at this point only after the Android 10 insert, so the resolver
				// stream is used there and a plain file stream on earlier versions.
				OutputStream out = uri != null ? getContentResolver().openOutputStream(uri) : new FileOutputStream(file);
				try {
					byte[] buffer = new byte[8192];
					int count;
					while ((count = in.read(buffer)) != -1) {
						out.write(buffer, 0, count);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}

			if (uri == null) {
				values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
				uri = getContentResolver().insert(MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath()), values);
			}
			if (uri == null) {
				throw new IOException("Cannot add " + file + " to the media store");
			}
			RingtoneManager.setActualDefaultRingtoneUri(this, type, uri);
			sendBroadcast(new Intent(PREFIX + "RINGTONE_SET").setPackage(getPackageName()));
		} catch (IOException | RuntimeException e) {
			Intent error = new Intent(PREFIX + "ERROR").setPackage(getPackageName());
			error.putExtra("com.mivorio.dev304875.app305142.extra.ERROR_MESSAGE", e.getMessage());
			sendBroadcast(error);
		}
	}
}
