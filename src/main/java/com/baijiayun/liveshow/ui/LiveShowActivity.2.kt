package com.baijiayun.liveshow.ui

import android.os.Bundle
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.baijiayun.livecore.LiveSDK
import com.baijiayun.livecore.context.LPError
import com.baijiayun.livecore.context.LiveRoom
import com.baijiayun.liveshow.ui.base.LiveShowRouterViewModel
import com.baijiayun.liveshow.ui.chat.ChatViewModel
import com.baijiayun.liveshow.ui.chat.MessageSendFragment
import com.baijiayun.liveshow.ui.drawable.DrawableBuilder
import com.baijiayun.liveshow.ui.shop.ShopContainerFragment
import com.baijiayun.liveshow.ui.toolbox.like.TCHeartLayout
import com.baijiayun.liveshow.ui.toolbox.more.setting.LiveShowSettingDialogFragment
import com.baijiayun.liveshow.ui.toolbox.reward.dialog.RewardNavigationDialogFragment
import com.baijiayun.liveshow.ui.toolbox.speak.SpeakListDialogFragment
import com.baijiayun.liveshow.ui.toolbox.speak.StudentSpeakMenuDialogFragment
import com.baijiayun.liveuibase.base.BaseViewModelFactory
import com.baijiayun.liveuibase.base.LiveRoomActivity
import com.baijiayun.liveuibase.ppt.PPTViewModel
import com.baijiayun.liveuibase.utils.showToastMessage
import com.baijiayun.liveuibase.utils.getDp
import io.reactivex.disposables.CompositeDisposable

/*
 * Part of the LiveShowActivity class. This section covers the bottom menu
 * setup with its click handlers, the room entry flow, back press handling
 * and the error routing. The members used here that live in other parts:
 *
 *   private fun getLoadingFragment(): LoadingPadFragment
 *   private fun getErrorFragment(): ErrorPadFragment
 *   private fun showRealLikeCount(remoteLikeCount: Int)
 *   private fun showKickOutDlg(error: LPError)
 *   private fun clearScreen(clear: Boolean)
 *   private fun showErrorDlg(it: LPError)
 *   protected fun initView()
 *   protected fun observeActions()
 *   protected fun initLiveRoomListener()
 *   fun finish()
 */
open class LiveShowActivity : LiveRoomActivity() {

    private var disposables: CompositeDisposable? = null
    private var enterCount = 0
    private var isCancelSpeakSelf = false
    private var liveShowChatViewModel: ChatViewModel? = null
    private var liveShowRoomViewModel: LiveShowRoomViewModel? = null
    protected lateinit var liveShowRouterViewModel: LiveShowRouterViewModel
    private var messageSendFragment: MessageSendFragment? = null
    private var pptViewModel: PPTViewModel? = null
    private var rewardNavigationDialogFragment: RewardNavigationDialogFragment? = null
    private var settingDialogFragment: LiveShowSettingDialogFragment? = null
    private var speakListDialogFragment: SpeakListDialogFragment? = null
    private var studentSpeakMenuDialogFragment: StudentSpeakMenuDialogFragment? = null
    private var rewardTabs: ArrayList<String> = arrayListOf()

    /**
     * Evaluated once when the activity object is constructed, giving 62 dp in landscape and 76 dp
     * in portrait.
     */
    private val likeButtonEndMargin = if (isLandscape) getDp(62) else getDp(76)

    private var waitingSendLike = 0
    private var hasSendLike = 0

    // Sends the likes collected since the last tap pause in one request
    private val mSendHeartRunnable = Runnable {
        // The count goes out before waitingSendLike is cleared. hasSendLike keeps a running total
        // of everything sent.
        liveShowRouterViewModel.liveRoom.liveShowVM.requestSendLiveLike(waitingSendLike)
        hasSendLike += waitingSendLike
        waitingSendLike = 0
    }

    private fun initBottomMenuView() {

        val likeMenuBg = DrawableBuilder()
            .rounded()
            .solidColor(resources.getColor(R.color.bjy_live_show_item_bg_color))
            .build()

        findViewById<RelativeLayout>(R.id.open_chat_rl).background = DrawableBuilder()
            .cornerRadius(getDp(20))
            .solidColor(resources.getColor(R.color.bjy_live_show_item_bg_color))
            .build()

        findViewById<RelativeLayout>(R.id.open_chat_rl).setOnClickListener {
            if (messageSendFragment == null) {
                messageSendFragment = MessageSendFragment.newInstance()
            }
            messageSendFragment?.arguments = Bundle().apply {
                putBoolean("SHOW_EMOJI", false)
            }
            showDialogFragment(messageSendFragment)

        }

        findViewById<AppCompatImageView>(R.id.open_chat_iv).setOnClickListener {
            if (messageSendFragment == null) {
                messageSendFragment = MessageSendFragment.newInstance()
            }
            messageSendFragment?.arguments = Bundle().apply {
                putBoolean("SHOW_EMOJI", true)
            }
            showDialogFragment(messageSendFragment)
        }

        // One drawable instance is set on all five icons.
        findViewById<AppCompatImageView>(R.id.shop_menu_iv).background = likeMenuBg
        findViewById<AppCompatImageView>(R.id.speak_apply_iv).background = likeMenuBg
        findViewById<AppCompatImageView>(R.id.gift_menu_iv).background = likeMenuBg
        findViewById<AppCompatImageView>(R.id.menu_iv).background = likeMenuBg
        findViewById<AppCompatImageView>(R.id.like_menu_iv).background = likeMenuBg

        findViewById<TextView>(R.id.like_count_tv).background = DrawableBuilder()
            .cornerRadius(getDp(8))
            .solidColor(resources.getColor(R.color.white))
            .build()

        findViewById<AppCompatImageView>(R.id.shop_menu_iv).setOnClickListener {
            if (shopFragment == null) {
                shopFragment = ShopContainerFragment()
            }
            supportFragmentManager.beginTransaction()
                .replace(R.id.shopContainer, shopFragment!!)
                .commitAllowingStateLoss()
        }
        findViewById<AppCompatImageView>(R.id.speak_apply_iv).setOnClickListener {
            // speakStatus 2 switches speaking and local video off. Status 1 withdraws the pending
            // apply. Any other value opens the apply menu. Every path that acts resets the status
            // to 0.
            if (liveShowRouterViewModel.speakStatus.value == 2) {
                liveShowRouterViewModel.liveRoom.mediaVM.updateSpeakStatus(false)
                liveShowRouterViewModel.notifyLocalVideoChanged.value = false
                liveShowRouterViewModel.speakStatus.value = 0
                pptViewModel?.showSpeakApplyCanceled?.value = Unit
            } else if (liveShowRouterViewModel.speakStatus.value == 1) {
                // Set before the cancel request is issued.
                isCancelSpeakSelf = true
                liveShowRouterViewModel.liveRoom.speakQueueVM.cancelSpeakApply()
                liveShowRouterViewModel.speakStatus.value = 0
            } else {
                if (studentSpeakMenuDialogFragment == null) {
                    studentSpeakMenuDialogFragment = StudentSpeakMenuDialogFragment(liveShowRouterViewModel)
                }
                if (studentSpeakMenuDialogFragment?.isAdded == false) {
                    showDialogFragment(studentSpeakMenuDialogFragment)
                }
            }
        }
        findViewById<AppCompatImageView>(R.id.call_manage_ic).setOnClickListener {
            // A new fragment is built on every tap, so isAdded is false for it and the apply count
            // is reset to 0 each time it is shown.
            speakListDialogFragment = SpeakListDialogFragment(liveShowRouterViewModel)
            if (speakListDialogFragment?.isAdded == false) {
                showDialogFragment(speakListDialogFragment)
                liveShowRouterViewModel.speakApplyCount.value = 0
            }
        }
        findViewById<AppCompatImageView>(R.id.gift_menu_iv).setOnClickListener {
            if (rewardNavigationDialogFragment == null) {
                rewardNavigationDialogFragment = RewardNavigationDialogFragment(rewardTabs, liveShowRouterViewModel)
                // The dismiss listener is attached only once, when the fragment is first created,
                // because the same instance is reused afterwards.
                rewardNavigationDialogFragment?.setOnDismissListener {
                    supportFragmentManager.executePendingTransactions()
                    clearScreen(false)
                }
            }
            val inited = rewardNavigationDialogFragment?.isAdded ?: false
            // The screen is cleared only when the dialog was not already added and
            // showDialogFragment reports that it was shown.
            if (!inited && showDialogFragment(rewardNavigationDialogFragment)) {
                clearScreen(true)
            }
        }

        findViewById<AppCompatImageView>(R.id.menu_iv).setOnClickListener {
            if (settingDialogFragment == null) {
                settingDialogFragment = LiveShowSettingDialogFragment(liveShowRouterViewModel)
                settingDialogFragment?.setOnDismissListener {
                    clearScreen(false)
                }
            }
            val inited = settingDialogFragment?.isAdded ?: false
            if (!inited && showDialogFragment(settingDialogFragment)) {
                clearScreen(true)
            }
        }

        findViewById<AppCompatImageView>(R.id.like_menu_iv).setOnClickListener {
            findViewById<TCHeartLayout>(R.id.heartLayout).addFavor(likeButtonEndMargin)
            findViewById<TCHeartLayout>(R.id.heartLayout).removeCallbacks(mSendHeartRunnable)
            waitingSendLike++
            showRealLikeCount(liveShowRouterViewModel.liveRoom.liveShowVM.liveLikeCount)
            findViewById<TCHeartLayout>(R.id.heartLayout).postDelayed(mSendHeartRunnable, 500)
        }
    }

    override fun enterRoom(liveRoom: LiveRoom?) {
        disposables = CompositeDisposable()
        val routerViewModelCreator: (() -> LiveShowRouterViewModel)? = { LiveShowRouterViewModel() }
        // ViewModelProvider returns the instance already held by this activity, so on a later
        // enterRoom these factories do not run again and the existing view models come back.
        liveShowRouterViewModel = if (routerViewModelCreator == null) {
            ViewModelProvider(this).get(LiveShowRouterViewModel::class.java)
        } else {
            ViewModelProvider(this, BaseViewModelFactory(routerViewModelCreator)).get(LiveShowRouterViewModel::class.java)

        }

        // Built after liveShowRouterViewModel, which it takes as a constructor argument. The chat
        // and PPT view models depend on it in the same way.
        liveShowRoomViewModel = ViewModelProvider(this, BaseViewModelFactory { LiveShowRoomViewModel(liveShowRouterViewModel) }).get(LiveShowRoomViewModel::class.java)

        liveShowChatViewModel = ViewModelProvider(this, BaseViewModelFactory { ChatViewModel(liveShowRouterViewModel) }).get(ChatViewModel::class.java)

        // Counts every call, including reconnects.
        enterCount++
        replaceFragment(findViewById<FrameLayout>(R.id.top_full_container).id, getLoadingFragment())
        if (liveRoom == null) {
            when {
                joinCodeEnterRoomModel != null -> {
                    liveShowRouterViewModel.liveRoom = LiveSDK.enterRoom(
                        this,
                        joinCodeEnterRoomModel,
                        getLoadingFragment().launchListener
                    )
                    // The base class routerViewModel is pointed at the same room object.
                    routerViewModel.liveRoom = liveShowRouterViewModel.liveRoom
                }
                signEnterRoomModel != null -> {
                    liveShowRouterViewModel.liveRoom = LiveSDK.enterRoom(
                        this,
                        signEnterRoomModel,
                        getLoadingFragment().launchListener
                    )
                    routerViewModel.liveRoom = liveShowRouterViewModel.liveRoom
                }
                else -> {
                    // With no room and no enter model, the activity closes and returns before any
                    // listener or view setup.
                    showToastMessage("进直播间失败")
                    finish()
                    return
                }
            }
            liveShowRouterViewModel.isReConnect = false
        } else {
            liveShowRouterViewModel.liveRoom = liveRoom
            liveRoom.reconnect(getLoadingFragment().launchListener)
            liveShowRouterViewModel.isReConnect = true
        }
        pptViewModel = ViewModelProvider(
            this,
            BaseViewModelFactory { PPTViewModel(liveShowRouterViewModel) }).get(PPTViewModel::class.java)
        // These run last, after liveRoom, isReConnect and pptViewModel have been assigned.
        observeActions()
        initView()
        initLiveRoomListener()
    }

    override fun onBackPressed() {
        // With no exit listener, back press is routed to actionExit instead of the default
        // behaviour.
        if (lpRoomExitListener == null) {
            liveShowRouterViewModel.actionExit.value = Unit
        } else {
            super.onBackPressed()
        }

    }

    private fun handleError(it: LPError?) {
        // Code -21 goes to the kick-out dialog. Any other error first removes the loading
        // fragment.
        when (it?.code) {
            -21L -> showKickOutDlg(it)
            else -> {
                if (getLoadingFragment().isAdded) {
                    removeFragment(getLoadingFragment())
                }
                // Returns without showing another dialog while the error fragment is already
                // added.
                if (getErrorFragment().isAdded) {
                    return
                }
                showErrorDlg(it)
            }
        }
    }

    companion object {
        /**
         * Held in the companion object, so it outlives this activity and the same instance is
         * reused by later instances.
         */
        private var shopFragment: Fragment? = null
        private var lpRoomExitListener: LiveShowSDKWithUI.LPRoomExitListener? = null
    }
}
