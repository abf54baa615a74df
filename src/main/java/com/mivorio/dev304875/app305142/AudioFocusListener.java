/*
 * Callbacks that receive ducking changes and regained focus from AudioFocusHelper.
 */
package com.mivorio.dev304875.app305142;

public interface AudioFocusListener {
    void setDucking(boolean canDuck);

    void onFocusGained();
}
