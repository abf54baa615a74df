/*
 * doInBackground runs off the main thread: it opens the first URI with MediaMetadataRetriever and
 * builds an AudioMetadata from six tags, and onPostExecute hands it to the listener on the main
 * thread. Any runtime failure, including an unreachable URI or an empty argument array, becomes
 * the empty metadata. The retriever is released on every path.
 */
package com.mivorio.dev304875.app305142;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of a remote audio file. The listener gets AudioMetadata.empty() when they
 * cannot be read, and nothing once the task is cancelled.
 */
public final class RemoteInfoTask extends AsyncTask<String, Void, AudioMetadata> implements Cancelable {
    private final ItemChangeListener listener;

    public RemoteInfoTask(ItemChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected final AudioMetadata doInBackground(String... uris) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // The empty map means the remote source is opened with no extra request headers.
            retriever.setDataSource(uris[0], new HashMap<String, String>());
            // Artist falls back to the album artist, as for asset tracks.
            String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            return new AudioMetadataBuilder()
                    .title(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                    .artist(artist != null ? artist : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST))
                    .album(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                    .year(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                    .duration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                    .genre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                    .build();
        } catch (RuntimeException e) {
            return AudioMetadata.empty();
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                // the tags are read; a failed release loses nothing
            }
        }
    }

    @Override
    protected final void onPostExecute(AudioMetadata metadata) {
        // A task cancelled before it finishes leaves the listener untouched, so a screen that gave
        // up on the load gets no late callback.
        if (!isCancelled()) {
            this.listener.onMetadataLoaded(metadata);
        }
    }
}
