/*
 * Receives the stream status for a radio item and shows the track-info dialog. It removes loading
 * dialog 3 and drops the task. It builds the title and a status text block from the status, clears
 * artist, album and year, builds the dialog, marks it as showing, then shows dialog 2 and logs an
 * analytics event.
 */
package com.mivorio.dev304875.app305142;

final class TrackInfoCallback implements StreamEventListener {

	TrackInfoCallback(Radio44512 parent, AudioItem item) {
		this.radio = parent;
		this.item = item;
	}

	@Override
	public void onStatusLoaded(ShoutcastStatus trackInfo) {
		radio.removeDialog(3);
		radio.clearTrackInfoTask();
		// The empty status is matched by reference, so only the instance returned by empty() takes
		// this branch.
		if (trackInfo == null || trackInfo == ShoutcastStatus.empty()) {
			radio.trackInfoTitle = item.getTitle();
			radio.trackInfoShoutcast = "";
		}
		else {
			String nl = System.getProperty("line.separator");
			StringBuilder scBuff = new StringBuilder();
			radio.trackInfoTitle = item.getTitle();
			if (trackInfo.getSongTitle().length() > 0) {
				// With the platform separator "\n", an item title Jazz and song Blue give
				// "Jazz\n\nBlue".
				radio.trackInfoTitle += nl + nl + trackInfo.getSongTitle();
			}
			// Any non-zero stream status reads as online.
			if (trackInfo.getStreamStatus() != 0) {
				scBuff.append(radio.getString(R.string.metadata_status_online));
			}
			else {
				scBuff.append(radio.getString(R.string.metadata_status_offline));
			}
			// Separators go between the lines, so the block has no trailing newline.
			scBuff.append(nl);
			scBuff.append(radio.getString(R.string.metadata_current_listeners, trackInfo.getCurrentListeners(), trackInfo.getUniqueListeners()));
			scBuff.append(nl);
			scBuff.append(radio.getString(R.string.metadata_peak_listeners, trackInfo.getPeakListeners()));
			scBuff.append(nl);
			scBuff.append(radio.getString(R.string.metadata_max_listeners, trackInfo.getMaxListeners()));
			scBuff.append(nl);
			scBuff.append(radio.getString(R.string.metadata_bitrate, trackInfo.getBitrate()));
			radio.trackInfoShoutcast = scBuff.toString();
		}
		radio.trackInfoArtist = "";
		radio.trackInfoAlbum = "";
		radio.trackInfoYear = "";
		radio.trackInfoDescription = item.getDescription();
		radio.prepareTrackInfoDialog();
		radio.showingTrackInfo = true;
		radio.onTrackInfoLoadEnded();
		radio.showDialog(2);
		Analytics.trackEvent("Radio", "Show Track Info", "7.html");
	}

	final Radio44512 radio;
	final AudioItem item;

}
