/*
 * Shows the RSS feed named by the Rss45910_rss_feed_url string in a pull-to-refresh list and
 * answers the RSSActivityBase hooks with its list view, row layout, entry flags and detail
 * activity. onCreate inflates rss_list_rss45910, attaches a RefreshListener45910 and the item
 * click handlers, then calls super.onCreate. Taps and long taps become entry indexes through
 * itemOffset. Scroll state is saved in the instance bundle and restored once in onResume.
 */
package com.mivorio.dev304875.app305142;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;

/**
 * This Activity is a RSS client based on PullToRefresh.
 */

public class Rss45910 extends RSSActivityBase implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private PullToRefreshListView pullRefreshListView;
	private boolean textEntries = true;
	private boolean mediaEntries = false;
	RssViewMode viewMode = RssViewMode.SHOW_RSS_CONTENT;
	private Parcelable savedListState = null;
	/**
	 * Added to each tapped position; onCreate lowers it from 0 to -1.
	 */
	private int itemOffset = 0;
	private int layoutStyle = 0; // 0 = RSS_DEFAULT, 1 = CARDS

	@Override
	protected final RssViewMode getViewMode() {
		return viewMode;
	}

	@Override
	protected final void setAdapter(RssListAdapter adapter){
		if (pullRefreshListView != null) {
			ListView listView = pullRefreshListView.getRefreshableView();
			if (listView != null) {
				listView.setAdapter(adapter);
			}
		}
	}

	@Override
	protected final String getFeedUrl() {
		return getString(R.string.Rss45910_rss_feed_url);
	}

	@Override
	protected final boolean isTextEntries() {
		return textEntries;
	}

	@Override
	protected final boolean isMediaEntries() {
		return mediaEntries;
	}

	@Override
	protected final int getRowLayout() {
		// textEntries is true, so a media row layout is always chosen here; layoutStyle 1 would
		// pick the card variant.
		if (textEntries || mediaEntries) {
			return layoutStyle == 1 ? R.layout.rss_media_entry_row_card : R.layout.rss_media_entry_row;
		}
		else {
			return layoutStyle == 1 ? R.layout.rss_entry_row_card : R.layout.rss_entry_row;
		}
	}

	@Override
	protected final ListView getListView() {
		ListView listView = null;
		// Null until onCreate has found the pull-to-refresh view.
		if (pullRefreshListView != null) listView = pullRefreshListView.getRefreshableView();
		return listView;
	}

	@Override
	protected final String getFeedSource() {
		return "RSS";
	}

	@Override
	protected final void onRefreshDone() {
		if (pullRefreshListView != null) pullRefreshListView.c();
	}

	@Override
	protected final void onRefreshStarted() {
		if (pullRefreshListView != null) pullRefreshListView.d();
	}

	@Override
	protected final Class getDetailActivity() {
		return RSSClassicContentActivity.class;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.rss_list_rss45910);

		// Must be found before the listener and handlers below are attached, or the list stays
		// unwired.
		pullRefreshListView =  (PullToRefreshListView) findViewById(R.id.pull_refresh_list);

		itemOffset--; // list positions are shifted by one
		if (pullRefreshListView != null) {
			// Set a listener to be invoked when the list should be refreshed.
			pullRefreshListView.setOnRefreshListener(new RefreshListener45910(this));
			ListView listView = pullRefreshListView.getRefreshableView();
			if (listView != null) {
				// Style 0 draws a divider 2 pixels high in list_divider_color; style 1 removes
				// dividers entirely.
				if (layoutStyle == 0) {
					listView.setDivider(new ColorDrawable(getResources().getColor(R.color.list_divider_color)));
					listView.setDividerHeight(2);
				}
				else if (layoutStyle == 1) {
					listView.setDivider(null);
					listView.setDividerHeight(0);
				}
				listView.setOnItemLongClickListener(this);
				listView.setOnItemClickListener(this);
			}
		}

		// Called last, so getListView and setAdapter already return the list if the base class
		// uses them during its own onCreate.
		super.onCreate(savedInstanceState);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getSupportMenuInflater().inflate(R.menu.rss_list_options_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// With itemOffset at -1, a tap on list position 1 opens entry 0.
		showEntry(position+itemOffset);
	}

	@Override
	public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
		showEntryOptions(position+itemOffset);
		return true; // consume event!
	}


	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Runs before onResume, which applies the state kept here; it is null when the bundle has
		// no listState.
		savedListState = savedInstanceState.getParcelable("listState");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		// Applied once and then cleared, so later resumes do not jump back to the old scroll
		// position.
		if (savedListState != null) {
			if (pullRefreshListView != null) pullRefreshListView.getRefreshableView().onRestoreInstanceState(savedListState);
			savedListState = null;
		}
		super.onResume();
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Save currently selected item and scroll position
		if (pullRefreshListView != null) {
			savedListState = pullRefreshListView.getRefreshableView().onSaveInstanceState();
		}
		// Stored even when null; a null state restores as null and onResume skips it.
		savedInstanceState.putParcelable("listState", savedListState);
	}

}
