/*
 * Pairs each MediaPlayer command with a tracked flag and the set of PlayerState values in which it
 * may be issued. isAllowedIn is a plain membership test on that set. For example, SEEK_TO asked in
 * IDLE returns false, because its set holds only PREPARED, STARTED, PAUSED and PLAYBACK_COMPLETED.
 */
package com.mivorio.dev304875.app305142;

import java.util.EnumSet;

/**
 * A command given to the MediaPlayer, with the player states in which MediaPlayer accepts it.
 * Once the player is releasing or released no command that touches it is allowed.
 */
public enum PlayerCommand {
    /**
     * NONE is untracked and is accepted in every state, RELEASING and RELEASED included.
     */
    NONE(false, EnumSet.allOf(PlayerState.class)),
    SET_VOLUME(true, EnumSet.of(PlayerState.IDLE, PlayerState.INITIALIZED, PlayerState.STOPPED, PlayerState.PREPARED,
            PlayerState.STARTED, PlayerState.PAUSED, PlayerState.PLAYBACK_COMPLETED)),
    SEEK_TO(true, EnumSet.of(PlayerState.PREPARED, PlayerState.STARTED, PlayerState.PAUSED, PlayerState.PLAYBACK_COMPLETED)),
    /**
     * A data source is accepted only in IDLE.
     */
    SET_DATA_SOURCE(true, EnumSet.of(PlayerState.IDLE)),
    SET_LOOPING(true, EnumSet.of(PlayerState.IDLE, PlayerState.INITIALIZED, PlayerState.STOPPED, PlayerState.PREPARED,
            PlayerState.STARTED, PlayerState.PAUSED, PlayerState.PLAYBACK_COMPLETED)),
    IS_PLAYING(false, EnumSet.of(PlayerState.IDLE, PlayerState.INITIALIZED, PlayerState.STOPPED, PlayerState.PREPARED,
            PlayerState.STARTED, PlayerState.PAUSED, PlayerState.PLAYBACK_COMPLETED)),
    PAUSE(true, EnumSet.of(PlayerState.STARTED, PlayerState.PAUSED, PlayerState.PLAYBACK_COMPLETED)),
    /**
     * RESET and RELEASE accept every state except the two release states, so each is refused once
     * release has begun.
     */
    RESET(true, EnumSet.complementOf(EnumSet.of(PlayerState.RELEASING, PlayerState.RELEASED))),
    RELEASE(true, EnumSet.complementOf(EnumSet.of(PlayerState.RELEASING, PlayerState.RELEASED))),
    GET_CURRENT_POSITION(false, EnumSet.of(PlayerState.IDLE, PlayerState.INITIALIZED, PlayerState.STOPPED,
            PlayerState.PREPARED, PlayerState.STARTED, PlayerState.PAUSED, PlayerState.PLAYBACK_COMPLETED));

    private final boolean tracked;
    /**
     * Each set is built once per constant and is only read through contains.
     */
    private final EnumSet<PlayerState> allowedStates;

    PlayerCommand(boolean tracked, EnumSet<PlayerState> allowedStates) {
        this.tracked = tracked;
        this.allowedStates = allowedStates;
    }

    /** Whether the controller keeps the command as its pending one; queries are not kept. */
    public final boolean isTracked() {
        return this.tracked;
    }

    public final boolean isAllowedIn(PlayerState state) {
        return this.allowedStates.contains(state);
    }
}
