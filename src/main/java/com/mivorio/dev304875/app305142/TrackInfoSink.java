/*
 * Success listener for a Radio44523 track info load. It writes the trackInfo fields, prepares the
 * dialog from them and swaps dialog 3 for dialog 2. Title and description always come from the
 * item, never from the metadata.
 */
package com.mivorio.dev304875.app305142;

/**
 * Fills the track info fields from media metadata, then removes dialog 3 and shows dialog 2.
 */
final class TrackInfoSink implements ItemChangeListener {
    @Override
    public void onMetadataLoaded(AudioMetadata metadata) {
        this.radio.removeDialog(3);
        this.radio.clearTrackInfoTask();
        this.radio.trackInfoTitle = this.item.getTitle();
        // With null metadata, artist, album and year stay blank. The stream text is always cleared.
        if (metadata != null) {
            this.radio.trackInfoArtist = metadata.getArtist();
            this.radio.trackInfoAlbum = metadata.getAlbum();
            this.radio.trackInfoYear = metadata.getYear();
        } else {
            this.radio.trackInfoArtist = "";
            this.radio.trackInfoAlbum = "";
            this.radio.trackInfoYear = "";
        }
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        this.radio.prepareTrackInfoDialog();
        this.radio.trackInfoShowing = true;
        // Here the load state ends after the fields are set, while the error path ends it first;
        // both paths finish it before showDialog(2).
        this.radio.onTrackInfoLoadEnded();
        this.radio.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
    }

    TrackInfoSink(Radio44523 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    final Radio44523 radio;
    final AudioItem item;
}
