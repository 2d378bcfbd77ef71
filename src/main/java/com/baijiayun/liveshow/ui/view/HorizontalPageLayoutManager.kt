/*
 * Places RecyclerView items in pages, each as wide as the list minus its padding, and scrolls them
 * sideways by a single pixel offset, offsetX. onLayoutChildren computes every item's position from
 * offsetX, while scrollHorizontallyBy moves the children and offsetX together. maxOffset bounds
 * both at the start of the last page.
 */
package com.baijiayun.liveshow.ui.view

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Lays items in pages of rows x columns, page after page to the right. */
class HorizontalPageLayoutManager(private val rows: Int, private val columns: Int) : RecyclerView.LayoutManager() {
    private var offsetX = 0

    override fun generateDefaultLayoutParams() =
        RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT)

    override fun canScrollHorizontally() = true

    private fun pageWidth() = width - paddingLeft - paddingRight

    private fun maxOffset(): Int {
        // This is a ceiling division. With 2 rows and 4 columns, 17 items make (17 + 7) / 8 = 3
        // pages, so the offset stops at 2 page widths.
        val pages = (itemCount + rows * columns - 1) / (rows * columns)
        return maxOf(0, (pages - 1) * pageWidth())
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State) {
        detachAndScrapAttachedViews(recycler)
        if (itemCount == 0) return
        // The offset is clamped again because the item count or the width may have shrunk since
        // the last scroll.
        offsetX = offsetX.coerceIn(0, maxOffset())
        val itemWidth = pageWidth() / columns
        val itemHeight = (height - paddingTop - paddingBottom) / rows
        for (i in 0 until itemCount) {
            val page = i / (rows * columns)
            val index = i % (rows * columns)
            // For example, item 10 on 2 by 4 pages falls on page 1 at index 2, which is column 2,
            // row 0 of the second page.
            val left = paddingLeft + page * pageWidth() + index % columns * itemWidth - offsetX
            val top = paddingTop + index / columns * itemHeight
            val view: View = recycler.getViewForPosition(i)
            addView(view)
            view.measure(
                View.MeasureSpec.makeMeasureSpec(itemWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(itemHeight, View.MeasureSpec.EXACTLY)
            )
            layoutDecorated(view, left, top, left + itemWidth, top + itemHeight)
        }
    }

    override fun scrollHorizontallyBy(dx: Int, recycler: RecyclerView.Recycler, state: RecyclerView.State): Int {
        // At either end less than dx is consumed, down to 0, which tells RecyclerView that the
        // edge has been reached.
        val consumed = (offsetX + dx).coerceIn(0, maxOffset()) - offsetX
        offsetX += consumed
        offsetChildrenHorizontal(-consumed)
        return consumed
    }
}
