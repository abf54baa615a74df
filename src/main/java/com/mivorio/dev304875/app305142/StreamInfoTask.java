/*
 * doInBackground fetches the status page, parse turns its body into a ShoutcastStatus, and
 * onPostExecute hands the result to the listener on the main thread. A non-200 answer, a network
 * or timeout error, or a malformed body all end as empty(), so the listener never gets null.
 */
package com.mivorio.dev304875.app305142;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Reads a live stream's status page, "7.html" beside the stream address. Its body holds current
 * listeners, stream status, peak listeners, max listeners, unique listeners, bitrate and song
 * title, separated by commas. The listener gets ShoutcastStatus.empty() when the page cannot be
 * read, and nothing once the task is cancelled.
 */
public final class StreamInfoTask extends AsyncTask<String, Void, ShoutcastStatus> implements Cancelable {
    private final StreamEventListener listener;

    public StreamInfoTask(StreamEventListener listener) {
        this.listener = listener;
    }

    @Override
    protected final ShoutcastStatus doInBackground(String... uris) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(new URL(uris[0]), "7.html").openConnection();
            // Both limits keep a silent server from holding the worker thread forever; a timeout
            // is caught below and gives empty().
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            try {
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return ShoutcastStatus.empty();
                }
                InputStream in = connection.getInputStream();
                ByteArrayOutputStream page = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                for (int count = in.read(buffer); count != -1; count = in.read(buffer)) {
                    page.write(buffer, 0, count);
                }
                in.close();
                // The body is decoded as UTF-8, whatever charset the server declares.
                return parse(uris[0], page.toString("UTF-8"));
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            return ShoutcastStatus.empty();
        }
    }

    /** The status in the page's body, or empty() when the body does not hold the seven fields. */
    private static ShoutcastStatus parse(String streamUrl, String page) {
        String lower = page.toLowerCase(Locale.US);
        // Searching the lower-cased copy finds the tags in any case, e.g. <BODY> as well as
        // <body>.
        int start = lower.indexOf("<body>");
        int end = lower.indexOf("</body>");
        if (start == -1 || end < start) {
            return ShoutcastStatus.empty();
        }
        // Splitting into at most seven parts keeps commas inside the song title:
        // 3,1,10,100,5,128,A, B gives the title "A, B".
        String[] fields = page.substring(start + "<body>".length(), end).split(",", 7);
        if (fields.length < 7) {
            return ShoutcastStatus.empty();
        }
        try {
            return new ShoutcastStatus(streamUrl, Integer.parseInt(fields[0].trim()), Integer.parseInt(fields[1].trim()),
                    Integer.parseInt(fields[2].trim()), Integer.parseInt(fields[3].trim()),
                    Integer.parseInt(fields[4].trim()), Integer.parseInt(fields[5].trim()), fields[6].trim());
        } catch (NumberFormatException e) {
            return ShoutcastStatus.empty();
        }
    }

    @Override
    protected final void onPostExecute(ShoutcastStatus status) {
        if (!isCancelled()) {
            this.listener.onStatusLoaded(status);
        }
    }
}
