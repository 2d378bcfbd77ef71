package com.baijiayun.liveshow.ui

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.os.HandlerCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.baijiayun.livecore.LiveSDK
import com.baijiayun.livecore.context.LPError
import com.baijiayun.livecore.context.LiveRoom
import com.baijiayun.livecore.models.LPLiveGiftModel
import com.baijiayun.liveshow.ui.base.LiveShowRouterViewModel
import com.baijiayun.liveshow.ui.chat.ChatPadFragment
import com.baijiayun.liveshow.ui.chat.ChatViewModel
import com.baijiayun.liveshow.ui.chat.MessageSendFragment
import com.baijiayun.liveshow.ui.error.ErrorPadFragment
import com.baijiayun.liveshow.ui.loading.LoadingPadFragment
import com.baijiayun.liveshow.ui.mainvideopanel.MainVideoFragment
import com.baijiayun.liveshow.ui.mainvideopanel.StudentVideoMenuDialogFragment
import com.baijiayun.liveshow.ui.toolbox.LiveShowLotteryFragment
import com.baijiayun.liveshow.ui.toolbox.more.setting.LiveShowSettingDialogFragment
import com.baijiayun.liveshow.ui.toolbox.more.share.ShareDialogFragment
import com.baijiayun.liveshow.ui.toolbox.reward.dialog.RechargeDialogFragment
import com.baijiayun.liveshow.ui.toolbox.reward.dialog.RewardNavigationDialogFragment
import com.baijiayun.liveshow.ui.toolbox.speak.SpeakListDialogFragment
import com.baijiayun.liveshow.ui.toolbox.speak.StudentSpeakMenuDialogFragment
import com.baijiayun.liveshow.ui.wxapi.BaseWePayImpl
import com.baijiayun.liveshow.ui.wxapi.WePayAPI
import com.baijiayun.liveuibase.base.LiveRoomActivity
import com.baijiayun.liveuibase.ppt.PPTViewModel
import com.baijiayun.liveuibase.toolbox.lottery.LotteryAnimFragment
import com.baijiayun.liveuibase.utils.getDp
import com.baijiayun.liveuibase.utils.removeViewFromParent
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

open class LiveShowActivity : LiveRoomActivity() {
    private var disposableOfCheckOrderStatus: Disposable? = null
    private var disposableOfSpeakMessageTimer: Disposable? = null
    internal var disposableOfLikeHeart: Disposable? = null
    private var disposableOfLotteryTimer: Disposable? = null
    private var isCancelSpeakSelf = false
    private var isClearScreenDragEnable = false
    private var enterCount = 0
    private var hasSendLike: Int = 0
    private var waitingSendLike: Int = 0
    internal var waitingShowLike: Int = 0
    private var wePayImpl: BaseWePayImpl? = null
    private var lotteryFragment: LiveShowLotteryFragment? = null
    internal var lotteryAnimFragment: LotteryAnimFragment? = null
    private var isShowAnnouncement = false
    private var disposables: CompositeDisposable? = null
    private var liveShowRoomViewModel: LiveShowRoomViewModel? = null
    private var liveShowChatViewModel: ChatViewModel? = null
    private var pptViewModel: PPTViewModel? = null
    private var hasHandleImmersiveStatusBar = false
    private var mobileNetworkDialogShown = false
    private var messageSendFragment: MessageSendFragment? = null
    private var rewardNavigationDialogFragment: RewardNavigationDialogFragment? = null
    private var rechargeDialogFragment: RechargeDialogFragment? = null
    private var waitDialog: Dialog? = null
    private var speakListDialogFragment: SpeakListDialogFragment? = null
    private var disposeOfLoginConflict: Disposable? = null
    private var disposeOfAnnouncementChange: Disposable? = null
    private var studentSpeakMenuDialogFragment: StudentSpeakMenuDialogFragment? = null
    private var studentVideoMenuDialogFragment: StudentVideoMenuDialogFragment? = null
    private var shareDialogFragment: ShareDialogFragment? = null
    private var settingDialogFragment: LiveShowSettingDialogFragment? = null
    private val loadingFragment: LoadingPadFragment by lazy { LoadingPadFragment() }
    private val mainContainer: FrameLayout by lazy {
        FrameLayout(this@LiveShowActivity)
    }
    val likeButtonEndMargin = getDp(10)

    protected lateinit var liveShowRouterViewModel: LiveShowRouterViewModel

    private val showErrorObserver: Observer<LPError> by lazy {
        Observer<LPError> {
            handleError(it)
        }
    }

    private val kickOutObserver: Observer<LPError> by lazy {
        // A kicked-out user is released without quitting the room and without finishing the
        // activity, then the error is shown.
        Observer<LPError> {
            releaseSelf(false, false)
            handleError(it)
        }
    }

    private val navigateToMainObserver: Observer<Boolean> by lazy {
        Observer<Boolean> {
            if (it == true) {
                navigateToMain()
            }
        }
    }

    private val errorFragment: ErrorPadFragment by lazy { ErrorPadFragment() }

    private var rewardTabs = ArrayList<String>()

    private fun initToolBox() {
        giftModelsOld.apply {
            add(
                LPLiveGiftModel(
                    5, R.drawable.bjls_ic_rocket,
                    R.drawable.bjls_ic_rocket_big, true
                )
            )
            add(
                LPLiveGiftModel(
                    0, R.drawable.bjls_ic_666,
                    R.drawable.bjls_ic_666_big, true
                )
            )
            add(
                LPLiveGiftModel(
                    1, R.drawable.bjls_ic_love,
                    R.drawable.bjls_ic_love_big, false
                )
            )
            add(
                LPLiveGiftModel(
                    2, R.drawable.bjls_ic_award,
                    R.drawable.bjls_ic_award_big, false
                )
            )
            add(
                LPLiveGiftModel(
                    3, R.drawable.bjls_ic_car,
                    R.drawable.bjls_ic_car_big, false
                )
            )
            add(
                LPLiveGiftModel(
                    4, R.drawable.bjls_ic_flower,
                    R.drawable.bjls_ic_flower_big, false
                )
            )
            add(
                LPLiveGiftModel(
                    6, R.drawable.bjls_ic_rainbow,
                    R.drawable.bjls_ic_rainbow_big, false
                )
            )
            add(
                LPLiveGiftModel(
                    7, R.drawable.bjls_ic_star,
                    R.drawable.bjls_ic_star_big, false
                )
            )
        }
    }

    private fun destroyToolBox() {
        giftModelsOld.clear()
    }

    /**
     * Returns null until the router view model holds a room, so callers must handle null.
     */
    override fun getLiveRoom(): LiveRoom? = if (liveShowRouterViewModel.isLiveRoomInitialized)
        liveShowRouterViewModel.liveRoom
    else null


    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Replaces the stored intent so the onResume that follows reads the new payment extras in
        // handleWePayCallback.
        setIntent(intent)
    }

    //微信支付结果回调
    private val resultCallback by lazy {
        WePayAPI.ResultCallback { errCode, errString ->
            val dialogTipTv = waitDialog?.findViewById<TextView>(R.id.bjy_show_progressbar_tip)
            dialogTipTv?.text = getString(R.string.bjy_show_recharge_dialog_result)
            // Codes are -2 cancelled, -1 failed and 0 success. Only success queries the order; any
            // other code just leaves the result text on the wait dialog.
            when (errCode) {
                -2 -> {
                    wxPayRelease(getString(R.string.bjy_show_recharge_cancel))
                }
                -1 -> {
                    wxPayRelease(getString(R.string.bjy_show_recharge_error, errString))
                }
                0 -> {
                    queryLastOrderStatus(
                        liveShowRouterViewModel.lastOrderCode,
                        liveShowRouterViewModel.token
                    )
                }
            }
        }
    }

    private val mainLoopHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

    // 定时处理待发送的点赞
    private val mSendHeartRunnable = Runnable {
        // Moves the pending likes into the sent total. For example, 3 waiting and 10 sent become 0
        // waiting and 13 sent.
        if (waitingSendLike > 0) {
            hasSendLike += waitingSendLike
            waitingSendLike = 0
        }
    }

    private fun handleWePayCallback(): Boolean {
        val bundle = intent.extras
        // This branch runs only when the intent still carries an unhandled payment result with an
        // error code; otherwise it returns false so onResume can fall back to polling the order.
        if (bundle != null && bundle.get("wx_pay_not_handle") == true
            && bundle["wx_pay_error_code"] != null
        ) {
            //保证回调只走一次
            intent.putExtra("wx_pay_not_handle", false)
            // The error code extra must be an Int; the cast throws if it is any other type.
            val errorCode = bundle["wx_pay_error_code"] as Int
            val errorMsg = bundle["wx_pay_err_msg"] as String?
            if (wePayImpl == null) {
                // With no wePayImpl the result goes through resultCallback; otherwise wePayImpl
                // receives it instead, never both.
                resultCallback.notifyCheckOrderStatus(errorCode, errorMsg)
            } else {
                wePayImpl?.notifyPaymentCallback(errorCode, errorMsg)
            }
            return true
        }
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme must be set before super.onCreate so the window and views are built with it.
        setTheme(R.style.BJYBaseLiveTheme)
        super.onCreate(savedInstanceState)
        // giftModelsOld is shared by every instance through the companion, and initToolBox only
        // appends. destroyToolBox in releaseSelf is what stops a later onCreate from holding the
        // gifts twice.
        initToolBox()
        setContentView(this.getContentResId())
        // These SDK flags are global; they are set before enterRoom so the room is joined with
        // them in effect.
        LiveSDK.IS_TRTC_VIDEO_RESOLUTION_MODE_LANDSCAPE = false
        hideSysUIComponent()
        LiveSDK.checkTeacherUnique = true
        enterRoom()
    }

    override fun onResume() {
        super.onResume()
        // 当用户取消了点击微信支付弹出的对话框时，没有回调告诉应用支付结果。故在此做查询订单状态，并关闭菊花框，解决用户体验的问题。
        if (!handleWePayCallback()) {
            waitDialog?.also {
                if (it.isShowing) {
                    val dialogTipTv = it.findViewById<TextView>(R.id.bjy_show_progressbar_tip)
                    dialogTipTv?.text = getString(R.string.bjy_show_recharge_dialog_result)
                    // lastOrderCode is the token of this delayed post; releaseSelf removes all
                    // pending callbacks and messages on this handler.
                    HandlerCompat.postDelayed(mainLoopHandler, {
                        if (waitDialog?.isShowing == true) {
                            queryLastOrderStatus(
                                liveShowRouterViewModel.lastOrderCode,
                                liveShowRouterViewModel.token
                            )
                        }
                    }, liveShowRouterViewModel.lastOrderCode, 2 * 1000)
                }
            }
        }
    }

    open fun getContentResId() = R.layout.bjy_show_activity_live_show

    override fun initView() {
        mainContainer.id = View.generateViewId()
        // mainContainer is created once; it is detached from any old parent first because addView
        // throws if the child already has a parent.
        mainContainer.removeViewFromParent()

        findViewById<FrameLayout>(R.id.mainVideoContainer).removeAllViews()
        // -1, -1 is MATCH_PARENT for both width and height.
        findViewById<FrameLayout>(R.id.mainVideoContainer).addView(mainContainer, -1, -1)

        // Commits synchronously and without throwing if state is already saved, so both fragments
        // exist once initView returns.
        supportFragmentManager.beginTransaction()
            .replace(mainContainer.id, MainVideoFragment.newInstance())
            .replace(R.id.chatContainer, ChatPadFragment.newInstance())
            .commitNowAllowingStateLoss()


        findViewById<AppCompatImageView>(R.id.closeIv).setOnClickListener {
            showExitDialog()
        }
        findViewById<View>(R.id.back_background_view).setOnClickListener {
            showExitDialog()
        }
        findViewById<AppCompatImageView>(R.id.closeIv).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.shopContainer).visibility = View.VISIBLE
        findViewById<Button>(R.id.btnStartClass).setOnClickListener {
            liveShowRouterViewModel.liveRoom.requestClassStart()
        }
        initBottomMenuView()
    }

    /**
     * 自身被踢接口
     * */
    private fun releaseSelf(releaseAndQuitRoom: Boolean, quitRoom: Boolean = false) {
        // The pending like runnable is removed first so it cannot run against a room that is being
        // torn down.
        mainLoopHandler.removeCallbacks(mSendHeartRunnable)
        liveRoom.run {
            if (isPlaying) stopPlay()
            if (isPublishing) stopPublish()
        }

        // Everything in this block runs only when destroy() returns a non-null value.
        liveShowRoomViewModel?.destroy()?.run {
            mainLoopHandler.removeCallbacksAndMessages(null)
            releaseViewModels(
                liveShowRoomViewModel,
                liveShowChatViewModel, pptViewModel
            )

            disposableOfSpeakMessageTimer.removeFromCompositeDisposable(disposables)
            disposableOfLikeHeart.removeFromCompositeDisposable(disposables)
            disposableOfLotteryTimer.removeFromCompositeDisposable(disposables)
            disposableOfCheckOrderStatus.removeFromCompositeDisposable(disposables)
            disposeOfLoginConflict.removeFromCompositeDisposable(disposables)
            disposeOfAnnouncementChange.removeFromCompositeDisposable(disposables)

            // The last order code is kept when quitting the room and dropped otherwise.
            if (!quitRoom) {
                removeLastOrderCode()
            }
            // Only releaseAndQuitRoom actually leaves the room; quitRoom alone finishes the
            // activity below.
            if (releaseAndQuitRoom) {
                liveShowRouterViewModel.liveRoom?.quit()
            }
        }

        if (LiveSDK.enableDebuggable) {
            LPLogger.d("LiveShowActivity > releaseSelf")
        }

        // liveShowChatViewModel must be non-null here, or this throws.
        lifecycle.removeObserver(liveShowChatViewModel!!)

        liveRoom?.also {
            it.speakQueueVM?.removeObserver(speakStateObserver)
            it.roomVM?.removeObserver(mRoomObserver)
            it.chatVM?.removeObserver(mChatObserver)
        }

        LPRxUtils.dispose(disposables)
        // The announcement subscription is disposed on its own as well as through the composite.
        LPRxUtils.dispose(disposeOfAnnouncementChange)
        waitDialog?.dismiss()
        waitDialog = null

        // quitRoom finishes the activity unless it is already finishing.
        if (quitRoom && !isFinishing) {
            finish()
        }
        destroyToolBox()
    }

    override fun onBackPressed() {
        // Back never leaves directly; it always goes through the exit dialog or first hides the
        // immersive view.
        showExitDialog()
    }

    override fun onStatusBarSpecify(drawerLayout: DrawerLayout?, rootLayout: ViewGroup?) {
        FlymeSetStatusBarLightMode(window, !(LiveSDK.isDarkMode || LiveSDK.isDeepDarkMode))//flyme设置状态栏黑色字体
    }

    private fun getConflictDialogHolder(): DialogUIHolder? = if (ConfigurationUtils.isTablet(this)) {
        object : DialogUIHolder {
            override val contentId: Int
                get() = R.layout.bjy_show_dialog_conflict_tablet

            override val okButtonId: Int
                get() = R.id.fix_conflict_exit

            override val contentDescriptionTv: Int
                get() = R.id.fix_conflict_content_description

            override val cancelButtonId: Int
                get() = R.id.fix_conflict_cancel
        }
    } else {
        object : DialogUIHolder {
            override val contentId: Int
                get() = R.layout.bjy_show_dialog_conflict

            override val okButtonId: Int
                get() = R.id.bjy_show_exit

            override val contentDescriptionTv: Int
                get() = R.id.bjy_show_content_description

            override val cancelButtonId: Int
                get() = R.id.bjy_show_cancel
        }
    }

    private interface DialogUIHolder {
        val contentId: Int
        val okButtonId: Int
        val contentDescriptionTv: Int
        val cancelButtonId: Int
    }

    internal fun handleLoginConflict(content: String?) {
        // The session is released and the activity finished before the conflict dialog is built.
        releaseSelf(false, quitRoom = true)
        if (isFinishing) return
        hideSysUIComponent()
        val isTablet = ConfigurationUtils.isTablet(this)
        val dialog = Dialog(this, R.style.bjy_base_AlertDialog)
        val tempLoginConflictDialogHolder = getConflictDialogHolder()
        val conflictViews = LayoutInflater.from(this@LiveShowActivity).inflate(tempLoginConflictDialogHolder!!.contentId, null).apply {
            findViewById<TextView>(tempLoginConflictDialogHolder.okButtonId)?.run {
                setOnClickListener {
                    enterCount = 0
                    dialog.dismiss()
                    dialog.dismissWithAnimation()
                    navigateToMain()
                }
            }
            // The cancel button is hidden and the dialog is not cancelable, so the only way out is
            // the OK button, which leaves for the main screen.
            findViewById<TextView>(tempLoginConflictDialogHolder.cancelButtonId)?.run {
                visibility = View.GONE
            }
            findViewById<TextView>(tempLoginConflictDialogHolder!!.contentDescriptionTv)?.run {
                text = content
            }
        }
        dialog.setCancelable(false)
        dialog.setContentView(conflictViews)
        dialog.setOnDismissListener { showSysUIComponent() }
        dialog.show()
    }

    protected open fun navigateToMain() {
        if (isTaskRoot || MainActivity.isAlive) {
            // 如果当前的activity在栈底、或者主界面还存活，就销毁；
            finish()
        } else {
            // 如果是从三方拉起的，则跳转会主界面。
            startActivity(
                Intent(
                    this,
                    MainActivity::class.java
                ).apply { addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP) })
        }
    }

    private fun getLoadingDialog(): Dialog? {
        if (ConfigurationUtils.isTablet(this)) {
            // On tablets, a wait dialog that is already showing is reused instead of being
            // replaced.
            if (waitDialog != null && waitDialog!!.isShowing) {
                return waitDialog
            }
            // Cancelling the tablet dialog still queries the last order, so the outcome is checked
            // either way.
            waitDialog =
                ShowProgressbarDialog(this, true, DialogInterface.OnCancelListener { dialog ->
                    dialog.dismiss()
                    queryLastOrderStatus(
                        liveShowRouterViewModel.lastOrderCode,
                        liveShowRouterViewModel.token
                    )
                }, getString(R.string.bjy_show_recharge))

            waitDialog!!.setOnDismissListener {
                WindowUtils.hideSystemUI(
                    window,
                    LiveSDK.isDarkMode || LiveSDK.isDeepDarkMode
                )
            }
        } else {
            waitDialog = Dialog(this, R.style.bjy_show_CommonDialog)
            waitDialog!!.setContentView(
                LayoutInflater.from(this)
                    .inflate(R.layout.bjy_show_dialog_progressbar_tip, null)
            )
            waitDialog?.setCanceledOnTouchOutside(false)
            waitDialog!!.setOnKeyListener(object : DialogInterface.OnKeyListener {
                override fun onKey(
                    dialog: DialogInterface?,
                    keyCode: Int,
                    event: KeyEvent?
                ): Boolean {
                    // On phones, back is swallowed with a warning while isNotComplete() holds; any
                    // other key goes on as normal.
                    if (keyCode == KeyEvent.KEYCODE_BACK && isNotComplete()) {
                        Toast.makeText(
                            this@LiveShowActivity,
                            R.string.bjy_show_warning,
                            Toast.LENGTH_SHORT
                        ).show()
                        return true
                    }
                    return false
                }
            })
        }
        return waitDialog
    }

    private fun hideSysUIComponent() {
        WindowUtils.hideSystemUI(window, LiveSDK.isDarkMode || LiveSDK.isDeepDarkMode)
        if (FlymeUtils.isFlyme()) {
            FlymeSetStatusBarLightMode(
                window,
                !(LiveSDK.isDarkMode || LiveSDK.isDeepDarkMode)
            )//flyme设置状态栏黑色字体
        }
    }

    /**
     * 显示退出窗口
     */
    private fun showExitDialog() {
        // When the immersive view is showing, the first back or close press only hides it and no
        // dialog appears.
        if (findViewById<View>(R.id.immersiveView).visibility == View.VISIBLE) {
            findViewById<View>(R.id.immersiveView).visibility = View.GONE
            findViewById<View>(R.id.back_background_view).visibility = View.GONE
            return
        }
        // 首先判断是不是 pad，pad 弹窗明显大于手机
        val isTablet = ConfigurationUtils.isTablet(this)
        val dialog = Dialog(this@LiveShowActivity, R.style.bjy_show_CommonDialog)
        dialog.setContentView(R.layout.bjy_show_dialog_quit)
        val quit = dialog.findViewById<View>(R.id.white_board_exit)
        // Going to main without leaving the room is offered only for side-slide documents or on
        // tablets; otherwise only exit and cancel remain.
        if (ConfigUtil.isSideSlideDoc() || isTablet) {
            quit.setOnClickListener {
                navigateToMain()
                dialog.dismiss()
                dialog.dismissWithAnimation()
            }
        } else {
            quit.visibility = View.GONE
        }
        val exit = dialog.findViewById<View>(R.id.bjy_show_exit)
        exit.setOnClickListener {
            // Exit releases the room and quits it before navigating, so streams stop before the
            // activity goes away.
            releaseSelf(true, quitRoom = true)
            navigateToMain()
            dialog.dismiss()
            dialog.dismissWithAnimation()
        }
        val cancel = dialog.findViewById<View>(R.id.bjy_show_cancel)
        cancel.setOnClickListener { dialog.dismiss() }
        dialog.setOnDismissListener { showSysUIComponent() }
        if (isTablet) {
            val params = dialog.window!!.attributes
            params.width = resources.getDimensionPixelOffset(R.dimen.bjy_show_dialog_exit_width)
            dialog.window!!.attributes = params
        }
        dialog.show()
    }


    companion object {
        /**
         * 1000 * 10 = 10 000 ms, that is 10 seconds.
         */
        private var giftSendTimeOut: Long = 1000 * 10//礼物连击timeout时间

        var shouldShowTechSupport = false
        var roomEnterConflictListener: LiveShowSDKWithUI.RoomEnterConflictListener? = null
        var lpRoomExitListener:LiveShowSDKWithUI.LPRoomExitListener? = null
        var lpRoomGiftClickListener: LiveShowSDKWithUI.LPRoomGiftClickListener? = null
        var lpRoomNewGiftClickListener: LiveShowSDKWithUI.LPRoomNewGiftClickListener? = null
        var lpRoomCashClickListener: LiveShowSDKWithUI.LPRoomCashClickListener? = null
        var lpShopProductCallback: LiveShowSDKWithUI.LPShopProductCallback? = null
        var shopFragment: Fragment? = null
        /**
         * Listeners and fields in the companion are static, so they are shared by every instance
         * and outlive any one activity.
         */
        var giftModelsOld: MutableList<LPLiveGiftModel> = ArrayList()
    }
}
