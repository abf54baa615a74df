/*
 * Fluent builder whose setters each store one tag and return this, so calls can be chained before
 * build copies the fields into an AudioMetadata.
 */
package com.mivorio.dev304875.app305142;

/**
 * Collects tags for an AudioMetadata; each setter takes the raw string, null meaning absent.
 */
public final class AudioMetadataBuilder {
    String title;
    String artist;
    String album;
    String year;
    String duration;
    String genre;
    String url;

    public final AudioMetadataBuilder title(String title) {
        this.title = title;
        return this;
    }

    public final AudioMetadataBuilder artist(String artist) {
        this.artist = artist;
        return this;
    }

    public final AudioMetadataBuilder album(String album) {
        this.album = album;
        return this;
    }

    public final AudioMetadataBuilder year(String year) {
        this.year = year;
        return this;
    }

    public final AudioMetadataBuilder duration(String duration) {
        this.duration = duration;
        return this;
    }

    public final AudioMetadataBuilder genre(String genre) {
        this.genre = genre;
        return this;
    }

    /**
     * Each call makes a new object from the current values, so later setter calls do not affect
     * results already built.
     */
    public final AudioMetadata build() {
        return new AudioMetadata(this);
    }
}
