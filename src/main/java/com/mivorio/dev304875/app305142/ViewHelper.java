/*
 * Static helper. Inflating replaces the stub in its parent, so a second call with the same id
 * finds no ViewStub and returns null instead of inflating twice.
 */
package com.mivorio.dev304875.app305142;

import android.view.View;
import android.view.ViewStub;

final class ViewHelper {

    private ViewHelper() {
    }

    /**
     * Inflates the ViewStub with the given id inside view.
     *
     * @return the inflated view, or null when view holds no ViewStub of that id
     */
    static View inflateStub(View view, int stubId) {
        View stub = view.findViewById(stubId);
        if (stub instanceof ViewStub) {
            return ((ViewStub) stub).inflate();
        }
        return null;
    }
}
