/*
 * Pairs a resolved activity with a weight for sorting. compareTo swaps the operands of
 * Float.compare, so a record weighing 3.0 sorts before one weighing 1.5.
 */
package com.mivorio.dev304875.app305142;

import android.content.pm.ResolveInfo;

/**
 * One activity of an ActivityChooserModel with its history score; sorts highest weight first.
 */
final class ActivityRecord implements Comparable {

    final ActivityChooserModel owner;
    final ResolveInfo resolveInfo;
    float weight;

    ActivityRecord(ActivityChooserModel owner, ResolveInfo resolveInfo) {
        this.owner = owner;
        this.resolveInfo = resolveInfo;
    }

    @Override
    public int compareTo(Object another) {
        return Float.compare(((ActivityRecord) another).weight, weight);
    }
}
