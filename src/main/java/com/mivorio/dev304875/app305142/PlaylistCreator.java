package com.mivorio.dev304875.app305142;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Creator implementation for reading a {@link Playlist} from a {@link Parcel}.
 */
final class PlaylistCreator implements Parcelable.Creator {
	@Override
	public final Object createFromParcel(final Parcel in) {
		return new Playlist(in);
	}

	@Override
	public final Object[] newArray(final int size) {
		// Returns an array of nulls of the requested size, as Parcelable.Creator requires.
		return new Playlist[size];
	}
}
