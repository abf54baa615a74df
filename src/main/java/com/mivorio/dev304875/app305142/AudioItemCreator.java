/*
 * Parcelable creator that rebuilds an AudioItem from a Parcel through its Parcel constructor and
 * allocates typed AudioItem arrays.
 */
package com.mivorio.dev304875.app305142;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioItemCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel source) {
        return new AudioItem(source);
    }

    @Override
    public final Object[] newArray(int size) {
        return new AudioItem[size];
    }
}
