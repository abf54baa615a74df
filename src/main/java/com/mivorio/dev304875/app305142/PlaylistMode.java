/*
 * Playlist steps through tracks in order for SEQUENTIAL and picks a random track for SHUFFLE.
 */
package com.mivorio.dev304875.app305142;

/**
 * Order in which a playlist advances.
 */
public enum PlaylistMode {
    SEQUENTIAL,
    SHUFFLE
}
