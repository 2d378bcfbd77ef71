/*
 * Reads the platform's own status bar and navigation bar height dimens by name from the system
 * resources, so the result follows the device and not the app's theme.
 */
package com.baijiayun.liveuibase.utils

import android.content.res.Resources

/**
 * System bar heights in px, 0 where the system defines none.
 */
object BarUtils {
    @JvmStatic
    fun getStatusBarHeight(): Int = dimen("status_bar_height")

    @JvmStatic
    fun getNavBarHeight(): Int = dimen("navigation_bar_height")

    private fun dimen(name: String): Int {
        val res = Resources.getSystem()
        val id = res.getIdentifier(name, "dimen", "android")
        return if (id > 0) res.getDimensionPixelSize(id) else 0
    }
}
