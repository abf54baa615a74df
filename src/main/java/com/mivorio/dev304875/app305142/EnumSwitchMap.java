/*
 * Tables that map enum ordinals to fixed case numbers starting at 1, for switch statements over
 * PlaylistStatus, PlaybackState and RepeatMode. Each array is sized to its enum's value count, and
 * unlisted constants map to 0. Each entry is wrapped in a NoSuchFieldError catch, so a constant
 * missing at run time leaves its slot 0 instead of failing class setup.
 */
package com.mivorio.dev304875.app305142;

final class EnumSwitchMap {
    /**
     * Example: playbackStateMap[PlaybackState.Paused.ordinal()] is 4 whatever Paused's ordinal is,
     * so reordering the enum does not change the case numbers.
     */
    static final int[] playlistStatusMap = new int[PlaylistStatus.values().length];
    static final int[] playbackStateMap;
    static final int[] repeatModeMap;

    static {
        try {
            playlistStatusMap[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            playlistStatusMap[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            playlistStatusMap[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        // The array is sized from values() at class setup, so a constant added later gets a 0 slot
        // rather than an out-of-range index.
        playbackStateMap = new int[PlaybackState.values().length];
        try {
            playbackStateMap[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            playbackStateMap[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            playbackStateMap[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            playbackStateMap[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError ignored) {
        }
        repeatModeMap = new int[RepeatMode.values().length];
        try {
            repeatModeMap[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            repeatModeMap[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError ignored) {
        }
        try {
            repeatModeMap[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError ignored) {
        }
    }
}
