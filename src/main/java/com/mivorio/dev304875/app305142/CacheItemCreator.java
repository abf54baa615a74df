/*
 * Parcelable creator that rebuilds a CacheItem from a Parcel through its Parcel constructor and
 * allocates typed CacheItem arrays.
 */
package com.mivorio.dev304875.app305142;

import android.os.Parcel;
import android.os.Parcelable;

final class CacheItemCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        return new CacheItem(source);
    }

    @Override
    public final Object[] newArray(int size) {
        return new CacheItem[size];
    }
}
