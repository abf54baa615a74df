package com.mivorio.dev304875.app305142;

import android.app.Activity;

/** Represents a no-op dialog, meaning there is no dialog to show. */
public final class NoOpDialog extends DialogProvider {
        @Override
        protected final boolean show(final Activity activity) {
                // no implementation
                return false;
        }

        @Override
        protected final void hide() {
                // no implementation
        }

        @Override
        protected final boolean canShow() {
                // Never shows. show() returns false and hide() has nothing to hide.
                return false;
        }
}
