package com.mivorio.dev304875.app305142;

import android.app.Activity;

/** Represents a no-op bottom sheet, meaning there is no sheet to show.
 */
public final class NoOpSheet extends DialogProvider {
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
