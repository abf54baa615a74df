/*
 * Two values, UP and DOWN, with ordinals 0 and 1.
 */
package com.mivorio.dev304875.app305142;

/**
 * Direction in which a banner added to a group slides out.
 */
public enum SlideDirection {
    UP,
    DOWN
}
