/*
 * Small helpers for orientation, pixel sizes, toasts, room roles, like counts and time text.
 * Several top-level functions have an extension form that only forwards to them.
 */
package com.baijiayun.liveuibase.utils

import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.baijiayun.livecore.context.LPConstants
import com.baijiayun.livecore.context.LiveRoom
import com.baijiayun.livecore.models.imodels.IUserModel

fun isOrientationLandscape(context: Context): Boolean =
    context.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE

/**
 * dp to px by the system density, so it works before an activity has its context.
 */
fun getDp(value: Int): Int = (value * Resources.getSystem().displayMetrics.density + 0.5f).toInt()

@JvmName("getDpOf")
fun Int.getDp(): Int = getDp(this)

fun View.removeViewFromParent() {
    (parent as? ViewGroup)?.removeView(this)
}

/**
 * Uses the short duration, and the caller must be on a thread with a Looper, as Toast requires.
 */
fun showToastMessage(context: Context, message: String) {
    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
}

@JvmName("showToastMessageOf")
fun Context.showToastMessage(message: String) = showToastMessage(this, message)

/**
 * Whether the current user is the one who starts and ends the class: the teacher.
 */
fun enableStartClass(liveRoom: LiveRoom?): Boolean = liveRoom != null && liveRoom.isTeacher

@JvmName("enableStartClassOf")
fun LiveRoom.enableStartClass(): Boolean = enableStartClass(this)

/**
 * 12345 gives "1.2w"; counts below 10000 stay as they are.
 */
fun convertLikeCount(count: Int): String = if (count < 10000) "$count" else "${count / 1000 / 10.0}w"

/**
 * Compares the model's own type against both admin types, whereas isAdmin asks the room about the
 * current user instead.
 */
fun IUserModel.isUserAdmin(): Boolean =
    type == LPConstants.LPUserType.Teacher || type == LPConstants.LPUserType.Assistant

fun isAdmin(liveRoom: LiveRoom): Boolean = liveRoom.isTeacherOrAssistant

fun Context.getScreenWidth(): Int = resources.displayMetrics.widthPixels

fun Context.getScreenHeight(): Int = resources.displayMetrics.heightPixels

/**
 * Milliseconds as "mm:ss", or "h:mm:ss" from one hour on.
 */
fun getFormatterTime(time: Int): String {
    // Integer division drops leftover milliseconds. Example: 3,725,000 gives 3725 s, so h is 1,
    // minutes are 62 % 60 = 2 and seconds are 5, giving "1:02:05". Hours are never padded.
    val seconds = time / 1000
    val h = seconds / 3600
    val ms = String.format("%02d:%02d", seconds / 60 % 60, seconds % 60)
    return if (h > 0) "$h:$ms" else ms
}

/**
 * The size a view measures to without constraints, as [width, height].
 */
fun unDisplayViewSize(view: View): IntArray {
    // UNSPECIFIED lets the view take the size it asks for; the call overwrites its measured size
    // until the next layout pass.
    view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
    return intArrayOf(view.measuredWidth, view.measuredHeight)
}
