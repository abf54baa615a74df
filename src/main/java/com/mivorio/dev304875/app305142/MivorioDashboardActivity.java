/*
 * Builds every grid cell up front in onCreate, queues one icon request per cell on the IconCache,
 * then starts the cache's loader thread and hands the fixed cells to CellAdapter. Because cells
 * are never recycled, each request's target view stays at its position, and a tap maps position i
 * straight to SCREENS[i].
 */
package com.mivorio.dev304875.app305142;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The launcher: one grid cell per screen. Cell i shows label i and icon i of R.array.activity_icons,
 * loaded off the main thread through the IconCache; a tap opens that screen.
 */
public class MivorioDashboardActivity extends Activity
	implements AdapterView.OnItemClickListener
{

	/**
	 * SCREENS, LABELS and R.array.activity_icons are parallel by index; a screen added to one must
	 * be added to the others at the same position.
	 */
	static final Class[] SCREENS = {
		Radio44512.class, Radio44519.class, Radio44523.class, Rss45905.class, Rss45910.class
	};
	static final int[] LABELS = {
		R.string.label_radio44512, R.string.label_radio44519, R.string.label_radio44523,
		R.string.label_rss45905, R.string.label_rss45910
	};

	protected void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		setContentView(R.layout.dashboard);
		iconCache = new IconCache(new LruBitmapCache(this), this);
		LayoutInflater inflater = getLayoutInflater();
		GridView gridview = (GridView)findViewById(R.id.gridview);
		View[] cells = new View[SCREENS.length];
		// The loader thread has not started yet, so the queue is filled before it runs.
		for (int i = 0; i < cells.length; i++)
		{
			cells[i] = inflater.inflate(R.layout.dashboard_cell, gridview, false);
			((TextView)cells[i].findViewById(R.id.dashboard_label)).setText(LABELS[i]);
			ImageView imageview = (ImageView)cells[i].findViewById(R.id.dashboard_icon);
			imageview.setTag(Integer.valueOf(i));
			IconRequest iconrequest = new IconRequest(iconCache);
			iconrequest.iconId = i;
			iconrequest.callback = new TagCheckedImageTarget(imageview, i);
			iconCache.queue.add(iconrequest);
		}
		iconCache.loaderThread.start();
		gridview.setAdapter(new CellAdapter(cells));
		gridview.setOnItemClickListener(this);
		gridview.getViewTreeObserver().addOnGlobalLayoutListener(new DashboardLayoutListener(this));
	}

	public void onItemClick(AdapterView adapterview, View view, int i, long l)
	{
		// Works because cell i was built for SCREENS[i] and the adapter never reorders cells.
		startActivity(new Intent(this, SCREENS[i]));
	}

	/**
	 * Null until onCreate creates it.
	 */
	IconCache iconCache;

	/**
	 * Hands out the cells built in onCreate, one fixed view per position.
	 */
	static final class CellAdapter extends BaseAdapter
	{

		CellAdapter(View[] aview)
		{
			cells = aview;
		}

		public int getCount()
		{
			return cells.length;
		}

		public Object getItem(int i)
		{
			return cells[i];
		}

		public long getItemId(int i)
		{
			return (long)i;
		}

		// The grid must not recycle a cell into another position.
		public int getItemViewType(int i)
		{
			return IGNORE_ITEM_VIEW_TYPE;
		}

		public View getView(int i, View view, ViewGroup viewgroup)
		{
			// convertView is ignored; the prebuilt cell for the position is always returned,
			// keeping its label and its loaded icon.
			return cells[i];
		}

		private final View[] cells;
	}
}
