/*
 * Receives loaded media metadata for one audio item and shows the track-info dialog. It removes
 * the loading dialog 3 and drops the task. It fills the activity's track-info fields from the item
 * and the metadata, builds the dialog, marks it as showing, then shows dialog 2 and logs an
 * analytics event.
 */
package com.mivorio.dev304875.app305142;

final class MetadataCallback implements ItemChangeListener {

	MetadataCallback(Radio44512 parent, AudioItem item) {
		this.radio = parent;
		this.item = item;
	}

	@Override
	public void onMetadataLoaded(AudioMetadata metadata) {
		radio.removeDialog(3);
		radio.clearTrackInfoTask();
		radio.trackInfoTitle = item.getTitle();
		if (metadata != null) {
			radio.trackInfoArtist = metadata.getArtist();
			radio.trackInfoAlbum = metadata.getAlbum();
			radio.trackInfoYear = metadata.getYear();
		}
		else {
			radio.trackInfoArtist = "";
			radio.trackInfoAlbum = "";
			radio.trackInfoYear = "";
		}
		// Cleared here because this path never supplies stream status text.
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.prepareTrackInfoDialog();
		radio.showingTrackInfo = true;
		radio.onTrackInfoLoadEnded();
		radio.showDialog(2);
		Analytics.trackEvent("Radio", "Show Track Info", "MediaMetadata");
	}

	final Radio44512 radio;
	final AudioItem item;

}
