/*
 * Ordinals follow the declared order: OFF is 0, ONE_TRACK is 1, ALL_TRACKS is 2.
 */
package com.mivorio.dev304875.app305142;

/**
 * What happens when a track ends: nothing, the same track again, or the list from the start.
 */
public enum RepeatMode {
    OFF,
    ONE_TRACK,
    ALL_TRACKS
}
