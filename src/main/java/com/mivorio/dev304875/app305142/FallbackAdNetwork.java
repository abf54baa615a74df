/*
 * Adds to SlidingBanner the listener and initial visibility a fallback network needs; the
 * constructor sets neither.
 */
package com.mivorio.dev304875.app305142;

/**
 * Base of the fallback ad networks; AdFallbackManager sets both fields on the network it picks.
 */
public abstract class FallbackAdNetwork extends SlidingBanner {
    AdFallbackListener fallbackListener;
    boolean startVisible;

    public FallbackAdNetwork() {
    }
}
