/*
 * Each pull-to-refresh gesture goes directly to reload() on the held Rss45910 activity.
 */
package com.mivorio.dev304875.app305142;

final class RefreshListener45910 implements PullToRefreshListView.OnRefreshListener {

	RefreshListener45910(Rss45910 activity) {
		this.activity = activity;
	}

	@Override
	public void onRefresh() {
		activity.reload();
	}

	private final Rss45910 activity;
}
