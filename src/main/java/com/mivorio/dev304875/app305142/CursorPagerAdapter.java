/*
 * Pager adapter that makes one fragment per cursor row. getItem moves the cursor to the page
 * position and lets a subclass's getFragment build from that row. instantiateItem records each
 * fragment's row id from the _id column. getItemPosition maps that id through positionIds, so
 * pages can be kept or removed after data changes. dataValid gates every cursor access; while it
 * is false the adapter reports no pages.
 */
package com.mivorio.dev304875.app305142;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseIntArray;
import android.view.ViewGroup;

import java.util.HashMap;

public abstract class CursorPagerAdapter extends FragmentPagerAdapter {
    protected Context context;
    protected Cursor cursor;
    protected boolean dataValid;
    protected HashMap fragmentPositions = new HashMap();
    protected int idColumn;
    protected SparseIntArray positionIds;

    public CursorPagerAdapter(Context context, FragmentManager fm, Cursor cursor) {
        super(fm);
        boolean hasCursor = cursor != null;
        this.cursor = cursor;
        this.dataValid = hasCursor;
        this.context = context;
        // getColumnIndexOrThrow throws when the cursor has no _id column; without a cursor the
        // index stays -1 and this class reads it only while dataValid is true.
        this.idColumn = hasCursor ? cursor.getColumnIndexOrThrow("_id") : -1;
    }

    /**
     * Returns POSITION_NONE, so pages with no known id or no positionIds entry are
     * removed.
     */
    public int getItemPosition(Object object) {
        Integer position = (Integer) this.fragmentPositions.get(object);
        // positionIds is keyed by row id, not by page index, and this class does not fill it.
        if (position == null || this.positionIds == null) {
            return POSITION_NONE;
        }
        return this.positionIds.get(position.intValue(), POSITION_NONE);
    }

    public Object instantiateItem(ViewGroup container, int position) {
        if (this.dataValid) {
            Object object;
            if (!this.cursor.moveToPosition(position)) {
                throw new IllegalStateException("couldn't move cursor to position " + position);
            } else {
                object = super.instantiateItem(container, position);
                // Reads the id after super.instantiateItem, which may call getItem and move the
                // cursor again, but to the same position.
                this.fragmentPositions.put(object, Integer.valueOf(this.cursor.getInt(this.idColumn)));
                return object;
            }
        }
        throw new IllegalStateException("this should only be called when the cursor is valid");
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        // Drops the fragment's id so the map does not keep destroyed fragments.
        this.fragmentPositions.remove(object);
        super.destroyItem(container, position, object);
    }

    public int getCount() {
        return this.dataValid ? this.cursor.getCount() : 0;
    }

    public Fragment getItem(int position) {
        if (this.dataValid) {
            this.cursor.moveToPosition(position);
            return getFragment(cursor);
        }
        return null;
    }

    /**
     * Falls back to the position when the row cannot be reached.
     */
    public long getItemId(int position) {
        if (this.dataValid && this.cursor.moveToPosition(position)) {
            // FragmentPagerAdapter tags and reuses fragments by this id, so a row's fragment is
            // found by row id rather than by page index.
            return (long) this.cursor.getInt(this.idColumn);
        }
        return (long) position;
    }

    public abstract Fragment getFragment(Cursor cursor);
}
