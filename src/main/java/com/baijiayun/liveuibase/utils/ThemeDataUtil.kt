/*
 * Resolves one colour attribute through the context's theme. The typed array is recycled before
 * the colour is returned, as obtainStyledAttributes requires.
 */
package com.baijiayun.liveuibase.utils

import android.content.Context
import android.graphics.Color

object ThemeDataUtil {
    /**
     * The colour the context's theme gives the attribute; black when the theme has none.
     */
    @JvmStatic
    fun getColorFromThemeConfigByAttrId(context: Context, attrId: Int): Int {
        val array = context.obtainStyledAttributes(intArrayOf(attrId))
        val color = array.getColor(0, Color.BLACK)
        array.recycle()
        return color
    }
}
