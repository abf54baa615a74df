/*
 * Callback for moving an unfilled ad slot on to the next fallback network.
 */
package com.mivorio.dev304875.app305142;

import android.view.View;

/**
 * Told by a network that could not fill its slot, so the next fallback network can be tried.
 */
public interface AdFallbackListener {

    void loadNextFallbackNetwork(View view);

    void resetFallbackIndex();
}
