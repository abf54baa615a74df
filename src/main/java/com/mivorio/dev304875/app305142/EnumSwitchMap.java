package com.mivorio.dev304875.app305142;

/**
 * Maps enum ordinals to fixed case numbers, so switch statements do not depend on declaration
 * order. Each array is sized to its enum, and unlisted constants stay 0.
 */
final class EnumSwitchMap {
    static final int[] $SwitchMap$com$mivorio$dev304875$app305142$hj = new int[PlaylistStatus.values().length];
    static final int[] $SwitchMap$com$mivorio$dev304875$app305142$ch;
    static final int[] $SwitchMap$com$mivorio$dev304875$app305142$he;

    static {
        // Each slot is filled in its own try block. If a constant is missing, NoSuchFieldError is
        // thrown, that slot stays 0, and the remaining slots still fill.
        try {
            $SwitchMap$com$mivorio$dev304875$app305142$hj[PlaylistStatus.ERROR_SAVING.ordinal()] = 1;
        } catch (NoSuchFieldError nosuchfielderror) {
        }
        try {
            $SwitchMap$com$mivorio$dev304875$app305142$hj[PlaylistStatus.ERROR_LOADING.ordinal()] = 2;
        } catch (NoSuchFieldError nosuchfielderror1) {
        }
        try {
            $SwitchMap$com$mivorio$dev304875$app305142$hj[PlaylistStatus.ERROR_EXPANDING.ordinal()] = 3;
        } catch (NoSuchFieldError nosuchfielderror2) {
        }
        // Example: if Playing had ordinal 1, the entry at index 1 would hold case number 3
        // whatever the enum order is.
        $SwitchMap$com$mivorio$dev304875$app305142$ch = new int[PlaybackState.values().length];
        try {
            $SwitchMap$com$mivorio$dev304875$app305142$ch[PlaybackState.Preparing.ordinal()] = 1;
        } catch (NoSuchFieldError nosuchfielderror3) {
        }
        try {
            $SwitchMap$com$mivorio$dev304875$app305142$ch[PlaybackState.Stopped.ordinal()] = 2;
        } catch (NoSuchFieldError nosuchfielderror4) {
        }
        try {
            $SwitchMap$com$mivorio$dev304875$app305142$ch[PlaybackState.Playing.ordinal()] = 3;
        } catch (NoSuchFieldError nosuchfielderror5) {
        }
        try {
            $SwitchMap$com$mivorio$dev304875$app305142$ch[PlaybackState.Paused.ordinal()] = 4;
        } catch (NoSuchFieldError nosuchfielderror6) {
        }
        $SwitchMap$com$mivorio$dev304875$app305142$he = new int[RepeatMode.values().length];
        try {
            $SwitchMap$com$mivorio$dev304875$app305142$he[RepeatMode.OFF.ordinal()] = 1;
        } catch (NoSuchFieldError nosuchfielderror7) {
        }
        try {
            $SwitchMap$com$mivorio$dev304875$app305142$he[RepeatMode.ONE_TRACK.ordinal()] = 2;
        } catch (NoSuchFieldError nosuchfielderror8) {
        }
        try {
            $SwitchMap$com$mivorio$dev304875$app305142$he[RepeatMode.ALL_TRACKS.ordinal()] = 3;
        } catch (NoSuchFieldError nosuchfielderror9) {
        }
    }
}
