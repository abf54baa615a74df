/*
 * Callback when an item's media metadata loads. It closes loading dialog 3, clears the task, fills
 * Radio44519's info fields from the item and metadata, then shows dialog 2 and logs an analytics
 * event.
 */
package com.mivorio.dev304875.app305142;

final class MediaMetadataListener implements ItemChangeListener {
    @Override
    public void onMetadataLoaded(AudioMetadata metadata) {
        this.radio.removeDialog(3);
        this.radio.clearTrackInfoTask();
        this.radio.infoTitle = this.item.getTitle();
        // Null metadata gives empty artist, album and year, so the dialog never shows values left
        // over from an earlier item.
        if (metadata != null) {
            this.radio.infoArtist = metadata.getArtist();
            this.radio.infoAlbum = metadata.getAlbum();
            this.radio.infoYear = metadata.getYear();
        } else {
            this.radio.infoArtist = "";
            this.radio.infoAlbum = "";
            this.radio.infoYear = "";
        }
        // The stream status text does not apply to media metadata, so it is emptied.
        this.radio.infoShoutcast = "";
        this.radio.infoDescription = this.item.getDescription();
        // All info fields are assigned before the dialog is prepared and shown.
        this.radio.prepareTrackInfoDialog();
        this.radio.showingTrackInfo = true;
        this.radio.onTrackInfoLoadEnded();
        this.radio.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
    }

    MediaMetadataListener(Radio44519 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    final Radio44519 radio;
    final AudioItem item;
}
