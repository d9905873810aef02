// Stand-in for the sticky-headers library's StickyLayoutManager: a vertical LinearLayoutManager that draws the row of the current StickyHeader item over the top of the list, pushed up by the next header.
package com.brandongogetap.stickyheaders;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.brandongogetap.stickyheaders.exposed.StickyHeader;
import com.brandongogetap.stickyheaders.exposed.StickyHeaderHandler;

import java.util.List;

public class StickyLayoutManager extends LinearLayoutManager {

    private final StickyHeaderHandler headerHandler;
    private final HeaderDecoration headerDecoration = new HeaderDecoration();

    public StickyLayoutManager(Context context, StickyHeaderHandler headerHandler) {
        super(context);
        this.headerHandler = headerHandler;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        view.addItemDecoration(headerDecoration);
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        view.removeItemDecoration(headerDecoration);
        super.onDetachedFromWindow(view, recycler);
    }

    /**
     * The header is only painted over the list, so it takes no touches; the library instead adds a
     * real header view to the RecyclerView's parent, where it can be clicked.
     */
    private class HeaderDecoration extends RecyclerView.ItemDecoration {

        private RecyclerView.ViewHolder header;
        private int headerPosition = RecyclerView.NO_POSITION;

        @Override
        @SuppressWarnings("unchecked")
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            RecyclerView.Adapter adapter = parent.getAdapter();
            List<?> data = headerHandler.getAdapterData();
            int first = findFirstVisibleItemPosition();
            if (adapter == null || data == null || first == RecyclerView.NO_POSITION) return;

            int position = RecyclerView.NO_POSITION;
            for (int i = Math.min(first, data.size() - 1); i >= 0; i--) {
                if (data.get(i) instanceof StickyHeader) {
                    position = i;
                    break;
                }
            }
            if (position == RecyclerView.NO_POSITION) return;

            int viewType = adapter.getItemViewType(position);
            if (header == null || header.getItemViewType() != viewType) {
                header = adapter.createViewHolder(parent, viewType);
                headerPosition = RecyclerView.NO_POSITION;
            }
            if (headerPosition != position) {
                adapter.bindViewHolder(header, position);
                headerPosition = position;
            }
            View headerView = header.itemView;
            headerView.measure(
                    View.MeasureSpec.makeMeasureSpec(
                            parent.getWidth() - parent.getPaddingLeft() - parent.getPaddingRight(),
                            View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            headerView.layout(0, 0, headerView.getMeasuredWidth(), headerView.getMeasuredHeight());

            int offset = 0;
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                int childPosition = parent.getChildAdapterPosition(child);
                if (childPosition > position && childPosition < data.size()
                        && data.get(childPosition) instanceof StickyHeader
                        && child.getTop() > 0 && child.getTop() < headerView.getHeight()) {
                    offset = child.getTop() - headerView.getHeight();
                    break;
                }
            }

            c.save();
            c.translate(parent.getPaddingLeft(), offset);
            headerView.draw(c);
            c.restore();
        }
    }
}
