/*
 * Fluent builder for rectangle GradientDrawables: each setter records a value and returns the
 * builder, and build turns the recorded values into a new drawable. A gradient is used only when
 * switched on and given colours; otherwise the solid colour fills the shape. Left at the zero
 * defaults, the result is transparent, square-cornered and unstroked.
 */
package com.baijiayun.liveshow.ui.drawable

import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable

class DrawableBuilder {
    private var rounded = false
    private var solidColor = 0
    private var cornerRadius = 0
    private var strokeWidth = 0
    private var strokeColor = 0
    private var gradientType = GradientDrawable.LINEAR_GRADIENT
    private var gradient = false
    private var gradientColors = intArrayOf()

    fun rounded() = apply { rounded = true }

    fun solidColor(color: Int) = apply { solidColor = color }

    fun cornerRadius(radius: Int) = apply { cornerRadius = radius }

    fun strokeWidth(width: Int) = apply { strokeWidth = width }

    fun strokeColor(color: Int) = apply { strokeColor = color }

    fun gradientType(type: Int) = apply { gradientType = type }

    fun gradient(gradient: Boolean) = apply { this.gradient = gradient }

    fun gradientColors(startColor: Int, endColor: Int, centerColor: Int?) = apply {
        // The centre colour goes between the ends, e.g. (red, blue, white) gives red, white, blue
        // from left to right.
        gradientColors = if (centerColor == null) intArrayOf(startColor, endColor) else intArrayOf(startColor, centerColor, endColor)
    }

    fun build(): Drawable = GradientDrawable().apply {
        shape = GradientDrawable.RECTANGLE
        if (gradient && gradientColors.isNotEmpty()) {
            gradientType = this@DrawableBuilder.gradientType
            orientation = GradientDrawable.Orientation.LEFT_RIGHT
            colors = gradientColors
        } else {
            setColor(solidColor)
        }
        // GradientDrawable caps the radius at half the shorter side, so a huge radius gives a pill
        cornerRadius = if (rounded) 10000f else this@DrawableBuilder.cornerRadius.toFloat()
        // A zero width draws no stroke even if a stroke colour was set.
        if (strokeWidth > 0) setStroke(strokeWidth, strokeColor)
    }
}
