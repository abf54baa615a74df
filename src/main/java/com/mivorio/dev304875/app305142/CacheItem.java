/*
 * Carries one cache entry across process or intent boundaries: writeToParcel and the Parcel
 * constructor use the same field order, with status sent as its name string and pinned as 0 or 1.
 */
package com.mivorio.dev304875.app305142;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One cache entry: file size, status, whether the file is downloaded (pinned) and its local path.
 * Immutable; changes go through CacheItemBuilder.
 */
public final class CacheItem implements Parcelable {
    /**
     * The system uses this creator to rebuild a CacheItem from a parcel.
     */
    public static final Parcelable.Creator CREATOR = new CacheItemCreator();

    final int         size;
    final CacheStatus status;
    final boolean     pinned;
    final String      path;

    CacheItem(CacheItemBuilder builder) {
        this.size = builder.size;
        this.status = builder.status;
        this.pinned = builder.pinned;
        this.path = builder.path;
    }

    /**
     * Fields are read in exactly the order writeToParcel writes them; changing one side without
     * the other corrupts every field that follows.
     */
    CacheItem(Parcel source) {
        this.size = source.readInt();
        final String statusName = source.readString();
        // A null name round-trips to a null status; an unknown name makes valueOf throw
        // IllegalArgumentException.
        this.status = statusName != null ? CacheStatus.valueOf(statusName) : null;
        this.pinned = source.readInt() != 0;
        this.path = source.readString();
    }

    /**
     * Only status is set to NONE; size, pinned and path take the builder's defaults.
     */
    public static CacheItem empty() {
        CacheItemBuilder builder = new CacheItemBuilder();
        builder.status = CacheStatus.NONE;
        return builder.build();
    }

    /**
     * True when the file is downloaded and can be played offline.
     */
    public final boolean isOffline() {
        return this.pinned;
    }

    public final CacheStatus getStatus() {
        return this.status;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.size);
        dest.writeString(this.status != null ? this.status.name() : null);
        dest.writeInt(this.pinned ? 1 : 0);
        dest.writeString(this.path);
    }
}
