/*
 * An inline banner that never appears: each override does no work and returns null, false or 0, so
 * any caller asking to build, inflate or show it gets a refusal every time.
 */
package com.mivorio.dev304875.app305142;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** Inline ad implementation that does nothing.
 */
public final class NoOpInlineAd extends SlidingBanner {
    @Override
    public final View createView(final LayoutInflater inflater) {
        // no implementation
        return null;
    }

    @Override
    protected final boolean canShow() {
        return false;
    }

    /**
     * Both show methods return false without touching the activity, group or slide direction.
     */
    @Override
    public final boolean showInStub(final Activity activity) {
        // no implementation
        return false;
    }

    @Override
    public final boolean showInGroup(final Activity activity,
                                     final ViewGroup group, final SlideDirection direction) {
        // no implementation
        return false;
    }

    @Override
    protected final boolean onViewInflated(View vw) {
        return false;
    }

    /**
     * The layout and stub IDs are both 0, since nothing is ever inflated here.
     */
    @Override
    protected final int getLayoutId() {
        return 0;
    }

    @Override
    protected final int getStubId() {
        return 0;
    }

}
