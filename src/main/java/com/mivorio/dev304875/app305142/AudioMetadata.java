/*
 * Immutable set of tag strings copied from an AudioMetadataBuilder; any field may be null when
 * that tag was absent.
 */
package com.mivorio.dev304875.app305142;

/**
 * Tags read for a track; empty() stands for none.
 */
public final class AudioMetadata {
    /**
     * Built from an untouched builder, so every field is null; empty() always returns this one
     * shared object.
     */
    private static final AudioMetadata EMPTY = new AudioMetadataBuilder().build();

    private final String title;
    private final String artist;
    private final String album;
    private final String year;
    private final String duration;
    private final String genre;
    private final String url;

    AudioMetadata(AudioMetadataBuilder builder) {
        this.title = builder.title;
        this.artist = builder.artist;
        this.album = builder.album;
        this.year = builder.year;
        this.duration = builder.duration;
        this.genre = builder.genre;
        this.url = builder.url;
    }

    public static AudioMetadata empty() {
        return EMPTY;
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

    public final String getUrl() {
        return this.url;
    }
}
