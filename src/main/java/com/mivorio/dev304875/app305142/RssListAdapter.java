/*
 * Adapter over a raw list of feed entries for a list view. A row is reused when a convertView is
 * given and inflated from rowLayout otherwise; then every field is rewritten, so nothing from a
 * recycled row survives. Every element must be a FeedEntry, because each row casts it, and item
 * ids are simply positions.
 */
package com.mivorio.dev304875.app305142;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Shows feed entries in rowLayout: title, date, description as plain text and the thumb image.
 */
final class RssListAdapter extends BaseAdapter {

	private final Context context;
	private final int rowLayout;
	private final List entries;

	RssListAdapter(Context context, int rowLayout, List entries) {
		this.context = context;
		this.rowLayout = rowLayout;
		this.entries = entries;
	}

	@Override
	public int getCount() {
		return entries.size();
	}

	@Override
	public Object getItem(int position) {
		return entries.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			// attachToRoot is false so that the list view attaches the row itself, while parent
			// still supplies the row's layout params.
			row = LayoutInflater.from(context).inflate(rowLayout, parent, false);
		}
		FeedEntry entry = (FeedEntry) entries.get(position);
		((TextView) row.findViewById(R.id.rss_entry_title)).setText(entry.title);
		((TextView) row.findViewById(R.id.rss_entry_date)).setText(entry.pubdate);
		((TextView) row.findViewById(R.id.rss_entry_description)).setText(Html.fromHtml(entry.description).toString().trim());
		ImageView thumbView = (ImageView) row.findViewById(R.id.rss_entry_thumb);
		// thumb must not be null; an empty string hides the image view instead of loading
		// anything.
		if (entry.thumb.length() > 0) {
			thumbView.setVisibility(View.VISIBLE);
			Picasso.with(context).load(entry.thumb).into(thumbView);
		} else {
			// A recycled row must not keep the previous entry's image.
			Picasso.with(context).cancelRequest(thumbView);
			thumbView.setImageDrawable(null);
			thumbView.setVisibility(View.GONE);
		}
		return row;
	}
}
