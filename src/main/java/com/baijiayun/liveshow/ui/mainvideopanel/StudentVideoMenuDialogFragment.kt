/*
 * Dialog that shows the name of the student from the media model it was constructed with, and a
 * close button that dismisses it even after the state was saved.
 */
package com.baijiayun.liveshow.ui.mainvideopanel

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.baijiayun.livecore.models.imodels.IMediaModel
import com.baijiayun.liveshow.ui.R
import com.baijiayun.liveshow.ui.base.LiveShowRouterViewModel

class StudentVideoMenuDialogFragment(val routerViewModel: LiveShowRouterViewModel, val mediaModel: IMediaModel) : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.bjy_show_dialog_student_video_menu, container, false)
        view.findViewById<TextView>(R.id.bjy_show_student_video_menu_name).text = mediaModel.user.name
        view.findViewById<View>(R.id.bjy_show_student_video_menu_close).setOnClickListener { dismissAllowingStateLoss() }
        return view
    }
}
