/*
 * Each addFavor call is independent: the heart is its own child view with its own animation, so
 * rapid calls stack several hearts at once.
 */
package com.baijiayun.liveshow.ui.toolbox.like

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import kotlin.random.Random

/** Floats a heart up from the bottom end and removes it when it has faded out. */
class TCHeartLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    private val heartColors = intArrayOf(Color.RED, Color.MAGENTA, Color.YELLOW, Color.CYAN, Color.GREEN)

    fun addFavor(endMargin: Int) {
        // 28dp in pixels, e.g. 84 px at density 3.
        val size = (28 * resources.displayMetrics.density).toInt()
        val heart = ImageView(context).apply {
            setImageDrawable(GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(heartColors[Random.nextInt(heartColors.size)])
            })
        }
        addView(heart, LayoutParams(size, size, Gravity.BOTTOM or Gravity.END).apply { marginEnd = endMargin })
        // Rises 80% of the layout height, or of 300dp before the layout has a height, e.g. height
        // 1000 gives 800 px.
        val rise = (if (height > 0) height.toFloat() else 300 * resources.displayMetrics.density) * 0.8f
        heart.animate()
            .translationY(-rise)
            .translationX((Random.nextFloat() - 0.5f) * size * 3)
            .alpha(0f)
            .setDuration(2000)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    removeView(heart)
                }
            })
            .start()
    }
}
