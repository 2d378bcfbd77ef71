/*
 * Loading screen that also serves as the room launch listener: launch steps move its progress bar,
 * and the result goes to the activity's router view model as an error or a navigate-to-main
 * action. The pad keeps no state of its own.
 */
package com.baijiayun.liveshow.ui.loading

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.baijiayun.livecore.context.LPError
import com.baijiayun.livecore.context.LPLaunchListener
import com.baijiayun.livecore.context.LiveRoom
import com.baijiayun.liveshow.ui.R
import com.baijiayun.liveshow.ui.base.LiveShowRouterViewModel

class LoadingPadFragment : Fragment() {

    // Reaches the activity's router view model when the launch reports, after this pad is attached.
    val launchListener: LPLaunchListener = object : LPLaunchListener {
        override fun onLaunchSteps(step: Int, totalStep: Int) {
            // Scales to 0-100 with integer maths, e.g. step 2 of 3 gives 66; with no view the
            // update is skipped.
            view?.findViewById<ProgressBar>(R.id.bjy_show_loading_progress)?.progress = step * 100 / totalStep
        }

        override fun onLaunchError(error: LPError) {
            routerViewModel().actionShowError.value = error
        }

        override fun onLaunchSuccess(liveRoom: LiveRoom) {
            routerViewModel().actionNavigateToMain.value = true
        }
    }

    private fun routerViewModel() = ViewModelProvider(requireActivity()).get(LiveShowRouterViewModel::class.java)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.bjy_show_fragment_loading_pad, container, false)
}
