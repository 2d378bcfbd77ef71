/*
 * An image view that plays a gift effect. loadImage sets the picture, and startAnim grows the view
 * from 30% to full size over two seconds while it fades out, then hides it. Each start cancels the
 * previous run, so only one effect plays at a time.
 */
package com.baijiayun.liveshow.ui.view

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.bumptech.glide.Glide

class CustomerGiftView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatImageView(context, attrs) {
    private var animator: AnimatorSet? = null

    fun loadImage(url: String?) {
        Glide.with(this).load(url).into(this)
    }

    fun startAnim() {
        // Cancelling fires onAnimationEnd, which sets GONE, so VISIBLE has to be set after the
        // cancel.
        animator?.cancel()
        visibility = VISIBLE
        animator = AnimatorSet().apply {
            playTogether(
                ObjectAnimator.ofFloat(this@CustomerGiftView, "scaleX", 0.3f, 1f),
                ObjectAnimator.ofFloat(this@CustomerGiftView, "scaleY", 0.3f, 1f),
                ObjectAnimator.ofFloat(this@CustomerGiftView, "alpha", 1f, 1f, 0f)
            )
            duration = 2000
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    visibility = GONE
                }
            })
            start()
        }
    }
}
