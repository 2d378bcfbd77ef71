/*
 * Updates the pending speak-request badge for teachers and assistants. A count of zero hides the
 * badge, and any other count shows it with the number capped for display.
 */
package com.baijiayun.liveshow.ui

import android.view.View
import android.widget.TextView

import com.baijiayun.liveshow.ui.base.LiveShowRouterViewModel

internal class SpeakApplyNumberHandler(private val viewModel: LiveShowRouterViewModel, private val activity: LiveShowActivity) : (Int?) -> Unit {

    override fun invoke(count: Int?) {
        if (viewModel.liveRoom.isTeacherOrAssistant) {
            if (count == 0) {
                activity.findViewById<TextView>(R.id.speak_apply_number_tv).visibility = View.GONE
            } else {
                activity.findViewById<TextView>(R.id.speak_apply_number_tv).visibility = View.VISIBLE
                // Counts over 99 are shortened. For example, 150 becomes "99+" and 42 stays "42".
                activity.findViewById<TextView>(R.id.speak_apply_number_tv).text = if (count!! > 99) "99+" else "$count"
            }
        }
    }

}
