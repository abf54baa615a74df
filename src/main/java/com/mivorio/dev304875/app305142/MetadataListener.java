/*
 * Handles a loaded stream status by first calling onMetadataFetched. It then either falls back to
 * a stream info lookup, or adopts the status's stream url as the current item url and schedules
 * the next metadata fetch.
 */
package com.mivorio.dev304875.app305142;

final class MetadataListener implements StreamEventListener {
    final AudioService service;

    MetadataListener(AudioService service) {
        this.service = service;
    }

    @Override
    public final void onStatusLoaded(ShoutcastStatus stream) {
        this.service.onMetadataFetched();
        String streamUrl = null;
        if (!(stream == null || stream == ShoutcastStatus.empty())) {
            streamUrl = stream.getStreamUrl();
        }

        if (streamUrl == null || "".equals(streamUrl)) {
            // no usable metadata, fall back to the stream info lookup
            if (this.service.streamSource != null) {
                this.service.fetchStreamInfo(this.service.streamSource.getUrl());
            }
        } else {
            // The item is rebuilt, shown and broadcast only when the url differs, so repeated
            // identical metadata triggers no new notification.
            if (this.service.currentItem == null || !streamUrl.equals(this.service.currentItem.getUrl())) {
                AudioItemBuilder builder = this.service.currentItem != null ? new AudioItemBuilder(this.service.currentItem) : new AudioItemBuilder();
                builder.url = streamUrl;
                this.service.currentItem = builder.build();
                this.service.showNotification(this.service.buildNotification());
                this.service.broadcastItemChanged();
            }

            // The next poll uses the unmetered or metered delay depending on the current
            // connection.
            this.service.fetchMetadataDelayed(this.service.currentItem.getSourceUrl(), NetworkUtils.isUnmeteredConnected(this.service) ? AudioService.metadataDelayUnmetered : AudioService.metadataDelayMetered);
        }
    }
}
