/*
 * Mutable holder for AudioItem fields; build passes the whole builder to the AudioItem
 * constructor, so set fields before calling it.
 */
package com.mivorio.dev304875.app305142;

public final class AudioItemBuilder {
    String     sourceUrl;
    String     url;
    String     title;
    SourceType sourceType;
    String     artist;
    String     album;
    String     imageUrl;
    int        duration;
    String     description;
    String     year;
    String     id;

    /**
     * Defaults every string to empty, the source type to URI and duration to zero, so no field
     * starts null.
     */
    public AudioItemBuilder() {
        this.sourceUrl = "";
        this.url = "";
        this.title = "";
        this.sourceType = SourceType.URI;
        this.artist = "";
        this.album = "";
        this.imageUrl = "";
        this.duration = 0;
        this.description = "";
        this.year = "";
        this.id = "";
    }

    /**
     * Copies all eleven fields, letting callers change one field such as url and build a
     * replacement item.
     */
    public AudioItemBuilder(AudioItem item) {
        this.sourceUrl = item.sourceUrl;
        this.url = item.url;
        this.title = item.title;
        this.sourceType = item.sourceType;
        this.artist = item.artist;
        this.album = item.album;
        this.imageUrl = item.imageUrl;
        this.duration = item.duration;
        this.description = item.description;
        this.year = item.year;
        this.id = item.id;
    }

    public final AudioItem build() {
        return new AudioItem(this);
    }
}
