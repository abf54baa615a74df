/*
 * Runs on the failure path of a Radio44519 track info load. It removes dialog 3, drops the task
 * and ends the load state, then fills the info fields before it prepares and shows dialog 2.
 */
package com.mivorio.dev304875.app305142;

/**
 * Error path. The track info dialog still opens with the item's title and description, and every
 * other field is blanked.
 */
final class Radio44519TrackInfoErrorRunnable implements Runnable {
    @Override
    public void run() {
        this.radio.removeDialog(3);
        this.radio.clearTrackInfoTask();
        this.radio.onTrackInfoLoadEnded();
        this.radio.infoTitle = this.item.getTitle();
        this.radio.infoArtist = "";
        this.radio.infoAlbum = "";
        this.radio.infoYear = "";
        this.radio.infoShoutcast = "";
        this.radio.infoDescription = this.item.getDescription();
        // Preparing must come after the field writes above, because the dialog is built from them.
        this.radio.prepareTrackInfoDialog();
        this.radio.showingTrackInfo = true;
        this.radio.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
    }

    Radio44519TrackInfoErrorRunnable(Radio44519 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    final Radio44519 radio;
    final AudioItem item;
}
