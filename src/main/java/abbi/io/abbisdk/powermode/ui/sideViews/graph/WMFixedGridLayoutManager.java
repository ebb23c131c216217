/*
 * Adds a view for every adapter item on each layout pass, visible or not. Each cell sits at its
 * grid position minus the scroll offsets. The pass records the widest row and the total height,
 * and the scroll methods clamp against these before moving the attached cells. The offsets survive
 * relayouts, so the grid keeps its place.
 */
package abbi.io.abbisdk.powermode.ui.sideViews.graph;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Lays the cells of the walk-thru map out in a fixed grid, row by row with columnCount cells a
 * row, each at its own size; the grid scrolls both ways.
 */
public class WMFixedGridLayoutManager extends RecyclerView.LayoutManager {
    private int columnCount = 1;
    private int scrollX;
    private int scrollY;
    private int contentWidth;
    private int contentHeight;

    public void setColumnCount(int columnCount) {
        // Values below 1 become 1, which keeps the modulo row break in onLayoutChildren from
        // dividing by zero.
        this.columnCount = Math.max(1, columnCount);
        requestLayout();
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        contentWidth = 0;
        for (int i = 0; i < state.getItemCount(); i++) {
            View cell = recycler.getViewForPosition(i);
            addView(cell);
            measureChildWithMargins(cell, 0, 0);
            int width = getDecoratedMeasuredWidth(cell);
            int height = getDecoratedMeasuredHeight(cell);
            layoutDecorated(cell, x - scrollX, y - scrollY, x - scrollX + width, y - scrollY + height);
            x += width;
            rowHeight = Math.max(rowHeight, height);
            contentWidth = Math.max(contentWidth, x);
            // With columnCount 3, the row breaks after items 2, 5 and 8: x returns to 0 and y
            // moves down by the tallest cell of that row.
            if ((i + 1) % columnCount == 0) {
                x = 0;
                y += rowHeight;
                rowHeight = 0;
            }
        }
        // Adds the last, partly filled row; if the items fill whole rows, rowHeight is already 0
        // here.
        contentHeight = y + rowHeight;
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Example: contentWidth 1000, width 400, scrollX 500 and dx 200 give clamp(700, 600) =
        // 600, so only 100 is moved and returned.
        int moved = clamp(scrollX + dx, contentWidth - getWidth()) - scrollX;
        scrollX += moved;
        offsetChildrenHorizontal(-moved);
        return moved;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int moved = clamp(scrollY + dy, contentHeight - getHeight()) - scrollY;
        scrollY += moved;
        offsetChildrenVertical(-moved);
        return moved;
    }

    private static int clamp(int value, int max) {
        // When the content is smaller than the view, max is negative and is raised to 0, so no
        // scrolling happens.
        return Math.max(0, Math.min(value, Math.max(0, max)));
    }
}
