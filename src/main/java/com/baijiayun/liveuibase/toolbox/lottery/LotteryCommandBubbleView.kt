/*
 * A vertical bubble with the tappable command text above a countdown line. setCommandText stores
 * the command that a tap hands to the click listener, and setCountdownText updates the line below
 * on its own.
 */
package com.baijiayun.liveuibase.toolbox.lottery

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import com.baijiayun.liveuibase.R
import com.baijiayun.liveuibase.utils.getDp

/**
 * The command lottery bubble: the command, which a tap sends, over the countdown.
 */
class LotteryCommandBubbleView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    private val commandTv = TextView(context)
    private val countdownTv = TextView(context)
    /**
     * Holds the last text given to setCommandText, and a tap passes this stored value, not the
     * view's text.
     */
    private var command = ""
    private var clickListener: ((String) -> Unit)? = null

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        commandTv.setBackgroundResource(R.drawable.bjy_base_bg_lottery_bubble)
        commandTv.setTextColor(Color.WHITE)
        commandTv.setPadding(getDp(8), getDp(4), getDp(8), getDp(4))
        // With no listener set, a tap does nothing.
        commandTv.setOnClickListener { clickListener?.invoke(command) }
        countdownTv.setTextColor(Color.WHITE)
        addView(commandTv)
        addView(countdownTv)
    }

    fun setBubbleClickListener(listener: (String) -> Unit) {
        clickListener = listener
    }

    fun setBubbleContainerVisible(visible: Boolean) {
        // Only the command text hides, using GONE so it frees its space, while the countdown stays
        // visible.
        commandTv.visibility = if (visible) VISIBLE else GONE
    }

    fun setCommandText(text: String) {
        command = text
        commandTv.text = text
    }

    fun setCountdownText(text: String) {
        countdownTv.text = text
    }
}
