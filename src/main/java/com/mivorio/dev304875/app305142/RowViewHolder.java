/*
 * Holds the title, subtitle and icon views of one list row.
 */
package com.mivorio.dev304875.app305142;

import android.widget.ImageView;
import android.widget.TextView;

final class RowViewHolder
{

	TextView titleView;
	TextView subtitleView;
	ImageView iconView;
}
