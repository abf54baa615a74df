// Stand-in for the pull-to-refresh list view library, which can't be had: a list with one header row.
package com.mivorio.dev304875.app305142;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView whose one header row shows the refresh state; tapping the header asks the listener
 * to refresh (in place of the pull gesture). d() shows refreshing, c() ends it.
 */
public class PullToRefreshListView extends FrameLayout {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private final ListView listView;
    private final TextView header;
    private OnRefreshListener listener;
    private boolean refreshing;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        listView = new ListView(context);
        header = new TextView(context);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        header.setPadding(padding, padding, padding, padding);
        header.setText("Tap to refresh");
        header.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!refreshing && listener != null) listener.onRefresh();
            }
        });
        listView.addHeaderView(header);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ListView getRefreshableView() {
        return listView;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    /** Refresh done. */
    public void c() {
        refreshing = false;
        header.setText("Tap to refresh");
    }

    /** Refreshing. */
    public void d() {
        refreshing = true;
        header.setText("Refreshing\u2026");
    }
}
