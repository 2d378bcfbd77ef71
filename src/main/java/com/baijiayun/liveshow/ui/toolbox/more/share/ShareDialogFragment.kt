/*
 * Share sheet with only a cancel button; its owner learns of every dismissal, by cancel or
 * otherwise, through the listener set with setOnDismissListener.
 */
package com.baijiayun.liveshow.ui.toolbox.more.share

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.baijiayun.liveshow.ui.R

class ShareDialogFragment : DialogFragment() {

    private var dismissListener: DialogInterface.OnDismissListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.bjy_show_dialog_share, container, false)
        view.findViewById<View>(R.id.bjy_show_share_cancel).setOnClickListener { dismissAllowingStateLoss() }
        return view
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Runs after the fragment's own dismissal handling; with no listener set nothing more
        // happens.
        dismissListener?.onDismiss(dialog)
    }

    fun setOnDismissListener(listener: DialogInterface.OnDismissListener) {
        dismissListener = listener
    }
}
