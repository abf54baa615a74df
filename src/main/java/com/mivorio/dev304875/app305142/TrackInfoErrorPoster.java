/*
 * Runs on the failure path of a Radio44523 track info load. Dialog 3 is removed, the task
 * reference is dropped and the load state is ended, and the trackInfo fields are set before the
 * dialog is prepared.
 */
package com.mivorio.dev304875.app305142;

/**
 * On failure the track info dialog is still shown, holding only the item's own title and
 * description.
 */
final class TrackInfoErrorPoster implements Runnable {
    @Override
    public void run() {
        this.radio.removeDialog(3);
        this.radio.clearTrackInfoTask();
        this.radio.onTrackInfoLoadEnded();
        this.radio.trackInfoTitle = this.item.getTitle();
        this.radio.trackInfoArtist = "";
        this.radio.trackInfoAlbum = "";
        this.radio.trackInfoYear = "";
        this.radio.trackInfoShoutcast = "";
        this.radio.trackInfoDescription = this.item.getDescription();
        this.radio.prepareTrackInfoDialog();
        // The flag is raised before showDialog(2), as on the success path in TrackInfoSink.
        this.radio.trackInfoShowing = true;
        this.radio.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }

    TrackInfoErrorPoster(Radio44523 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    final Radio44523 radio;
    final AudioItem item;
}
