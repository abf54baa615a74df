/*
 * Fallback run when track info could not be read. It removes the loading dialog, ends the loading
 * state, and shows the track-info dialog with only the item's title and description. Every other
 * field is blanked, and an analytics event records the error path.
 */
package com.mivorio.dev304875.app305142;

final class TrackInfoErrorRunnable implements Runnable {

	TrackInfoErrorRunnable(Radio44512 parent, AudioItem item) {
		this.radio = parent;
		this.item = item;
	}

	@Override
	public void run() {
		radio.removeDialog(3);
		radio.clearTrackInfoTask();
		radio.onTrackInfoLoadEnded();
		radio.trackInfoTitle = item.getTitle();
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoShoutcast = "";
		radio.trackInfoDescription = item.getDescription();
		radio.prepareTrackInfoDialog();
		radio.showingTrackInfo = true;
		radio.showDialog(2);
		Analytics.trackEvent("Radio", "Show Track Info", "Error (AssetFileDescriptor)");
	}

	final Radio44512 radio;
	final AudioItem item;

}
