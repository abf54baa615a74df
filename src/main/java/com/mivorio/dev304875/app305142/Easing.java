/*
 * Cubic ease-out from 0 to changeInValue; at half the duration t is -0.5 and t cubed plus 1 is
 * 0.875, giving 0.875 of the change.
 */
package com.mivorio.dev304875.app305142;

public final class Easing {
    public static float easeOutCubic(float currentTime, float changeInValue, float duration) {
        float tempCurrentTime = 0.0F + (currentTime / duration - 1.0F);
        return (tempCurrentTime * (tempCurrentTime * tempCurrentTime) + 1.0F) * changeInValue + 0.0F;
    }
}
