/*
 * Captures an AudioService and one URL now, so fetchStreamInfo can be queued and later run with
 * those same values.
 */
package com.mivorio.dev304875.app305142;

/**
 * Defers a stream info fetch for one URL until the runnable is executed.
 */
final class StreamInfoFetchRunnable implements Runnable {
    final AudioService service;
    final String url;

    StreamInfoFetchRunnable(AudioService service, String url) {
        this.service = service;
        this.url = url;
    }

    @Override
    public final void run() {
        this.service.fetchStreamInfo(this.url);
    }
}
