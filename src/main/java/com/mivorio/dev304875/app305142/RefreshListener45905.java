/*
 * Passes each pull-to-refresh gesture straight to reload() of the Rss45905 activity it holds.
 */
package com.mivorio.dev304875.app305142;

final class RefreshListener45905 implements PullToRefreshListView.OnRefreshListener {

	RefreshListener45905(Rss45905 activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		activity.reload();
	}

	private final Rss45905 activity;
}
