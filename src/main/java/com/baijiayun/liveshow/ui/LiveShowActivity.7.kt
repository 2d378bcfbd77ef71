package com.baijiayun.liveshow.ui

import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsetsController
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import com.baijia.bjydialog.MaterialDialog
import com.baijiayun.livecore.context.LPConstants
import com.baijiayun.liveshow.ui.drawable.DrawableBuilder
import com.baijiayun.liveshow.ui.ppt.LiveShowPPTFragment
import com.baijiayun.liveshow.ui.shop.ShopExplainFragment
import com.baijiayun.liveshow.ui.view.clearscreen.ClearScreenLayout
import com.baijiayun.liveuibase.base.LiveRoomActivity
import com.baijiayun.liveuibase.utils.BarUtils
import com.baijiayun.liveuibase.utils.enableStartClass
import com.baijiayun.liveuibase.utils.getDp
import com.baijiayun.liveuibase.utils.isUserAdmin
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.android.schedulers.AndroidSchedulers

class LiveShowActivity : LiveRoomActivity() {

    override fun afterNavigateToMain() {
        val liveRoom = liveShowRouterViewModel.liveRoom
        // host can not send gift
        if (liveRoom.isTeacherOrAssistant()) {
            findViewById<AppCompatImageView>(R.id.gift_menu_iv).visibility = View.GONE
            if (liveRoom.isTeacher()) {
                // Three separate checks can hide the speak-apply button and none shows it again,
                // so any one of them hides it.
                findViewById<AppCompatImageView>(R.id.speak_apply_iv).visibility = View.GONE
            }
        } else {
            handleLottery()
        }
        if (liveRoom.roomInfo.webRTCType == 1) {
            findViewById<AppCompatImageView>(R.id.speak_apply_iv).visibility = View.GONE
        }

        if (!liveRoom.partnerConfig.enableSellLiveStudentSpeak) {
            findViewById<AppCompatImageView>(R.id.speak_apply_iv).visibility = View.GONE
        }

        if (!liveRoom.partnerConfig.enableLiveSellInteractionLike) {
            findViewById<AppCompatImageView>(R.id.like_menu_iv).visibility = View.GONE
            findViewById<TextView>(R.id.like_count_tv).visibility = View.GONE
        }

        if (liveRoom.isTeacherOrAssistant()) {
            // Hosts keep the like icon visible but cannot tap it, unless the config has already
            // hidden it above.
            findViewById<AppCompatImageView>(R.id.like_menu_iv).isEnabled = false
        }
        liveRoom.recorder.setCaptureVideoDefinition(LPConstants.LPResolutionType._720)
        // host or assistant no show product
        if (!liveRoom.isTeacherOrAssistant()) {
            // Runs synchronously and is tolerated after state is saved; hosts and assistants never
            // get this fragment.
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.productExplainContainer, ShopExplainFragment.newInstance())
                .commitNowAllowingStateLoss()
        }

        // clear-screen drag is off while the warm-up video is enabled
        liveRoom.speakQueueVM.observableOfEnableWarmingUpVideo
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
            .subscribe {
                // Turning warm-up off re-enables drag only once isClearScreenDragEnable has been
                // set, which keeps drag off for admins and PPT mode.
                if (it) {
                    findViewById<ClearScreenLayout>(R.id.clearScreenContainer).enableDrag(false)
                } else if (isClearScreenDragEnable) {
                    findViewById<ClearScreenLayout>(R.id.clearScreenContainer).enableDrag(true)
                }
            }
        // The filter is checked on every emission, so publish and active-user events are dropped
        // while PPT mode holds; handlers run on the main thread because they touch views.
        liveRoom.speakQueueVM.observableOfMediaPublish
            .observeOn(AndroidSchedulers.mainThread())
            .filter { !isPPTMode(liveShowRouterViewModel) }
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
            .subscribe(mediaPublishHandler(liveRoom, this@LiveShowActivity))
        liveRoom.speakQueueVM.observableOfActiveUsers
            .observeOn(AndroidSchedulers.mainThread())
            .filter { !isPPTMode(liveShowRouterViewModel) }
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
            .subscribe(activeUsersHandler(liveRoom, this@LiveShowActivity))

        // Drag starts disabled for every user; only the non-PPT, non-admin branch turns it back
        // on, so PPT mode and admins never get clear-screen drag.
        findViewById<ClearScreenLayout>(R.id.clearScreenContainer).enableDrag(false)

        if (isPPTMode(liveShowRouterViewModel)) {
            immersiveStatusBar(true)
            initPPTContainer()
        } else {
            immersiveStatusBar(false)
            val currentUser = liveShowRouterViewModel.liveRoom.currentUser
            if (currentUser.isUserAdmin()) {
                // Admins leave before the exit button is styled or wired and before drag listeners
                // are added, so none of that exists for them.
                return
            }
            findViewById<TextView>(R.id.exitClearedTv).apply {
                background = DrawableBuilder()
                    .solidColor(ContextCompat.getColor(this@LiveShowActivity, R.color.bjy_live_show_item_bg_color))
                    .cornerRadius(16.getDp())
                    .build()
                AppCompatResources.getDrawable(this@LiveShowActivity, R.drawable.bjy_show_ic_exit_clear_screen).also {
                    // Compound drawables are drawn with their own bounds, so they must be set
                    // here: 5dp to 19dp gives a 14dp-wide icon inset 5dp, 14dp tall.
                    it?.setBounds(5.getDp(), 0, 19.getDp(), 14.getDp())
                }.also {
                    setCompoundDrawablesRelative(it, null, null, null)
                }
            }
            findViewById<TextView>(R.id.exitClearedTv).setOnClickListener {
                findViewById<ClearScreenLayout>(R.id.clearScreenContainer).open()
            }
            findViewById<ClearScreenLayout>(R.id.clearScreenContainer).enableDrag(true)
            // Read by the warm-up observer to decide whether drag may be restored.
            isClearScreenDragEnable = true
            findViewById<ClearScreenLayout>(R.id.clearScreenContainer).addDragListener(object :
                ClearScreenLayout.DragListener {
                override fun onDragging(dragView: View, slideOffset: Float) {
                    // Raises the dragged view above its siblings while it moves.
                    dragView.bringToFront()
                    findViewById<TextView>(R.id.exitClearedTv).visibility = View.GONE
                }

                override fun onDragToOut(dragView: View) {
                    findViewById<TextView>(R.id.exitClearedTv).visibility = View.VISIBLE
                }

                override fun onDragToIn(dragView: View) {
                    findViewById<TextView>(R.id.exitClearedTv).visibility = View.GONE
                }

                override fun onDragStateChanged(newState: Int) {
                }
            })
        }
    }

    private var hasHandleImmersiveStatusBar = false
    private var isClearScreenDragEnable = false

    private fun immersiveStatusBar(isPPTMode: Boolean) {
        // Margins below are added with +=, so a second run would push the views down by the bar
        // height again; this flag makes the whole method run at most once.
        if (hasHandleImmersiveStatusBar) {
            return
        }
        findViewById<ConstraintLayout>(R.id.dragContainer).fitsSystemWindows = true
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(false)
            // The second argument masks the change to the light-status-bar bit: PPT mode sets it
            // for dark icons, otherwise it is cleared, and other appearance bits are kept.
            window.decorView.windowInsetsController?.setSystemBarsAppearance(
                if (isPPTMode) {
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                } else {
                    0
                },
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
            )
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // This assignment replaces every earlier systemUiVisibility flag; the light-status-bar
            // flag is OR-ed on afterwards only in PPT mode.
            window.decorView
                .systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            if (isPPTMode) {
                window.decorView.systemUiVisibility =
                    window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        } else {
            // Below M there is no light-status-bar flag, so only the layout flag is set and PPT
            // mode cannot get dark icons.
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        }
        val statusBarHeight = BarUtils.getStatusBarHeight()
        if (isPPTMode) {
            // push the top views below the transparent status bar
            (findViewById<View>(R.id.back_background_view).layoutParams as ConstraintLayout.LayoutParams)
                .apply {
                    topMargin += statusBarHeight
                }.also {
                    findViewById<View>(R.id.back_background_view).layoutParams = it
                }
            (findViewById<FrameLayout>(R.id.pptContainer).layoutParams as ViewGroup.MarginLayoutParams)
                .apply {
                    topMargin += statusBarHeight
                }.also {
                    findViewById<FrameLayout>(R.id.pptContainer).layoutParams = it
                }
            (findViewById<FrameLayout>(R.id.productExplainContainer).layoutParams as ConstraintLayout.LayoutParams)
                .apply {
                    topMargin += statusBarHeight
                }.also {
                    findViewById<FrameLayout>(R.id.productExplainContainer).layoutParams = it
                }
        } else {
            // keep the exit button above the navigation bar
            (findViewById<TextView>(R.id.exitClearedTv).layoutParams as ConstraintLayout.LayoutParams).apply {
                // Adds the navigation bar height on top of any existing bottom margin.
                bottomMargin += BarUtils.getNavBarHeight()
            }.also {
                findViewById<TextView>(R.id.exitClearedTv).layoutParams = it
            }
        }
        hasHandleImmersiveStatusBar = true
    }

    private fun initPPTContainer() {
        findViewById<AppCompatImageView>(R.id.closeIv).visibility = View.GONE
        findViewById<AppCompatImageView>(R.id.back_iv).visibility = View.VISIBLE
        findViewById<View>(R.id.back_background_view).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.pptContainer).visibility = View.VISIBLE
        findViewById<View>(R.id.pptGuideline).visibility = View.INVISIBLE
        addFragment(R.id.pptContainer, LiveShowPPTFragment())
    }

    private fun hideSysUIComponent() {
        supportActionBar?.hide()
    }

    private fun showExitDialog() {
        val liveRoom = liveShowRouterViewModel.liveRoom
        // 老师或者助教在直播中直播退出弹窗
        if (liveRoom.isClassStarted() && liveRoom.enableStartClass()) {
            MaterialDialog.Builder(this).run {
                content(getString(R.string.live_show_exit_hint_content))
                contentColorRes(R.color.live_black)
                positiveText(getString(R.string.live_show_exit_hint_end_class_and_exit))
                positiveColorRes(R.color.live_red)
                // The end-class request is sent and the activity finishes right away without
                // waiting for a reply.
                onPositive { _, _ ->
                    liveShowRouterViewModel.liveRoom.requestClassEnd()
                    finish()
                }
                negativeText(getString(R.string.live_show_exit_hint_just_exit))
                negativeColorRes(R.color.live_blue)
                onNegative { _, _ -> finish() }
                neutralText(getString(R.string.live_cancel))
                neutralColorRes(R.color.live_blue)
                onNeutral { dialog, _ -> dialog.dismiss() }
                build()
            }.show()
            return
        }

        // 学生或者老师或者助教已下课直播退出弹窗
        MaterialDialog.Builder(this).run {
            content(getString(R.string.live_show_student_exit_hint_content))
            contentColorRes(R.color.live_black)
            positiveText(getString(R.string.live_show_exit_hint_confirm))
            positiveColorRes(R.color.live_red)
            onPositive { _, _ -> finish() }
            negativeText(getString(R.string.live_cancel))
            negativeColorRes(R.color.live_blue)
            onNegative { dialog, _ -> dialog.dismiss() }
            build()
        }.show()
    }
}
