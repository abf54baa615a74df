/*
 * Holds a playlist's descriptive strings, its AudioItem tracks and a current position, and moves
 * that position according to its playlist and repeat modes. A position outside the list is stored
 * as -1, so getCurrentItem and getItemKey return null rather than throw. The fields travel through
 * a Parcel in one fixed order: writeToParcel writes them and the Parcel constructor reads them
 * back in that same order. PlaylistBuilder fills the package-private fields directly and sets
 * expandingId while it fetches playlist files.
 */
package com.mivorio.dev304875.app305142;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Random;

/**
 * An ordered list of tracks with a current position (-1 for none), its modes and the state of
 * its playback. Playlists are built by PlaylistBuilder; id names the screen's playlist.
 */
public final class Playlist implements Parcelable {
	public static final Parcelable.Creator CREATOR = new PlaylistCreator();

	/** Subfolder of the assets that holds the asset tracks. */
	static final String DEFAULT_AUDIO_FOLDER = "audio";

	/** Id of the playlist a builder is expanding right now, or null. */
	static volatile String expandingId;

	/**
	 * One shared generator makes the shuffle picks for every playlist.
	 */
	private static final Random random = new Random();

	String id = "";
	String activityClassName = "";
	String name = "";
	String title = "";
	String description = "";
	String type = "";
	String options = "";
	String source = "";
	String audioFolder = DEFAULT_AUDIO_FOLDER;
	final ArrayList<AudioItem> items = new ArrayList<AudioItem>();
	int currentPosition = -1;
	PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
	RepeatMode repeatMode = RepeatMode.OFF;
	/**
	 * setPlaylistMode keeps this equal to playlistMode == SHUFFLE, yet it is parcelled and stored
	 * as a value of its own.
	 */
	boolean shuffled;
	ExpandMode expandMode = ExpandMode.AUTOMATIC;
	PlaybackState playbackState = PlaybackState.Stopped;

	Playlist() {
	}

	/**
	 * Must read in exactly the order writeToParcel writes. The enums are stored by name, so an
	 * unknown name makes valueOf throw IllegalArgumentException.
	 */
	Playlist(Parcel in) {
		this.id = in.readString();
		this.activityClassName = in.readString();
		this.name = in.readString();
		this.title = in.readString();
		this.description = in.readString();
		this.type = in.readString();
		this.options = in.readString();
		this.source = in.readString();
		this.audioFolder = in.readString();
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			this.items.add(new AudioItem(in));
		}
		this.currentPosition = in.readInt();
		this.playlistMode = PlaylistMode.valueOf(in.readString());
		this.repeatMode = RepeatMode.valueOf(in.readString());
		this.shuffled = in.readInt() != 0;
		this.expandMode = ExpandMode.valueOf(in.readString());
		this.playbackState = PlaybackState.valueOf(in.readString());
	}

	/**
	 * True when a track of the screen's arrays is a playlist file, which a playlist manager has
	 * to expand into the tracks it lists.
	 */
	public static boolean isExpandable(Context context, int typesArray, int filesArray) {
		Resources res = context.getResources();
		String[] types = res.getStringArray(typesArray);
		// Only indexes present in both arrays count: with 4 types and 3 files, only types 0 to 2
		// are checked.
		int count = Math.min(types.length, res.getStringArray(filesArray).length);
		for (int i = 0; i < count; i++) {
			if (SourceType.fromTypeName(types[i]) == SourceType.PLAYLIST_FILE) {
				return true;
			}
		}
		return false;
	}

	public static String getExpandingId() {
		return expandingId;
	}

	public final int size() {
		return this.items.size();
	}

	public final AudioItem getItem(int position) {
		return isValidPosition(position) ? this.items.get(position) : null;
	}

	public final AudioItem getCurrentItem() {
		return getItem(this.currentPosition);
	}

	/** The cache key of the track at position, or null. */
	public final String getItemKey(int position) {
		AudioItem item = getItem(position);
		return item != null ? item.getUri() : null;
	}

	public final int indexOf(AudioItem item) {
		// Returns the first match in list order, or -1 when there is none.
		for (int i = 0; i < this.items.size(); i++) {
			if (this.items.get(i).isSameItem(item)) {
				return i;
			}
		}
		return -1;
	}

	public final int indexOfUri(String uri) {
		for (int i = 0; i < this.items.size(); i++) {
			if (this.items.get(i).getUri().equals(uri)) {
				return i;
			}
		}
		return -1;
	}

	public final int getCurrentPosition() {
		return this.currentPosition;
	}

	public final void setCurrentPosition(int position) {
		// An out-of-range index clears the current track: with 3 tracks, setCurrentPosition(5)
		// stores -1.
		this.currentPosition = isValidPosition(position) ? position : -1;
	}

	public final boolean isValidPosition(int position) {
		return position >= 0 && position < this.items.size();
	}

	public final boolean isCurrentPosition(int position) {
		// The -1 check stops a position of -1 from matching "no current track".
		return position != -1 && position == this.currentPosition;
	}

	/**
	 * Moves to the previous track, from the first to the last; with no current track to the
	 * first. Returns false for an empty playlist.
	 */
	public final boolean moveToPrevious() {
		int count = this.items.size();
		if (count == 0) {
			return false;
		}
		if (this.playlistMode == PlaylistMode.SHUFFLE) {
			// A shuffle pick may land on the current track again.
			this.currentPosition = random.nextInt(count);
		} else if (this.currentPosition <= 0) {
			// With 3 tracks, position 0 wraps to 2, while -1 (no track) goes to 0.
			this.currentPosition = this.currentPosition == -1 ? 0 : count - 1;
		} else {
			this.currentPosition--;
		}
		return true;
	}

	/**
	 * Moves to the next track. At the end of a track the repeat mode decides: ONE_TRACK stays,
	 * OFF stops after the last track (returns false), ALL_TRACKS starts again; a manual move
	 * goes from the last track to the first. Shuffle picks any track.
	 */
	public final boolean moveToNext(AdvanceReason reason) {
		int count = this.items.size();
		if (count == 0) {
			return false;
		}
		// Repeating one track leaves the position unchanged and reports success, so the caller
		// stays on the same track. When there is no current track, this case falls through to a
		// normal advance.
		if (reason == AdvanceReason.TRACK_ENDED && this.repeatMode == RepeatMode.ONE_TRACK && this.currentPosition != -1) {
			return true;
		}
		if (this.playlistMode == PlaylistMode.SHUFFLE) {
			this.currentPosition = random.nextInt(count);
			return true;
		}
		int next = this.currentPosition + 1;
		if (next >= count) {
			// Only a track ending with repeat OFF stops at the end, and the position stays on the
			// last track. With 3 tracks at position 2 this returns false; any other reason or
			// repeat mode wraps to 0.
			if (reason == AdvanceReason.TRACK_ENDED && this.repeatMode == RepeatMode.OFF) {
				return false;
			}
			next = 0;
		}
		this.currentPosition = next;
		return true;
	}

	/** True when other is the same screen playlist; false for null. */
	public final boolean matches(Playlist other) {
		// Compares ids only, so two playlists with the same id but different tracks still match.
		return other != null && this.id.equals(other.id);
	}

	/** True when other is the same playlist with the same tracks, so either can stand for it. */
	public final boolean isSameAs(Playlist other) {
		if (!matches(other) || other.items.size() != this.items.size()) {
			return false;
		}
		for (int i = 0; i < this.items.size(); i++) {
			// Order counts: the same tracks in another order are not the same.
			if (!this.items.get(i).isSameItem(other.items.get(i))) {
				return false;
			}
		}
		return true;
	}

	public final boolean sameAs(Object other) {
		// Identity only, unlike matches and isSameAs.
		return other == this;
	}

	public final PlaylistMode getPlaylistMode() {
		return this.playlistMode;
	}

	public final void setPlaylistMode(PlaylistMode mode) {
		this.playlistMode = mode;
		// Keeps shuffled in step with the mode, so getPlaylistMode and isShuffled agree.
		this.shuffled = mode == PlaylistMode.SHUFFLE;
	}

	public final RepeatMode getRepeatMode() {
		return this.repeatMode;
	}

	public final void setRepeatMode(RepeatMode mode) {
		this.repeatMode = mode;
	}

	public final boolean isShuffled() {
		return this.shuffled;
	}

	public final PlaybackState getPlaybackState() {
		return this.playbackState;
	}

	public final void setPlaybackState(PlaybackState state) {
		this.playbackState = state;
	}

	public final String getAudioFolder() {
		return this.audioFolder;
	}

	public final String getId() {
		return this.id;
	}

	public final String getActivityClassName() {
		return this.activityClassName;
	}

	public final String getName() {
		return this.name;
	}

	public final String getTitle() {
		return this.title;
	}

	public final String getDescription() {
		return this.description;
	}

	public final String getType() {
		return this.type;
	}

	public final String getOptions() {
		return this.options;
	}

	public final String getSource() {
		return this.source;
	}

	@Override
	public final int describeContents() {
		return 0;
	}

	/**
	 * The Parcel constructor reads these values back in this exact order, so any change here must
	 * be made there as well.
	 */
	@Override
	public final void writeToParcel(Parcel out, int flags) {
		out.writeString(this.id);
		out.writeString(this.activityClassName);
		out.writeString(this.name);
		out.writeString(this.title);
		out.writeString(this.description);
		out.writeString(this.type);
		out.writeString(this.options);
		out.writeString(this.source);
		out.writeString(this.audioFolder);
		out.writeInt(this.items.size());
		for (AudioItem item : this.items) {
			item.writeToParcel(out, flags);
		}
		out.writeInt(this.currentPosition);
		out.writeString(this.playlistMode.name());
		out.writeString(this.repeatMode.name());
		out.writeInt(this.shuffled ? 1 : 0);
		out.writeString(this.expandMode.name());
		out.writeString(this.playbackState.name());
	}
}
