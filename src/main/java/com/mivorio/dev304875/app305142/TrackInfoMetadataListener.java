/*
 * Stream status callback for Radio44519. It drops loading dialog 3 and the task, writes the info
 * title and a status text built from the ShoutcastStatus, and clears artist, album and year. Then
 * it shows dialog 2 and records an analytics event.
 */
package com.mivorio.dev304875.app305142;

final class TrackInfoMetadataListener implements StreamEventListener {
    @Override
    public void onStatusLoaded(ShoutcastStatus metadata) {
        this.radio.removeDialog(3);
        this.radio.clearTrackInfoTask();
        // A null status or the very ShoutcastStatus.empty() instance gives just the item title and
        // no status text.
        if ((metadata == null) || (metadata == ShoutcastStatus.empty())) {
            this.radio.infoTitle = this.item.getTitle();
            this.radio.infoShoutcast = "";
        } else {
            String lineDelimiter = System.getProperty("line.separator");
            // With a song title, the item title and song title are joined by two line separators,
            // which leaves a blank line between them. Otherwise only the item title is used.
            if (metadata.getSongTitle().length() > 0) {
                this.radio.infoTitle = (this.item.getTitle() + lineDelimiter + lineDelimiter + metadata.getSongTitle());
            } else {
                this.radio.infoTitle = this.item.getTitle();
            }
            StringBuilder shoutcast = new StringBuilder();
            // Stream status 0 is shown as offline, and any other value as online.
            shoutcast.append(metadata.getStreamStatus() != 0 ? this.radio.getString(R.string.metadata_status_online) : this.radio.getString(R.string.metadata_status_offline));
            shoutcast.append(lineDelimiter);
            // The status text is five separator-joined lines with no trailing separator, each a
            // formatted string resource.
            shoutcast.append(this.radio.getString(R.string.metadata_current_listeners, metadata.getCurrentListeners(), metadata.getUniqueListeners()));
            shoutcast.append(lineDelimiter);
            shoutcast.append(this.radio.getString(R.string.metadata_peak_listeners, metadata.getPeakListeners()));
            shoutcast.append(lineDelimiter);
            shoutcast.append(this.radio.getString(R.string.metadata_max_listeners, metadata.getMaxListeners()));
            shoutcast.append(lineDelimiter);
            shoutcast.append(this.radio.getString(R.string.metadata_bitrate, metadata.getBitrate()));
            this.radio.infoShoutcast = shoutcast.toString();
        }
        this.radio.infoArtist = "";
        this.radio.infoAlbum = "";
        this.radio.infoYear = "";
        this.radio.infoDescription = this.item.getDescription();
        this.radio.prepareTrackInfoDialog();
        // showingTrackInfo is set here and cleared by the dialog's click and cancel listeners.
        this.radio.showingTrackInfo = true;
        this.radio.onTrackInfoLoadEnded();
        this.radio.showDialog(2);
        Analytics.trackEvent("Radio", "Show Track Info", "7.html");
    }

    TrackInfoMetadataListener(Radio44519 radio, AudioItem item) {
        this.radio = radio;
        this.item = item;
    }

    final Radio44519 radio;
    final AudioItem item;
}
