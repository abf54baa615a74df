/*
 * Contract for an ad surface that can check whether it may appear, then show or hide itself.
 */
package com.mivorio.dev304875.app305142;

import android.app.Activity;

/**
 * Base of the ad dialogs and sheets.
 */
public abstract class DialogProvider {

    protected abstract boolean show(Activity activity);

    protected abstract void hide();

    protected abstract boolean canShow();
}
