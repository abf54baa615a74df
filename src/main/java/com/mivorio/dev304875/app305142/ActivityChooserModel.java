package com.mivorio.dev304875.app305142;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.DataSetObservable;
import android.os.Handler;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * Data model for choosing a component to handle a given {@link Intent},
 * keeping a history of previous choices.
 */
class ActivityChooserModel extends DataSetObservable {
	/**
	 * The application context with which this model was created.
	 */
	final Context context;
	/**
	 * The historical choice records.
	 */
	final List historyRecords;

	/** Lock to ensure objects are accessed in a thread-safe manner. */
	final Object lock = new Object();

	/**
	 * Holder of the activities.
	 */
	private final List activities = new ArrayList();
	/**
	 * Intent for which to choose a activity.
	 */
	private Intent intent;
	/**
	 * Listener for choosing an activity.
	 */
	private ChooserListener chooserListener;
	/**
	 * Maximal history size.
	 */
	private int historySize;

	/**
	 * Consulted by chooseActivity(). When null, every choice is recorded.
	 */
	private ChooserPolicy policy;

	/** Models by history file name. */
	private static final Map dataModelRegistry = new HashMap();

	/** True once reading of the historical data has been requested. */
	private boolean hasHistoricalData = false;

	/** Executor for running the history tasks. */
	private static final Executor executor = Executors.newSingleThreadExecutor();

	/** True if the historical data may be read. */
	private boolean needsRead = true;

	/** True if new information needs flushing to the history file. */
	boolean needsPersist = true;

	/** Handler bound to the creating thread. */
	final Handler handler = new Handler();

	static final String TAG = ActivityChooserModel.class.getSimpleName();
	/**
	 * Guards dataModelRegistry and the creation of models.
	 */
	private static final Object INSTANCE_LOCK = new Object();

	/** Name of the history file. */
	final String historyFileName;

	/**
	 * Creates a new instance.
	 *
	 * @param context Context whose application context is kept.
	 * @param dataSource The file name of the choice history.
	 */
	private ActivityChooserModel(final Context context, final String dataSource) {
		// At most 50 history records are kept; pruneHistory() drops the oldest beyond this.
		chooserListener = new AppRankSorter(this);
		historySize = 50;
		historyRecords = new ArrayList();

		// The application context is kept because models live in a static registry and must not
		// hold an activity.
		this.context = context.getApplicationContext();

		// append .xml unless the name is empty or already ends with it
		if (TextUtils.isEmpty(dataSource)
				|| dataSource.endsWith(".xml")) {
			// Example: "history" becomes "history.xml", while "a.xml" is unchanged. An empty name
			// stays empty, and then no load or persist task is ever queued.
			this.historyFileName = dataSource;
		} else {
			this.historyFileName = dataSource + ".xml";
		}
	}

	/**
	 * Gets the data model backed by the given history file. Only one model
	 * exists per file name; it is created if not present yet. Reading of the
	 * historical data is started if needed.
	 *
	 * @param context Context used to create the model.
	 * @param historyFileName name of the history file.
	 * @return The data model.
	 */
	@SuppressWarnings("unchecked")
	public static ActivityChooserModel getInstance(final Context context,
			final String historyFileName) {
		synchronized (INSTANCE_LOCK) {
			// The registry is keyed by the name as passed, before ".xml" is added. So "h" and
			// "h.xml" give two models that share one file.
			ActivityChooserModel dataModel = (ActivityChooserModel) dataModelRegistry.get(historyFileName);
			if (dataModel == null) {
				dataModel = new ActivityChooserModel(context, historyFileName);
				dataModelRegistry.put(historyFileName, dataModel);
			}
			synchronized (dataModel.lock) {
				// Loading is queued at most once until a persist sets needsRead again.
				// hasHistoricalData is set even without a file name, so addHistoricalRecord() does
				// not throw.
				if (dataModel.needsRead && dataModel.needsPersist) {
					dataModel.needsRead = false;
					dataModel.hasHistoricalData = true;
					if (!TextUtils.isEmpty(dataModel.historyFileName)) {
						// The executor has a single thread, so load and persist tasks run in the
						// order they were queued.
						executor.execute(new LoadTask(dataModel));
					}
				}
			}
			return dataModel;
		}

	}

	/**
	 * Adds a historical record.
	 *
	 * @param historicalRecord The record to add.
	 * @return True if the record was added.
	 */
	private boolean addHistoricalRecord(final ActivityTimeWeight historicalRecord) {
		synchronized (lock) {
			final boolean added = historyRecords.add(historicalRecord);
			if (added) {
				needsPersist = true;
				// Pruning first keeps the list at or below historySize when the persist task is
				// queued.
				pruneHistory();
				synchronized (lock) {
					if (!hasHistoricalData) {
						throw new IllegalStateException(
						"No preceding call to #readHistoricalData");
					}
					// needsPersist was just set, so every added record queues a persist. Setting
					// needsRead allows getInstance() to queue a new load.
					if (needsPersist) {
						needsPersist = false;
						needsRead = true;
						if (!TextUtils.isEmpty(historyFileName)) {
							executor.execute(new PersistTask(this));
						}
					}
				}
				notifyChooserListener();
			}
			return added;
		}
	}

	/**
	 * Notify the listener that there was a choice of the activity.
	 */
	final void notifyChooserListener() {
		synchronized (lock) {
			// Without activities, neither the listener nor the observers are notified.
			if (chooserListener != null && !activities.isEmpty()) {
				chooserListener.sortByScore(activities,
						Collections.unmodifiableList(historyRecords));
				notifyChanged();
			}
		}
	}

	/**
	 * Prunes older entries in the historical data.
	 */
	final void pruneHistory() {
		// Callers hold lock. The oldest records sit at the front: with 53 records and a size of
		// 50, three removals at index 0 leave the newest 50.
		final List historicalRecords = historyRecords;
		final int pruneCount = historicalRecords.size() - historySize;
		if (pruneCount > 0) {
			needsPersist = true;
			for (int i = 0; i < pruneCount; i++) {
				historicalRecords.remove(0);
			}
		}
	}

	/**
	 * Marks the historical data of the given model as changed.
	 *
	 * @return Always true.
	 */
	static boolean markHistoryChanged(final ActivityChooserModel model) {
		model.needsPersist = true;
		return true;
	}

	/**
	 * Gets the number of activities in the chooser model.
	 *
	 * @return The activity count.
	 */
	public final int getActivityCount() {
		synchronized (lock) {
			return activities.size();
		}
	}

	/**
	 * Gets the index of an activity in the model.
	 *
	 * @param resolveInfo The activity.
	 * @return The index, or -1 if not found.
	 */
	public final int getActivityIndex(final ResolveInfo resolveInfo) {
		final List records = activities;
		final int activityCount = records.size();
		for (int i = 0; i < activityCount; i++) {
			final ActivityRecord activity = (ActivityRecord) records.get(i);
			// Matches by identity, so an equal but separate ResolveInfo is not found.
			if (activity.resolveInfo == resolveInfo) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns the activity at the given index.
	 *
	 * @return The activity.
	 */
	public final ResolveInfo getActivity(final int index) {
		synchronized (lock) {
			return ((ActivityRecord) activities.get(index)).resolveInfo;
		}
	}

	/**
	 * Sets the intent for which a activity should be chosen.
	 *
	 * @param intent The intent.
	 */
	public final void setIntent(final Intent intent) {
		synchronized (lock) {
			// The same instance causes no new query. A different instance is queried again even if
			// it is equal.
			if (this.intent == intent) {
				return;
			}
			this.intent = intent;
			activities.clear();
			if (this.intent != null) {
				final PackageManager pm = context.getPackageManager();
				final List resolveInfos = pm.
						queryIntentActivities(this.intent, 0);
				final int resolveInfoCount = resolveInfos.size();
				for (int i = 0; i < resolveInfoCount; i++) {
					final ResolveInfo resolveInfo = (ResolveInfo) resolveInfos.get(i);
					activities.add(new ActivityRecord(this, resolveInfo));
				}
				// When the query finds nothing, observers are not notified.
				notifyChooserListener();
			} else {
				notifyChanged();
			}
		}
	}

	/**
	 * Sets the policy consulted before an activity is chosen.
	 *
	 * @param policy The policy.
	 */
	public final void setPolicy(final ChooserPolicy policy) {
		this.policy = policy;
	}

	/**
	 * Chooses a activity to handle the {@link Intent}
	 * at the given index and records the choice in the history.
	 *
	 * @return activity selected for the intent, or null if the policy
	 *         handled the choice
	 */
	public final Intent chooseActivity(int index) {
		// The index must be valid for activities, or get() throws.
		final ActivityRecord chosenActivity = (ActivityRecord) activities.get(index);
		final ComponentName chosenName = new ComponentName(chosenActivity.resolveInfo.activityInfo.packageName,
				chosenActivity.resolveInfo.activityInfo.name);

		// A copy is made so the stored intent keeps no component.
		final Intent choiceIntent = new Intent(intent);
		choiceIntent.setComponent(chosenName);

		final Intent original = policy != null ? new Intent(choiceIntent) : null;
		// With no policy, or one that does not handle the choice, the choice is recorded with
		// weight 1 and returned. Otherwise null is returned and nothing is recorded.
		if (original == null || !policy.isChoiceHandled()) {
			final ActivityTimeWeight historicalRecord = new ActivityTimeWeight(
					chosenName, System.currentTimeMillis(), 1);
			addHistoricalRecord(historicalRecord);
			return choiceIntent;
		}
		return null;
	}

	/**
	 * Returns the default activity for the data model, which is the first
	 * activity of the model.
	 * <p>
	 *   Calling this method is equivalent to calling
	 *   <code>getActivity(0)</code>, except that null is returned
	 *   if there are no activities.
	 * </p>
	 *
	 * @return The default activity.
	 *
	 */
	public final ResolveInfo getDefaultActivity() {
		synchronized (lock) {
			if (!activities.isEmpty()) {
				return ((ActivityRecord) activities.get(0)).resolveInfo;
			}
		}
		return null;
	}

	/**
	 * Records a choice of the activity at the given index, weighted to
	 * exceed the weight of the current first activity.
	 *
	 * @param index The index of the activity to set as default.
	 */
	public final void setDefaultActivity(final int index) {
		// record positive influence
		final ActivityRecord newDefaultActivity = (ActivityRecord) activities.get(index);
		final ActivityRecord oldDefaultActivity = (ActivityRecord) activities.get(0);
		// Example: a first activity of weight 10 and a chosen activity of weight 3 give a record
		// weight of 10 - 3 + 5 = 12.
		final float weight = oldDefaultActivity != null
				? oldDefaultActivity.weight - newDefaultActivity.weight + 5f
						: 1;
		final ComponentName defaultName =
				new ComponentName(newDefaultActivity.resolveInfo.activityInfo.packageName,
						newDefaultActivity.resolveInfo.activityInfo.name);
		final ActivityTimeWeight historicalRecord =
				new ActivityTimeWeight(defaultName, System.currentTimeMillis(), weight);
		addHistoricalRecord(historicalRecord);
	}
}
