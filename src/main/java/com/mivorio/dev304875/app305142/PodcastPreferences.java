/*
 * Reads the playback mode from the app's default shared preferences and turns the stored name back
 * into a PlaybackMode constant.
 */
package com.mivorio.dev304875.app305142;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Stored playback preference; STREAM until something stores another mode.
 */
final class PodcastPreferences {

    static final String KEY_PLAYBACK_MODE = "playback_mode";

    private PodcastPreferences() {
    }

    static PlaybackMode getPlaybackMode(Context context) {
        String name = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(KEY_PLAYBACK_MODE, PlaybackMode.STREAM.name());
        // valueOf throws IllegalArgumentException when the stored string is not the name of a
        // PlaybackMode constant, so only name() values belong under this key.
        return PlaybackMode.valueOf(name);
    }
}
