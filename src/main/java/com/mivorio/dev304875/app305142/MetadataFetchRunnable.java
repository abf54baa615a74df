/*
 * Wraps one AudioService.fetchMetadata call in a Runnable so it can be queued and run later on
 * whichever thread executes it.
 */
package com.mivorio.dev304875.app305142;

/**
 * Defers a metadata fetch for one URL until the runnable is executed.
 */
final class MetadataFetchRunnable implements Runnable {
    final AudioService service;
    final String url;

    MetadataFetchRunnable(AudioService service, String url) {
        this.service = service;
        this.url = url;
    }

    @Override
    public final void run() {
        this.service.fetchMetadata(this.url);
    }
}
