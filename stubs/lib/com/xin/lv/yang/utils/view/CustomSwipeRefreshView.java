// Stand-in for the utility library com.xin.lv.yang.utils: a SwipeRefreshLayout that also reports scrolling to the list's end.
package com.xin.lv.yang.utils.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class CustomSwipeRefreshView extends SwipeRefreshLayout {

    public interface OnLoadListener {
        void onLoad();
    }

    public CustomSwipeRefreshView(Context context) {
        super(context);
    }

    public CustomSwipeRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** listener.onLoad() fires when a downward scroll reaches the bottom of recyclerView. */
    public void onLoadMore(RecyclerView recyclerView, OnLoadListener listener) {
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView view, int dx, int dy) {
                if (dy > 0 && !view.canScrollVertically(1)) listener.onLoad();
            }
        });
    }
}
