/*
 * Collects playlist settings and tracks into one Playlist that the builder owns. Each track is an
 * AudioItem made by AudioItemBuilder, with its source type parsed from the types strings. build()
 * walks the tracks in order: it keeps ordinary ones and replaces each playlist-file track, in
 * place, with the entries readPlaylistFile fetches and parses. The volatile flags let other
 * threads watch a build: pending clears when build starts, and running holds until it ends.
 * Playlist.expandingId names this playlist while one of its files is being expanded.
 */
package com.mivorio.dev304875.app305142;

import android.content.Context;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Builds a Playlist. A screen builds on the main thread from its resource arrays (setTracks), which
 * needs no network. A playlist manager builds on its worker thread from the arrays' strings
 * (addTracks); build() then fetches each playlist file track (m3u or pls) and puts the tracks it
 * lists in its place. cancel() may be called from any thread; build() then returns null.
 */
public final class PlaylistBuilder {
    /**
     * Used for both the connect timeout and the read timeout of every playlist-file fetch.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    private final Playlist playlist = new Playlist();
    private int currentIndex = -1;
    private volatile boolean cancelled;
    private volatile boolean running;
    private volatile boolean pending = true;

    /**
     * The context is not kept, and id and owner keep Playlist's empty defaults until set.
     */
    public PlaylistBuilder(Context context) {
    }

    public PlaylistBuilder(String id, String activityClassName) {
        this.playlist.id = id;
        this.playlist.activityClassName = activityClassName;
    }

    public final PlaylistBuilder setId(String id) {
        this.playlist.id = id;
        return this;
    }

    /**
     * Adds one track per entry of the files array; a missing title or description is empty.
     */
    public final PlaylistBuilder setTracks(Context context, int filesArray, int titlesArray, int descriptionsArray, int typesArray) {
        Resources res = context.getResources();
        return addTracks(res.getStringArray(filesArray), res.getStringArray(titlesArray),
                res.getStringArray(descriptionsArray), res.getStringArray(typesArray));
    }

    public final PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
        for (int i = 0; i < files.length; i++) {
            AudioItemBuilder item = new AudioItemBuilder();
            // sourceUrl and url start out equal; readPlaylistFile later sets both to the resolved
            // address.
            item.sourceUrl = files[i];
            item.url = files[i];
            // Shorter arrays are padded. With 3 files and 2 titles, the third track gets an empty
            // title, and a missing type is parsed from an empty name.
            item.title = i < titles.length ? titles[i] : "";
            item.description = i < descriptions.length ? descriptions[i] : "";
            item.sourceType = SourceType.fromTypeName(i < types.length ? types[i] : "");
            this.playlist.items.add(item.build());
        }
        return this;
    }

    public final PlaylistBuilder setExpandMode(ExpandMode mode) {
        this.playlist.expandMode = mode;
        return this;
    }

    public final PlaylistBuilder setPlaylistMode(PlaylistMode mode) {
        this.playlist.setPlaylistMode(mode);
        return this;
    }

    public final PlaylistBuilder setShuffled(boolean shuffled) {
        // Goes through setPlaylistMode so that shuffled and playlistMode stay in agreement.
        this.playlist.setPlaylistMode(shuffled ? PlaylistMode.SHUFFLE : PlaylistMode.SEQUENTIAL);
        return this;
    }

    public final PlaylistBuilder setRepeatMode(RepeatMode mode) {
        // Set directly; Playlist.setRepeatMode would do the same.
        this.playlist.repeatMode = mode;
        return this;
    }

    public final PlaylistBuilder setOwnerClassName(String activityClassName) {
        this.playlist.activityClassName = activityClassName;
        return this;
    }

    public final PlaylistBuilder setName(String name) {
        this.playlist.name = name;
        return this;
    }

    public final PlaylistBuilder setTitle(String title) {
        this.playlist.title = title;
        return this;
    }

    public final PlaylistBuilder setDescription(String description) {
        this.playlist.description = description;
        return this;
    }

    public final PlaylistBuilder setType(String type) {
        this.playlist.type = type;
        return this;
    }

    public final PlaylistBuilder setOptions(String options) {
        this.playlist.options = options;
        return this;
    }

    public final PlaylistBuilder setSource(String source) {
        this.playlist.source = source;
        return this;
    }

    /** Applied after the playlist files are expanded; an index out of range means none. */
    public final PlaylistBuilder setCurrentIndex(int index) {
        // The index counts tracks after expansion. With tracks A, a playlist file that lists 3
        // entries, and B, index 4 selects B.
        this.currentIndex = index;
        return this;
    }

    public final String getId() {
        return this.playlist.id;
    }

    public final void cancel() {
        this.cancelled = true;
    }

    public final boolean isCancelled() {
        return this.cancelled;
    }

    public final boolean isRunning() {
        return this.running;
    }

    public final boolean isPending() {
        return this.pending;
    }

    /**
     * Returns the playlist, or null when cancelled or when a playlist file could not be fetched.
     * Fetches over the network when a track is a playlist file, so such playlists are built off
     * the main thread.
     */
    public final Playlist build() {
        this.pending = false;
        this.running = true;
        boolean expanding = false;
        try {
            // The tracks are copied and the list cleared, so that expansions can be added back, in
            // the original order, into the same list.
            ArrayList<AudioItem> tracks = new ArrayList<AudioItem>(this.playlist.items);
            this.playlist.items.clear();
            for (AudioItem track : tracks) {
                // Checked before every track, so a cancel stops the build before the next fetch.
                if (this.cancelled) {
                    return null;
                }
                if (track.getSource() != SourceType.PLAYLIST_FILE) {
                    this.playlist.items.add(track);
                    continue;
                }
                expanding = true;
                // Set before the fetch, so other threads can see which playlist is waiting on the
                // network.
                Playlist.expandingId = this.playlist.id;
                try {
                    this.playlist.items.addAll(readPlaylistFile(track));
                } catch (IOException e) {
                    // One failed playlist file fails the whole build.
                    return null;
                }
            }
            // A cancel during the last fetch ends readPlaylistFile early with a partial list, so
            // the result is dropped here.
            if (this.cancelled) {
                return null;
            }
            this.playlist.setCurrentPosition(this.currentIndex);
            return this.playlist;
        } finally {
            // Only a build that set expandingId clears it, so a build without playlist files
            // leaves the value untouched.
            if (expanding) {
                Playlist.expandingId = null;
            }
            // running drops on every exit path, the null returns included.
            this.running = false;
        }
    }

    /**
     * Fetches a playlist file and returns its entries. A pls file lists FileN with TitleN; an m3u
     * file lists one address a line, each titled by the #EXTINF line before it. An entry without a
     * title takes the playlist file's; an address ending in "/" is a live stream, and an address
     * that does not resolve is left out.
     */
    private ArrayList<AudioItem> readPlaylistFile(AudioItem track) throws IOException {
        String address = track.getUri();
        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        ArrayList<String> files = new ArrayList<String>();
        ArrayList<String> titles = new ArrayList<String>();
        try {
            // Any status other than 200 fails this fetch, which in turn makes build() return null.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + ": " + address);
            }
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            ArrayList<String> lines = new ArrayList<String>();
            String line;
            // Blank lines are dropped and the rest trimmed, so the format checks below see no
            // leading spaces. A cancel stops reading, leaving only the lines read so far.
            while ((line = reader.readLine()) != null && !this.cancelled) {
                if (line.trim().length() > 0) {
                    lines.add(line.trim());
                }
            }
            // A first line of [playlist], in any letter case, marks the pls format; anything else
            // is read as m3u.
            if (!lines.isEmpty() && "[playlist]".equalsIgnoreCase(lines.get(0))) {
                HashMap<String, String> values = new HashMap<String, String>();
                ArrayList<String> numbers = new ArrayList<String>();
                for (String entry : lines) {
                    int equals = entry.indexOf('=');
                    if (equals > 0) {
                        // Keys are lower-cased, so File1 and file1 are the same key. For
                        // "File1=a.mp3", key "file1" stores "a.mp3" and adds number "1", which is
                        // later used to look up "title1".
                        String key = entry.substring(0, equals).trim().toLowerCase(Locale.US);
                        values.put(key, entry.substring(equals + 1).trim());
                        if (key.startsWith("file")) {
                            numbers.add(key.substring(4));
                        }
                    }
                }
                // Entries follow the order in which the FileN lines appear, not their numbers; a
                // missing TitleN gives a null title.
                for (String number : numbers) {
                    files.add(values.get("file" + number));
                    titles.add(values.get("title" + number));
                }
            } else {
                String title = null;
                for (String entry : lines) {
                    if (entry.toLowerCase(Locale.US).startsWith("#extinf:")) {
                        int comma = entry.indexOf(',');
                        // The title is whatever follows the first comma; an #EXTINF line without a
                        // comma clears it.
                        title = comma < 0 ? null : entry.substring(comma + 1).trim();
                    } else if (!entry.startsWith("#")) {
                        files.add(entry);
                        // Each title applies only to the next address and is then cleared; other
                        // lines starting with # are skipped.
                        titles.add(title);
                        title = null;
                    }
                }
            }
        } finally {
            // Disconnects on success and on failure alike.
            connection.disconnect();
        }
        ArrayList<AudioItem> entries = new ArrayList<AudioItem>();
        for (int i = 0; i < files.size(); i++) {
            AudioItemBuilder item = new AudioItemBuilder(track);
            // Each address goes through NetworkUtils.resolveUrl together with the playlist file's
            // address; an empty result drops the entry.
            item.sourceUrl = NetworkUtils.resolveUrl(files.get(i), address);
            item.url = item.sourceUrl;
            if (item.sourceUrl.length() == 0) {
                continue;
            }
            String title = titles.get(i);
            if (title != null && title.length() > 0) {
                item.title = title;
            }
            // A trailing slash marks a live stream; every other address is a remote file.
            item.sourceType = item.sourceUrl.endsWith("/") ? SourceType.LIVE_STREAM : SourceType.REMOTE_FILE;
            entries.add(item.build());
        }
        return entries;
    }
}
