/*
 * Main video panel with a full-screen toggle and a row of tiles, one per publishing student, keyed
 * by user id. Media-publish events from the room arrive on the main thread, and each one adds,
 * updates or removes its student's tile. The subscription sits in disposables and is cleared with
 * the view, so a new view subscribes afresh.
 */
package com.baijiayun.liveshow.ui.mainvideopanel

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.baijiayun.livecore.context.LPConstants
import com.baijiayun.liveshow.ui.R
import com.baijiayun.liveshow.ui.base.LiveShowRouterViewModel
import com.baijiayun.liveuibase.utils.getDp
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

class MainVideoFragment : Fragment() {

    private val disposables = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.bjy_show_fragment_main_video, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val routerViewModel = ViewModelProvider(requireActivity()).get(LiveShowRouterViewModel::class.java)
        view.findViewById<View>(R.id.bjy_show_main_video_full_screen).setOnClickListener {
            // A null value counts as not full screen, so the first tap sets true.
            routerViewModel.switchFullScreen.value = routerViewModel.switchFullScreen.value != true
        }
        val students = view.findViewById<LinearLayout>(R.id.bjy_show_main_video_students)
        // One tile per student stream; a tile opens that student's video menu.
        disposables.add(routerViewModel.liveRoom.speakQueueVM.observableOfMediaPublish
            .observeOn(AndroidSchedulers.mainThread())
            .filter { it.user.type == LPConstants.LPUserType.Student }
            .subscribe { media ->
                var tile = students.findViewWithTag<TextView>(media.user.userId)
                // With both audio and video off, the student's tile is removed and nothing else is
                // done.
                if (!media.isVideoOn && !media.isAudioOn) {
                    students.removeView(tile)
                    return@subscribe
                }
                // The tag is the user id, so later events for the same student find and reuse this
                // tile rather than adding another.
                if (tile == null) {
                    tile = TextView(view.context).apply {
                        tag = media.user.userId
                        setBackgroundColor(0xFF3D5AFE.toInt())
                        setTextColor(0xFFFFFFFF.toInt())
                        students.addView(this, getDp(90), getDp(120))
                    }
                }
                tile.text = media.user.name
                // Set again on every event, so a tap sends the latest media model for that
                // student.
                tile.setOnClickListener { routerViewModel.showStudentVideoMenu.value = media }
            })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        disposables.clear()
    }

    companion object {
        @JvmStatic
        fun newInstance() = MainVideoFragment()
    }
}
