/*
 * Lists the pending speak applies from the speak queue view model, one row per user, each with
 * accept and refuse buttons. Each tap sends the reply and rebuilds the whole list from applyList
 * as it stands at that moment. The empty hint shows when no rows are left. The list is built once
 * in onCreateView and otherwise changes only through these taps.
 */
package com.baijiayun.liveshow.ui.toolbox.speak

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.baijiayun.liveshow.ui.R
import com.baijiayun.liveshow.ui.base.LiveShowRouterViewModel

class SpeakListDialogFragment(val routerViewModel: LiveShowRouterViewModel) : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.bjy_show_dialog_speak_list, container, false)
        showApplies(view)
        return view
    }

    private fun showApplies(view: View) {
        val speakQueueVM = routerViewModel.liveRoom.speakQueueVM
        val list = view.findViewById<LinearLayout>(R.id.bjy_show_speak_list)
        // showApplies runs again after every reply, so without this the old rows would pile up
        // above the new ones.
        list.removeAllViews()
        // Each row carries the user id as its tag.
        for (user in speakQueueVM.applyList) {
            val item = layoutInflater.inflate(R.layout.bjy_show_item_speak_apply, list, false)
            item.tag = user.userId
            item.findViewById<TextView>(R.id.bjy_show_speak_apply_name).text = user.name
            item.findViewById<View>(R.id.bjy_show_speak_apply_accept).setOnClickListener {
                speakQueueVM.replySpeakApply(user.userId, true)
                // The rows are rebuilt only here, on this dialog's own taps.
                showApplies(view)
            }
            item.findViewById<View>(R.id.bjy_show_speak_apply_refuse).setOnClickListener {
                speakQueueVM.replySpeakApply(user.userId, false)
                showApplies(view)
            }
            list.addView(item)
        }
        // This is checked after the loop, so an empty applyList shows the hint at once.
        view.findViewById<View>(R.id.bjy_show_speak_list_empty).visibility =
            if (list.childCount == 0) View.VISIBLE else View.GONE
    }
}
