/*
 * Ranks activities by how often and how recently their package shows up in a usage history.
 * sortByScore first zeroes every activity's weight and indexes it by package name in a map that is
 * reused between calls. It then walks the history from the last record to the first, adding each
 * matching record's weight scaled by a decay factor. Finally it sorts the list in place, after all
 * weights are set.
 */
package com.mivorio.dev304875.app305142;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class AppRankSorter implements ChooserListener {

    final ActivityChooserModel owner;

    AppRankSorter(ActivityChooserModel activityChooserModel) {
		this.owner = activityChooserModel;
		// Kept as a field and cleared on each call, so it holds no entries from an earlier sort
		// once indexing starts.
		this.scoresByPackage = new HashMap();
	}

    @Override
    public final void sortByScore(List activities, List records) {
    	Map scoresByPackage;
    	scoresByPackage = this.scoresByPackage;
    	scoresByPackage.clear();
        final int activityCount = activities.size();
        // reset the score of each activity and index it by package
        for (int i = 0; i < activityCount; i++) {
            ActivityRecord activity = (ActivityRecord)activities.get(i);
            activity.weight = 0.0f;
            // Two activities with the same package name share one map key, so the later one wins
            // and the earlier keeps weight 0.
            scoresByPackage.put(activity.resolveInfo.activityInfo.packageName, activity);
        }
        // compute package popularity giving less weight to older uses
        float nextRecordWeight = 1.0f;
        int historySize = records.size();
        int lastShareIndex = historySize - 1;
        // The last record counts fully and each older match counts less: with weights 1, 1, 1 the
        // last match adds 1.0, the next 0.95, the next 0.9025.
        for (int i = lastShareIndex; i >= 0; i--) {
            ActivityTimeWeight historicalRecord = (ActivityTimeWeight)records.get(i);
            ActivityRecord activity = (ActivityRecord) scoresByPackage.get(
                    historicalRecord.activity.getPackageName());
            if (activity != null) {
            	activity.weight += historicalRecord.weight * nextRecordWeight;
            	// The decay only advances on a match, so records whose package has no activity do
            	// not push older matches down.
            	nextRecordWeight *= 0.95f;
            }
        }
        // sort by package rank
        Collections.sort(activities);
    }
	private final Map scoresByPackage;

}
