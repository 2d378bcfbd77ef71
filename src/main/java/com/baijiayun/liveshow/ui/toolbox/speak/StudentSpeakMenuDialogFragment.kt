/*
 * A two-button menu for a student. Apply writes 1 to the router view model's speakStatus and
 * closes the menu, while Cancel only closes it. The menu sends nothing to the room itself;
 * whatever observes speakStatus acts on the value.
 */
package com.baijiayun.liveshow.ui.toolbox.speak

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.baijiayun.liveshow.ui.R
import com.baijiayun.liveshow.ui.base.LiveShowRouterViewModel

class StudentSpeakMenuDialogFragment(val routerViewModel: LiveShowRouterViewModel) : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.bjy_show_dialog_student_speak_menu, container, false)
        view.findViewById<View>(R.id.bjy_show_speak_menu_apply).setOnClickListener {
            // 1 makes the activity send the apply.
            routerViewModel.speakStatus.value = 1
            // Dismissing while allowing state loss keeps a tap that comes after the state is saved
            // from throwing.
            dismissAllowingStateLoss()
        }
        view.findViewById<View>(R.id.bjy_show_speak_menu_cancel).setOnClickListener { dismissAllowingStateLoss() }
        return view
    }
}
