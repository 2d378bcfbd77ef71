/*
 * Sets up the layout, the placeholder main slot and the speakers fragment, wires router events to
 * view moves, and then launches the room. On launch success the room is stored in the router view
 * model before actionNavigateToMain fires, so observers of that event can already read it.
 */
package com.baijiayun.liveuiee

import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.Observer
import com.baijiayun.livecore.LiveSDK
import com.baijiayun.livecore.context.LPError
import com.baijiayun.livecore.context.LPLaunchListener
import com.baijiayun.livecore.context.LiveRoom
import com.baijiayun.liveuibase.base.LiveRoomActivity
import com.baijiayun.liveuibase.speaklist.PlaceholderItem
import com.baijiayun.liveuibase.utils.removeSwitchableFromParent
import com.baijiayun.liveuibase.widgets.dialog.AwardPopupWindow
import com.baijiayun.liveuiee.spealist.LiveEESpeakFragment

/**
 * The EE room: enters the room, then the speaker list shows the speakers' tiles and the main video
 * shows the presenter (a placeholder while there is none).
 */
class LiveEERoomActivity : LiveRoomActivity() {
    /**
     * Lazy because findViewById works only once setContentView has run; its first use is in
     * initView.
     */
    private val placeholderItem by lazy {
        PlaceholderItem(findViewById(R.id.bjy_ee_main_video_container), routerViewModel)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout comes first, since initView and the lazy placeholder look up views in it.
        setContentView(R.layout.bjy_ee_activity_room)
        initView()
        observeActions()
        enterRoom()
    }

    override fun initView() {
        placeholderItem.replaceVideoSync(null)
        addFragment(R.id.bjy_ee_speakers_container, LiveEESpeakFragment.newInstance())
    }

    override fun observeActions() {
        routerViewModel.removeMainVideo.observe(this, Observer {
            // Identity comparison: only removing the tile currently in the main slot brings the
            // placeholder back.
            if (routerViewModel.mainVideoItem === it) placeholderItem.replaceVideoSync(null)
        })
        routerViewModel.switch2MaxScreen.observe(this, Observer {
            // A view can have only one parent, and addView throws while it still has one, so the
            // view is detached first.
            removeSwitchableFromParent(it)
            findViewById<FrameLayout>(R.id.bjy_ee_max_container)
                .addView(it.view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        })
        routerViewModel.action2Award.observe(this, Observer {
            val key = it.second.value.key
            // An unknown key is shown as it is. For example, "flower" gives its label string,
            // while "star" gives "star".
            showMessage(getString(R.string.bjy_ee_award_message, it.first, AwardPopupWindow.AWARD_KEYS[key]?.let(::getString) ?: key))
        })
    }

    override fun enterRoom(liveRoom: LiveRoom?) {
        val listener = object : LPLaunchListener {
            override fun onLaunchSteps(step: Int, totalStep: Int) {}

            override fun onLaunchError(error: LPError) {
                showMessage(error.message)
            }

            override fun onLaunchSuccess(liveRoom: LiveRoom) {
                routerViewModel.liveRoom = liveRoom
                navigateToMain()
            }
        }
        // A join-code model wins when present; otherwise the sign model is used.
        joinCodeEnterRoomModel?.let { LiveSDK.enterRoom(this, it, listener) }
            ?: LiveSDK.enterRoom(this, signEnterRoomModel, listener)
    }

    override fun navigateToMain() {
        routerViewModel.actionNavigateToMain.value = true
    }
}
