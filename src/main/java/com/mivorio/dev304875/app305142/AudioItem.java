/*
 * Immutable description of one track, built through AudioItemBuilder or read back from a Parcel.
 * It is passed between the playlist, the service and the screens. Identity is the combination of
 * sourceType, sourceUrl and id, so two items with different titles or play urls still count as the
 * same track. The isAsset, isRemote and similar checks are derived from sourceType alone.
 */
package com.mivorio.dev304875.app305142;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist. The uri is the track as listed (an asset file name under the
 * playlist's audio folder, or an address) and is the key of the track in the cache; url is the
 * address currently played, which stream polling may change.
 */
public final class AudioItem implements Parcelable {
    public static final Parcelable.Creator CREATOR = new AudioItemCreator();

    /**
     * Shared by every caller of empty(), which works only because instances cannot change.
     */
    private static final AudioItem EMPTY = new AudioItemBuilder().build();

    /**
     * Returned by both getUri and getSourceUrl; it is the cache key and, for assets, the file
     * name.
     */
    final String     sourceUrl;
    final String     url;
    final String     title;
    final String     artist;
    final String     album;
    final String     imageUrl;
    final SourceType sourceType;
    final int        duration;
    final String     description;
    final String     year;
    final String     id;

    AudioItem(AudioItemBuilder builder) {
        this.sourceUrl = builder.sourceUrl;
        this.url = builder.url;
        this.title = builder.title;
        this.artist = builder.artist;
        this.album = builder.album;
        this.imageUrl = builder.imageUrl;
        this.sourceType = builder.sourceType;
        this.duration = builder.duration;
        this.description = builder.description;
        this.year = builder.year;
        this.id = builder.id;
    }

    AudioItem(Parcel in) {
        this.sourceUrl = in.readString();
        this.url = in.readString();
        this.title = in.readString();
        this.artist = in.readString();
        this.album = in.readString();
        this.imageUrl = in.readString();
        // valueOf fails on an unknown or null name, so the parcel must have been written by
        // writeToParcel.
        this.sourceType = SourceType.valueOf(in.readString());
        this.duration = in.readInt();
        this.description = in.readString();
        this.year = in.readString();
        this.id = in.readString();
    }

    public static AudioItem empty() {
        return EMPTY;
    }

    /**
     * True when both are null or both stand for the same track.
     */
    public static boolean isSame(AudioItem first, AudioItem second) {
        // Example: isSame(null, null) is true through ==. isSame(null, x) is false, and isSame(x,
        // null) is false because isSameItem rejects null.
        return first == second || (first != null && first.isSameItem(second));
    }

    public final boolean isSameItem(AudioItem other) {
        // Title, url and the other fields are ignored, so a stream whose play address changed
        // through polling still counts as the same track.
        return other != null && this.sourceType == other.sourceType
                && equal(this.sourceUrl, other.sourceUrl) && equal(this.id, other.id);
    }

    private static boolean equal(String first, String second) {
        return first == null ? second == null : first.equals(second);
    }

    public final SourceType getSource() {
        return this.sourceType;
    }

    public final boolean isAsset() {
        return this.sourceType == SourceType.ASSET;
    }

    public final boolean isRemote() {
        return this.sourceType == SourceType.REMOTE_FILE;
    }

    public final boolean isDownloadable() {
        // isRemote, isDownloadable and shouldShareUri each test for REMOTE_FILE separately, so
        // changing one rule touches only its own method.
        return this.sourceType == SourceType.REMOTE_FILE;
    }

    public final boolean shouldShareUri() {
        return this.sourceType == SourceType.REMOTE_FILE;
    }

    public final String getUri() {
        return this.sourceUrl;
    }

    public final String getUrl() {
        return this.url;
    }

    public final String getSourceUrl() {
        return this.sourceUrl;
    }

    public final String getTitle() {
        return this.title;
    }

    public final String getArtist() {
        return this.artist;
    }

    public final String getAlbum() {
        return this.album;
    }

    public final String getYear() {
        return this.year;
    }

    public final String getDescription() {
        return this.description;
    }

    public final String getId() {
        return this.id;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel out, int flags) {
        out.writeString(this.sourceUrl);
        out.writeString(this.url);
        out.writeString(this.title);
        out.writeString(this.artist);
        out.writeString(this.album);
        out.writeString(this.imageUrl);
        // sourceType must be non-null here, because name() is called on it.
        out.writeString(this.sourceType.name());
        out.writeInt(this.duration);
        out.writeString(this.description);
        out.writeString(this.year);
        // Fields are written in the order the Parcel constructor reads them. A new field must be
        // added at the same place in both.
        out.writeString(this.id);
    }
}
