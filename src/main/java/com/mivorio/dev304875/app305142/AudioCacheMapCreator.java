/*
 * Parcelable creator that AudioCacheMap.CREATOR points to; it rebuilds maps through the
 * package-private Parcel constructor.
 */
package com.mivorio.dev304875.app305142;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioCacheMapCreator
	implements Parcelable.Creator
{

	/**
	 * Rebuilds an AudioCacheMap from the parcel; newArray only sizes an empty array.
	 */
	public final Object createFromParcel(Parcel parcel)
	{
		return new AudioCacheMap(parcel);
	}

	public final Object[] newArray(int size)
	{
		return new AudioCacheMap[size];
	}
}
