/*
 * AudioService passes MANUAL for its next action and TRACK_ENDED on completion.
 */
package com.mivorio.dev304875.app305142;

/**
 * Why a playlist moves to its next track: a user's request, or the end of the current track,
 * which follows the repeat mode.
 */
public enum AdvanceReason {
    MANUAL,
    TRACK_ENDED
}
