/*
 * Immutable result of a status page read, built by the parser with the numbers in page order. All
 * fields are final, and the title is never null because a null title becomes empty. empty() always
 * returns one shared instance with status 0, so isOnline() is false for it.
 */
package com.mivorio.dev304875.app305142;

/**
 * The status of a live stream as its status page reports it; empty() stands for no status.
 */
public final class ShoutcastStatus {
    /**
     * Shared sentinel: every number is 0 and both strings are empty, so callers can compare
     * against empty() by identity.
     */
    private static final ShoutcastStatus EMPTY = new ShoutcastStatus("", 0, 0, 0, 0, 0, 0, "");

    private final String streamUrl;
    private final int currentListeners;
    private final int streamStatus;
    private final int peakListeners;
    private final int maxListeners;
    private final int uniqueListeners;
    private final int bitrate;
    private final String songTitle;

    ShoutcastStatus(String streamUrl, int currentListeners, int streamStatus, int peakListeners,
            int maxListeners, int uniqueListeners, int bitrate, String songTitle) {
        this.streamUrl = streamUrl;
        this.currentListeners = currentListeners;
        this.streamStatus = streamStatus;
        this.peakListeners = peakListeners;
        this.maxListeners = maxListeners;
        this.uniqueListeners = uniqueListeners;
        this.bitrate = bitrate;
        this.songTitle = songTitle != null ? songTitle : "";
    }

    public static ShoutcastStatus empty() {
        return EMPTY;
    }

    public final String getStreamUrl() {
        return this.streamUrl;
    }

    public final int getCurrentListeners() {
        return this.currentListeners;
    }

    public final int getStreamStatus() {
        return this.streamStatus;
    }

    /**
     * Any non-zero status counts as online, e.g. 1 is online and 0 is not.
     */
    public final boolean isOnline() {
        return this.streamStatus != 0;
    }

    public final int getPeakListeners() {
        return this.peakListeners;
    }

    public final int getMaxListeners() {
        return this.maxListeners;
    }

    public final int getUniqueListeners() {
        return this.uniqueListeners;
    }

    public final int getBitrate() {
        return this.bitrate;
    }

    public final String getSongTitle() {
        return this.songTitle;
    }
}
