/*
 * Lets the user slide the top child sideways. A horizontal drag moves the child's translationX
 * between 0 and the range, and on release the child settles fully out or fully back.
 * onInterceptTouchEvent takes over a gesture only once the move is clearly horizontal, and
 * onTouchEvent then drags. Listeners hear the state changes, each move as a 0 to 1 offset, and the
 * final side. open and close settle the child from code.
 */
package com.baijiayun.liveshow.ui.view.clearscreen

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import kotlin.math.abs

/** Drag the last child right past a quarter of the width to slide it out (cleared), left to slide it back. */
class ClearScreenLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    interface DragListener {
        fun onDragging(dragView: View, slideOffset: Float)
        fun onDragToOut(dragView: View)
        fun onDragToIn(dragView: View)
        fun onDragStateChanged(newState: Int)
    }

    private val listeners = ArrayList<DragListener>()
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var dragEnabled = true
    private var dragging = false
    private var downX = 0f
    private var downY = 0f
    private var startTranslation = 0f

    /**
     * The last child is drawn on top, so it is the one that gets dragged.
     */
    private fun dragView(): View? = getChildAt(childCount - 1)

    /**
     * Before the first layout the width is 0, so the screen width is used instead.
     */
    private fun range() = (if (width > 0) width else resources.displayMetrics.widthPixels).toFloat()

    fun enableDrag(enable: Boolean) {
        dragEnabled = enable
    }

    fun addDragListener(listener: DragListener) {
        listeners.add(listener)
    }

    fun open() = settle(false)

    fun close() = settle(true)

    private fun settle(out: Boolean) {
        val dragView = dragView() ?: return
        // Listeners hear STATE_IDLE and the final side when the 200 ms animation starts, not when
        // it ends.
        dragView.animate().translationX(if (out) range() else 0f).setDuration(200).start()
        listeners.forEach {
            it.onDragStateChanged(STATE_IDLE)
            if (out) it.onDragToOut(dragView) else it.onDragToIn(dragView)
        }
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        if (!dragEnabled || childCount == 0) return false
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) down(ev)
        // The down position is recorded even when a child takes the touch. Returning true on a
        // clear move passes the rest of the gesture to onTouchEvent.
        return ev.actionMasked == MotionEvent.ACTION_MOVE && startDrag(ev)
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        if (!dragEnabled || childCount == 0) return false
        val dragView = dragView()!!
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> down(ev)
            MotionEvent.ACTION_MOVE -> if (dragging || startDrag(ev)) {
                val t = (startTranslation + ev.x - downX).coerceIn(0f, range())
                dragView.translationX = t
                listeners.forEach { it.onDragging(dragView, t / range()) }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> if (dragging) {
                dragging = false
                val dx = ev.x - downX
                // With a width of 1000 the threshold is 250. A 300 px drag right slides the child
                // out and a 300 px drag left brings it back. A 100 px drag returns the child to
                // where it started, which is out if translationX was above 0 at the start.
                settle(if (abs(dx) > range() / 4) dx > 0 else startTranslation > 0)
            }
        }
        return true
    }

    private fun down(ev: MotionEvent) {
        downX = ev.x
        downY = ev.y
        startTranslation = dragView()!!.translationX
        dragging = false
    }

    private fun startDrag(ev: MotionEvent): Boolean {
        val dx = ev.x - downX
        // The move must pass the slop and be more sideways than vertical, so vertical scrolls in
        // children are left alone.
        if (abs(dx) > touchSlop && abs(dx) > abs(ev.y - downY)) {
            dragging = true
            listeners.forEach { it.onDragStateChanged(STATE_DRAGGING) }
        }
        return dragging
    }

    companion object {
        const val STATE_IDLE = 0
        const val STATE_DRAGGING = 1
    }
}
