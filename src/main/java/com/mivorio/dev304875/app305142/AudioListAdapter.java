/*
 * Backs a list view with the tracks of a Playlist. Rows are inflated from the layout passed in and
 * recycled through a RowViewHolder kept in each row's tag. setPlaylist swaps the list and calls
 * notifyDataSetChanged, so the view redraws its count and marks from the new playlist.
 */
package com.mivorio.dev304875.app305142;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Lists the tracks of a playlist, one row of the given layout each: title, description and a
 * mark on the current track. A null playlist lists nothing.
 */
final class AudioListAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final int rowLayout;
    private Playlist playlist;

    AudioListAdapter(Context context, Playlist playlist, int rowLayout) {
        this.inflater = LayoutInflater.from(context);
        this.playlist = playlist;
        this.rowLayout = rowLayout;
    }

    final void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return this.playlist != null ? this.playlist.size() : 0;
    }

    @Override
    public final Object getItem(int position) {
        return this.playlist != null ? this.playlist.getItem(position) : null;
    }

    @Override
    public final long getItemId(int position) {
        // The position serves as the id, so ids do not follow a track when the playlist changes.
        return position;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        RowViewHolder holder;
        // Views are looked up by id only when a row is first inflated; a recycled row reuses the
        // views cached in its tag.
        if (row == null) {
            row = this.inflater.inflate(this.rowLayout, parent, false);
            holder = new RowViewHolder();
            holder.titleView = (TextView) row.findViewById(R.id.row_title);
            holder.subtitleView = (TextView) row.findViewById(R.id.row_description);
            holder.iconView = (ImageView) row.findViewById(R.id.row_current_mark);
            row.setTag(holder);
        } else {
            holder = (RowViewHolder) row.getTag();
        }
        AudioItem item = (AudioItem) getItem(position);
        // A null item leaves the recycled row's old texts in place; only the mark below is always
        // reset.
        if (item != null) {
            holder.titleView.setText(item.getTitle());
            holder.subtitleView.setText(item.getDescription());
        }
        // Set on every call, because a recycled row may still show the mark from the position it
        // held before.
        holder.iconView.setVisibility(this.playlist != null && this.playlist.isCurrentPosition(position) ? View.VISIBLE : View.INVISIBLE);
        return row;
    }
}
