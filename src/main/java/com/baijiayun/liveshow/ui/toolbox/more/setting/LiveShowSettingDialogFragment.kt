/*
 * Settings sheet that edits the router view model directly: the effects switch writes through at
 * once, while share, clear screen and red packet first dismiss the sheet and only then signal the
 * router. Options depend on role, with red packet shown only to teachers and assistants and clear
 * screen hidden from them and in audio-only mode. dismissThen and onDismiss share
 * actionAfterDismiss to carry the deferred action across the dismissal.
 */
package com.baijiayun.liveshow.ui.toolbox.more.setting

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import androidx.fragment.app.DialogFragment
import com.baijiayun.liveshow.ui.R
import com.baijiayun.liveshow.ui.base.LiveShowRouterViewModel

class LiveShowSettingDialogFragment(val routerViewModel: LiveShowRouterViewModel) : DialogFragment() {

    private var dismissListener: DialogInterface.OnDismissListener? = null
    // Runs after the dismiss listener has restored the screen, so what it opens may clear it again.
    private var actionAfterDismiss: (() -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.bjy_show_dialog_setting, container, false)
        view.findViewById<Switch>(R.id.bjy_show_setting_special_effects).apply {
            // Starts from the router's current value, so the switch reflects earlier choices.
            isChecked = routerViewModel.showSpecialEffects
            setOnCheckedChangeListener { _, isChecked -> routerViewModel.showSpecialEffects = isChecked }
        }
        view.findViewById<View>(R.id.bjy_show_setting_share).setOnClickListener {
            dismissThen { routerViewModel.showShareFragment.value = Unit }
        }
        view.findViewById<View>(R.id.bjy_show_setting_clear_screen).apply {
            // Only students outside PPT mode have the exit from a cleared screen.
            visibility = if (routerViewModel.liveRoom.isTeacherOrAssistant || routerViewModel.onlyAudio) View.GONE else View.VISIBLE
            setOnClickListener { dismissThen { routerViewModel.clearScreen.value = true } }
        }
        view.findViewById<View>(R.id.bjy_show_setting_red_packet).apply {
            visibility = if (routerViewModel.liveRoom.isTeacherOrAssistant) View.VISIBLE else View.GONE
            setOnClickListener { dismissThen { routerViewModel.showRedPacketWindow.value = Unit } }
        }
        return view
    }

    private fun dismissThen(action: () -> Unit) {
        // A later tap before the dismissal completes overwrites the stored action, so only the
        // last one runs.
        actionAfterDismiss = action
        dismissAllowingStateLoss()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        dismissListener?.onDismiss(dialog)
        actionAfterDismiss?.invoke()
        // Cleared after running so a second onDismiss cannot repeat the action.
        actionAfterDismiss = null
    }

    fun setOnDismissListener(listener: DialogInterface.OnDismissListener) {
        dismissListener = listener
    }
}
