/*
 * Centers a view showing the lottery animation drawable in a frame, grows and spins it, then calls
 * the listener.
 */
package com.baijiayun.liveuibase.toolbox.lottery

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.baijiayun.liveuibase.R
import com.baijiayun.liveuibase.utils.getDp

/**
 * Plays a short lottery animation, then tells its listener.
 */
class LotteryAnimFragment : Fragment() {

    interface AnimListener {
        fun onAnimEnd()
    }

    private var listener: AnimListener? = null

    fun setAnimListener(listener: AnimListener) {
        this.listener = listener
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val layout = FrameLayout(inflater.context)
        val anim = View(inflater.context)
        anim.setBackgroundResource(R.drawable.bjy_base_bg_lottery_anim)
        // The animated view is the frame's only child, which onViewCreated fetches at index 0.
        layout.addView(anim, FrameLayout.LayoutParams(getDp(160), getDp(160), Gravity.CENTER))
        return layout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val anim = (view as ViewGroup).getChildAt(0)
        anim.scaleX = 0.2f
        anim.scaleY = 0.2f
        // Scales from a fifth of full size up to full size with one full turn over 1000 ms. The
        // end action reads the listener only when the animation ends, so a listener set before
        // then is still called.
        anim.animate().scaleX(1f).scaleY(1f).rotation(360f).setDuration(1000)
            .withEndAction { listener?.onAnimEnd() }
            .start()
    }
}
