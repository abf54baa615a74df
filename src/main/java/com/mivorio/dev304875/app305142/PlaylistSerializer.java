/*
 * Keeps one playlist's file name, the header's id and timestamp, and volatile flags that other
 * threads can poll. Reading takes two calls in order. readHeader records the file name and fills
 * id and timestamp; readPlaylist then reopens the same file and builds a fresh Playlist from its
 * second line. Both calls go through readLine, which opens the file anew and reads from the start
 * each time. write() turns the Playlist given at construction into the same two JSON lines, and
 * any read, parse or JSON failure sets failed and surfaces as IOException.
 */
package com.mivorio.dev304875.app305142;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Writes a playlist to a JSON file in the app's files folder and reads it back. The first line
 * is the header {"id", "timestamp"}, so readHeader() can check a file's age without reading the
 * rest; the second line is the playlist. A missing file gives FileNotFoundException from
 * readHeader(), which means the playlist was never saved. Setting cancelState from another thread
 * stops a read: the results are then dropped.
 */
public final class PlaylistSerializer {
    /**
     * Filled from the constructor's playlist, or from a file header by readHeader.
     */
    String id;
    /**
     * Milliseconds since the epoch: write() sets it to the moment of writing, and readHeader()
     * sets it from the file.
     */
    long timestamp;
    /**
     * Only CANCELLED stops a read; any other value lets it go on.
     */
    volatile CancelState cancelState;

    private final Playlist playlist;
    private String filename;
    private volatile boolean failed;
    private volatile boolean running;
    private volatile boolean pending = true;

    public PlaylistSerializer() {
        // This instance has no playlist of its own; readPlaylist builds a new one.
        this.playlist = null;
    }

    public PlaylistSerializer(Playlist playlist) {
        this.playlist = playlist;
        this.id = playlist.getId();
    }

    public final boolean isCancelled() {
        return this.cancelState == CancelState.CANCELLED;
    }

    public final boolean hasFailed() {
        return this.failed;
    }

    public final boolean isRunning() {
        return this.running;
    }

    public final boolean isPending() {
        return this.pending;
    }

    /**
     * Reads id and timestamp from the header of the file, which readPlaylist() then reads on from.
     */
    public final void readHeader(Context context, String filename) throws IOException {
        // Stored for readPlaylist, which takes no file name.
        this.filename = filename;
        JSONObject header = parse(readLine(context, filename, 1));
        try {
            // When cancelled, id and timestamp keep their old values. If the cancel came before
            // any line was read, readLine returned "{}", which parses to an empty object and so
            // throws nothing.
            if (!isCancelled()) {
                this.id = text(header, "id");
                // A missing or non-numeric timestamp throws JSONException, which marks the read as
                // failed.
                this.timestamp = header.getLong("timestamp");
            }
        } catch (JSONException e) {
            this.failed = true;
            throw new IOException("Bad playlist header in " + filename, e);
        }
    }

    /**
     * Returns the playlist of the file that readHeader() read, or null when cancelled.
     */
    public final Playlist readPlaylist(Context context) throws IOException {
        // Reads the file from its start again and skips the header, so readHeader must have set
        // filename first.
        JSONObject body = parse(readLine(context, this.filename, 2));
        if (isCancelled()) {
            return null;
        }
        try {
            Playlist result = new Playlist();
            // text() turns a missing key or JSON null into a Java null, so any string field of the
            // result may be null.
            result.id = text(body, "id");
            result.activityClassName = text(body, "activityClassName");
            result.name = text(body, "name");
            result.title = text(body, "title");
            result.description = text(body, "description");
            result.type = text(body, "type");
            result.options = text(body, "options");
            result.source = text(body, "source");
            result.audioFolder = text(body, "audioFolder");
            JSONArray items = body.getJSONArray("items");
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                AudioItemBuilder builder = new AudioItemBuilder();
                builder.sourceUrl = text(item, "sourceUrl");
                builder.url = text(item, "url");
                builder.title = text(item, "title");
                builder.artist = text(item, "artist");
                builder.album = text(item, "album");
                builder.imageUrl = text(item, "imageUrl");
                // An unknown source type name throws IllegalArgumentException, which is caught
                // below along with the JSON errors.
                builder.sourceType = SourceType.valueOf(item.getString("sourceType"));
                // Number and enum fields are required: a missing one throws JSONException, and the
                // whole read fails.
                builder.duration = item.getInt("duration");
                builder.description = text(item, "description");
                builder.year = text(item, "year");
                builder.id = text(item, "id");
                result.items.add(builder.build());
            }
            // The position is taken as stored, without checking it against the number of items.
            result.currentPosition = body.getInt("currentPosition");
            result.playlistMode = PlaylistMode.valueOf(body.getString("playlistMode"));
            result.repeatMode = RepeatMode.valueOf(body.getString("repeatMode"));
            result.shuffled = body.getBoolean("shuffled");
            result.expandMode = ExpandMode.valueOf(body.getString("expandMode"));
            result.playbackState = PlaybackState.valueOf(body.getString("playbackState"));
            return result;
        } catch (JSONException | IllegalArgumentException e) {
            // Both kinds of error become an IOException with failed set, so callers handle only
            // one exception type.
            this.failed = true;
            throw new IOException("Bad playlist in " + this.filename, e);
        }
    }

    /**
     * Writes the header, stamped now, and the playlist; a write once started is not cancelled.
     */
    public final void write(Context context, String filename) throws IOException {
        this.pending = false;
        this.running = true;
        Writer writer = null;
        try {
            // The stamp is also kept in the field, so this object's timestamp matches what the
            // header says.
            this.timestamp = System.currentTimeMillis();
            // The header carries this serializer's id, which the constructor took from the
            // playlist; it is not read from the playlist again here.
            JSONObject header = new JSONObject().put("id", orNull(this.id)).put("timestamp", this.timestamp);
            JSONObject body = new JSONObject()
                    .put("id", orNull(this.playlist.id))
                    .put("activityClassName", orNull(this.playlist.activityClassName))
                    .put("name", orNull(this.playlist.name))
                    .put("title", orNull(this.playlist.title))
                    .put("description", orNull(this.playlist.description))
                    .put("type", orNull(this.playlist.type))
                    .put("options", orNull(this.playlist.options))
                    .put("source", orNull(this.playlist.source))
                    .put("audioFolder", orNull(this.playlist.audioFolder));
            JSONArray items = new JSONArray();
            for (AudioItem item : this.playlist.items) {
                items.put(new JSONObject()
                        .put("sourceUrl", orNull(item.sourceUrl))
                        .put("url", orNull(item.url))
                        .put("title", orNull(item.title))
                        .put("artist", orNull(item.artist))
                        .put("album", orNull(item.album))
                        .put("imageUrl", orNull(item.imageUrl))
                        .put("sourceType", item.sourceType.name())
                        .put("duration", item.duration)
                        .put("description", orNull(item.description))
                        .put("year", orNull(item.year))
                        .put("id", orNull(item.id)));
            }
            body.put("items", items)
                    .put("currentPosition", this.playlist.currentPosition)
                    .put("playlistMode", this.playlist.playlistMode.name())
                    .put("repeatMode", this.playlist.repeatMode.name())
                    .put("shuffled", this.playlist.shuffled)
                    .put("expandMode", this.playlist.expandMode.name())
                    .put("playbackState", this.playlist.playbackState.name());
            // Private mode replaces any earlier file of that name.
            writer = new OutputStreamWriter(context.openFileOutput(filename, Context.MODE_PRIVATE), "UTF-8");
            // JSONObject.toString() without an indent writes no raw line breaks, so each object
            // stays on its own line, which readLine relies on.
            writer.write(header.toString() + "\n" + body.toString() + "\n");
        } catch (JSONException | IOException e) {
            this.failed = true;
            // JSON errors are wrapped, so the caller sees only IOException.
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        } finally {
            // running clears before the writer is closed.
            this.running = false;
            if (writer != null) {
                writer.close();
            }
        }
    }

    /** Keeps a null string as JSON null, which put() would otherwise drop. */
    private static Object orNull(String value) {
        return value != null ? value : JSONObject.NULL;
    }

    private static String text(JSONObject object, String key) throws JSONException {
        // isNull is true both for a missing key and for JSON null.
        return object.isNull(key) ? null : object.getString(key);
    }

    private JSONObject parse(String line) throws IOException {
        try {
            return new JSONObject(line);
        } catch (JSONException e) {
            // Marks the failure before throwing, so hasFailed reports it even if the caller
            // ignores the exception.
            this.failed = true;
            throw new IOException("Bad playlist file " + this.filename, e);
        }
    }

    /**
     * Returns the given line (1 = header, 2 = playlist) of the file; stops early when cancelled.
     */
    private String readLine(Context context, String filename, int lineNumber) throws IOException {
        this.pending = false;
        this.running = true;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(context.openFileInput(filename), "UTF-8"));
            // If cancelled before the first read, this stays "{}", an empty JSON object, rather
            // than null.
            String line = "{}";
            for (int i = 0; i < lineNumber && !isCancelled(); i++) {
                // Each pass replaces line, so after the loop it holds line number lineNumber:
                // asked for 2, it reads the header and keeps the playlist line.
                line = reader.readLine();
                if (line == null) {
                    // A file shorter than the requested line fails the read: a file holding only a
                    // header fails here when the playlist line is asked for.
                    throw new IOException("Incomplete playlist file " + filename);
                }
            }
            return line;
        } catch (IOException e) {
            // A FileNotFoundException from openFileInput also lands here, so a file that was never
            // saved marks the read as failed.
            this.failed = true;
            throw e;
        } finally {
            this.running = false;
            if (reader != null) {
                reader.close();
            }
        }
    }
}
