/*
 * For a non-null, non-empty track, replaces the service's current item with a copy carrying the
 * track url, refreshes the notification and broadcasts the change.
 */
package com.mivorio.dev304875.app305142;

final class ItemListener implements ItemChangeListener {
    final AudioService service;

    ItemListener(AudioService service) {
        this.service = service;
    }

    @Override
    public final void onMetadataLoaded(AudioMetadata track) {
        if (!(track == null || track == AudioMetadata.empty())) {
            AudioItemBuilder builder = new AudioItemBuilder(this.service.currentItem);
            builder.url = track.getUrl();
            this.service.currentItem = builder.build();
            this.service.showNotification(this.service.buildNotification());
            this.service.broadcastItemChanged();
        }

        // Runs even for null or empty tracks.
        this.service.finishTrackInfoRequest();
    }
}
