/*
 * Shows a feed as a list. onCreate puts an RssListAdapter over the entries list and then either
 * restores the entries saved in the bundle or calls reload. reload runs load on a new thread. Back
 * on the UI thread it swaps the result into entries, between the subclass's onRefreshStarted and
 * onRefreshDone hooks. load builds its parse rules from Rss20ItemRules, fetches the URL over
 * HttpURLConnection and collects one FeedEntry per item. showEntry and showEntryOptions act on a
 * row by index, opening the detail activity or a share/open-link dialog.
 */
package com.mivorio.dev304875.app305142;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Xml;
import android.widget.ListView;

import com.a.a.a.b;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * A feed screen: loads getFeedUrl() off the main thread, one FeedEntry per item, into the list the
 * subclass gives. Subclasses set their content view before calling onCreate. A failed load ends
 * the refresh and keeps the entries already shown.
 */
public abstract class RSSActivityBase extends SherlockActivity {

	/**
	 * Raw list backing the adapter. It is changed only on the UI thread, and onSaveInstanceState
	 * writes it whole into the bundle.
	 */
	private final ArrayList entries = new ArrayList();
	private RssListAdapter adapter;
	/**
	 * Set by reload and cleared on the UI thread when a load finishes, so at most one background
	 * load runs at a time.
	 */
	private boolean loading = false;

	protected abstract RssViewMode getViewMode();

	protected abstract void setAdapter(RssListAdapter adapter);

	protected abstract String getFeedUrl();

	protected abstract boolean isTextEntries();

	protected abstract boolean isMediaEntries();

	protected abstract int getRowLayout();

	protected abstract ListView getListView();

	protected abstract String getFeedSource();

	protected abstract void onRefreshDone();

	protected abstract void onRefreshStarted();

	protected abstract Class getDetailActivity();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The adapter wraps this same list object, so clearing and refilling entries followed by
		// notifyDataSetChanged updates the rows.
		adapter = new RssListAdapter(this, getRowLayout(), entries);
		setAdapter(adapter);
		// Entries kept over a recreation are shown at once, so the list state restored in
		// onResume finds its rows; only a fresh screen loads the feed.
		ArrayList saved = savedInstanceState == null ? null : (ArrayList) savedInstanceState.getSerializable("entries");
		if (saved != null && !saved.isEmpty()) {
			entries.addAll(saved);
			adapter.notifyDataSetChanged();
		} else {
			reload();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saved under "entries", which onCreate reads back.
		outState.putSerializable("entries", entries);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.refresh) {
			reload();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Loads the feed again; ignored while a load is running.
	 */
	void reload() {
		// A refresh tap during a running load is dropped without calling onRefreshStarted again.
		if (loading) return;
		loading = true;
		onRefreshStarted();
		// The subclass getters are read here on the UI thread, before the thread starts, so
		// subclass code never runs on the background thread.
		final String feedUrl = getFeedUrl();
		final boolean mediaEntries = isMediaEntries();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ArrayList loaded = load(feedUrl, mediaEntries);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Cleared before onRefreshDone, so that hook may call reload again.
						loading = false;
						// A null result (fetch or parse failed) leaves the old entries in place.
						// An empty list clears them, e.g. a feed with zero items empties the
						// screen.
						if (loaded != null) {
							entries.clear();
							entries.addAll(loaded);
							adapter.notifyDataSetChanged();
						}
						onRefreshDone();
					}
				});
			}
		}).start();
	}

	/**
	 * Fetches and parses the feed; null when either fails.
	 */
	private static ArrayList load(String feedUrl, boolean mediaEntries) {
		// The parse rules are one text rule per field path, plus the item, media and feed rules
		// that Rss20ItemRules adds.
		Rss20ItemRules itemRules = new Rss20ItemRules(mediaEntries);
		ArrayList rules = new ArrayList();
		Map fieldPaths = itemRules.getFieldPaths();
		for (Iterator it = fieldPaths.entrySet().iterator(); it.hasNext();) {
			Map.Entry field = (Map.Entry) it.next();
			// The "ITEM" entry is the path of the repeating item element; it is used as the
			// walker's first argument rather than as a text field.
			if (!"ITEM".equals(field.getKey())) {
				FeedRuleHelper.addTextRule(rules, (String) field.getKey(), (String) field.getValue());
			}
		}
		itemRules.addRules(rules);
		itemRules.addMediaRules(rules, true, true);
		itemRules.addFeedRules(rules);

		final ArrayList loaded = new ArrayList();
		// The walker's two overrides create a fresh FeedEntry on a() and append whatever a(Object)
		// receives to loaded, the list this method returns.
		b walker = new b((String) fieldPaths.get("ITEM"), rules) {
			@Override
			public Object a() {
				return new FeedEntry();
			}

			@Override
			public void a(Object item) {
				loaded.add(item);
			}
		};
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(feedUrl).openConnection();
			// Connect and read timeouts are 15 s each and the read limit applies to each read, so
			// a slow feed can take longer than 15 s in total.
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			InputStream in = connection.getInputStream();
			try {
				XmlPullParser parser = Xml.newPullParser();
				// With namespace processing on, prefixed elements are reported by local name plus
				// namespace URI instead of as "prefix:name".
				parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
				// A null encoding lets the parser take the charset from the XML declaration or its
				// default.
				parser.setInput(in, null);
				walker.a(parser, new FeedEntry());
			} finally {
				in.close();
			}
			// Reached only when both the fetch and the parse finished without a caught exception.
			return loaded;
		} catch (IOException e) {
			return null;
		} catch (XmlPullParserException e) {
			return null;
		} finally {
			// Runs on success and on both failure paths, so the connection is released either way.
			if (connection != null) connection.disconnect();
		}
	}

	protected void showEntry(int index) {
		// Out-of-range indexes, such as a click on a row that a reload removed, are ignored.
		if (index < 0 || index >= entries.size()) return;
		FeedEntry entry = (FeedEntry) entries.get(index);
		// In any other view mode a tap does nothing here.
		if (getViewMode() == RssViewMode.SHOW_RSS_CONTENT) {
			Intent intent = new Intent(this, getDetailActivity());
			intent.putExtra(RSSClassicContentActivity.EXTRA_TITLE, entry.title);
			intent.putExtra(RSSClassicContentActivity.EXTRA_DATE, entry.pubdate);
			// Full content is sent when entry.encoded is non-empty; otherwise the description is
			// sent.
			intent.putExtra(RSSClassicContentActivity.EXTRA_CONTENT, entry.encoded.length() > 0 ? entry.encoded : entry.description);
			intent.putExtra(RSSClassicContentActivity.EXTRA_LINK, entry.link);
			startActivity(intent);
		}
	}

	protected void showEntryOptions(int index) {
		if (index < 0 || index >= entries.size()) return;
		final FeedEntry entry = (FeedEntry) entries.get(index);
		CharSequence[] options = { getString(R.string.rss_share), getString(R.string.rss_open_link) };
		new AlertDialog.Builder(this)
				.setTitle(entry.title)
				.setItems(options, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Option 0 shares the title and link. Any other choice opens the link, and
						// it does nothing when the link is empty.
						if (which == 0) {
							Intent share = new Intent(Intent.ACTION_SEND);
							share.setType("text/plain");
							share.putExtra(Intent.EXTRA_SUBJECT, entry.title);
							share.putExtra(Intent.EXTRA_TEXT, entry.link);
							startActivity(Intent.createChooser(share, getString(R.string.rss_share)));
						} else if (entry.link.length() > 0) {
							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(entry.link)));
						}
					}
				})
				.show();
	}
}
