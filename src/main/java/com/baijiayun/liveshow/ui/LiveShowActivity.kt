/*
 * Runs the live-selling room screen. Each entry builds three activity-scoped view models and shows
 * a loading fragment while LiveSDK enters the room, or reconnects an existing one. Once the router
 * view model signals navigate-to-main, it sets up the header, speak, lottery, like, gift, shop and
 * clear-screen UI. Most of the UI reacts to LiveData on LiveShowRouterViewModel, which fragments
 * and dialogs also write to. releaseSelf tears a session down before a re-entry, kick-out or login
 * conflict, and onDestroy quits the room. Recharge goes through a WeChat pay request with a wait
 * dialog, and the companion holds host-app listeners and gift models shared by every instance.
 */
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
import android.widget.RelativeLayout
import androidx.lifecycle.ViewModelProvider
import com.baijiayun.liveshow.ui.drawable.DrawableBuilder
import com.baijiayun.liveshow.ui.shop.ShopContainerFragment
import com.baijiayun.liveshow.ui.toolbox.like.TCHeartLayout
import com.baijiayun.liveuibase.base.BaseViewModelFactory
import com.baijiayun.liveuibase.utils.showToastMessage
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.content.pm.ActivityInfo
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.text.TextUtils
import android.view.WindowInsets
import com.baijiayun.liveshow.ui.toolbox.reward.dialog.PhoneBindDialog
import com.baijiayun.liveshow.ui.view.clearscreen.ClearScreenLayout
import com.baijiayun.liveuibase.utils.enableStartClass
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import java.util.concurrent.TimeUnit
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.baijiayun.livecore.models.LPRedPacketModel
import com.baijiayun.livecore.models.livereward.LPRechargeParamsModel
import com.baijiayun.livecore.utils.DisplayUtils
import com.baijiayun.liveshow.ui.toolbox.more.redpacket.LiveShowRedPacketPublishWindow
import com.baijiayun.liveshow.ui.wxapi.SignModel
import com.baijiayun.liveuibase.base.BaseLayer
import com.baijiayun.liveuibase.base.BaseWindow
import com.baijiayun.liveuibase.utils.RxUtils
import com.baijiayun.liveuibase.utils.convertLikeCount
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.Lifecycle
import com.baijia.bjydialog.MaterialDialog
import com.baijiayun.glide.Glide
import com.baijiayun.livecore.context.LPConstants
import com.baijiayun.livecore.utils.CommonUtils
import com.baijiayun.livecore.utils.LPRxUtils
import com.baijiayun.livecore.utils.ToastCompat
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.UnderlineSpan
import android.widget.ScrollView
import com.baijiayun.livecore.models.LPLotteryResultModel
import com.baijiayun.livecore.models.imodels.IAnnouncementModel
import com.baijiayun.liveuibase.toolbox.lottery.LotteryCommandBubbleView
import android.view.WindowInsetsController
import androidx.appcompat.content.res.AppCompatResources
import com.baijiayun.liveshow.ui.ppt.LiveShowPPTFragment
import com.baijiayun.liveshow.ui.shop.ShopExplainFragment
import com.baijiayun.liveuibase.utils.BarUtils
import com.baijiayun.liveuibase.utils.isUserAdmin
import com.baijia.bjydialog.DialogAction
import com.baijiayun.livecore.listener.OnSpeakApplyCountDownListener
import com.baijiayun.livecore.models.imodels.IUserModel
import com.baijiayun.liveshow.ui.error.ErrorFragmentModel
import com.baijiayun.livecore.utils.LPLogger
import androidx.lifecycle.ViewModel
import com.baijiayun.livecore.models.imodels.IMediaModel
import io.reactivex.functions.Consumer
import java.util.LinkedList
import java.util.Queue

/**
 * 大直播业务主页面
 *
 */
open class LiveShowActivity : LiveRoomActivity() {
    /**
     * Subscription of the order-status query started by queryLastOrderStatus. Each new query
     * disposes the previous one first, and onDestroy disposes it, so a late answer cannot toast on
     * a closed screen.
     */
    private var disposableOfCheckOrderStatus: Disposable? = null
    /**
     * Three-second timer that hides the speak message banner. showSpeakMessage disposes the
     * previous timer, so a newer message gets its own full three seconds instead of being hidden
     * early.
     */
    private var disposableOfSpeakMessageTimer: Disposable? = null
    /**
     * Interval that drains waitingShowLike, one pair of hearts every 50 ms. Null means no drain is
     * running, and the like-count observer uses that to decide whether to start one.
     */
    internal var disposableOfLikeHeart: Disposable? = null
    private var disposableOfLotteryTimer: Disposable? = null
    /**
     * Set when the user withdraws a pending apply. The next refusal message from the room is then
     * swallowed once by the speakMessage observer, so the user is not told they were refused after
     * cancelling.
     */
    private var isCancelSpeakSelf = false
    /**
     * Becomes true only after afterNavigateToMain turns dragging on for a non-admin in video mode.
     * The warm-up video observer reads it to decide whether dragging may be turned back on when
     * warm-up ends.
     */
    private var isClearScreenDragEnable = false
    /**
     * Counts enterRoom calls made by this instance. The exit button of the login-conflict dialog
     * resets it to zero.
     */
    private var enterCount = 0
    /**
     * Likes this user already sent that the last server count may not include yet. It is added to
     * the shown total, and it is reset to zero whenever a new server count arrives.
     */
    private var hasSendLike: Int = 0
    /**
     * Taps collected since the last flush. mSendHeartRunnable sends them 500 ms after the latest
     * tap, and until then they are counted in the shown total.
     */
    private var waitingSendLike: Int = 0
    /**
     * Heart pairs still waiting to be animated for likes that arrived from the server. It is
     * capped at 100.
     */
    internal var waitingShowLike: Int = 0
    /**
     * Created anew for each payment in startWePay. While it is null, a pay result carried in the
     * intent goes straight to resultCallback.
     */
    private var wePayImpl: BaseWePayImpl? = null
    private var lotteryFragment: LiveShowLotteryFragment? = null
    internal var lotteryAnimFragment: LotteryAnimFragment? = null
    /**
     * Mirrors whether the announcement scroll view is expanded. The header click toggles on it.
     */
    private var isShowAnnouncement = false
    /**
     * A fresh set is created in every enterRoom. It holds the room-reload and WebRTC-change
     * subscriptions and is disposed in releaseSelf and in onDestroy.
     */
    private var disposables: CompositeDisposable? = null
    private lateinit var liveShowRoomViewModel: LiveShowRoomViewModel
    private lateinit var liveShowChatViewModel: ChatViewModel
    private var pptViewModel: PPTViewModel? = null
    /**
     * Makes immersiveStatusBar run once per activity. Its margin changes add to the existing
     * margins, so a second run on re-entry would shift the views again.
     */
    private var hasHandleImmersiveStatusBar = false
    /**
     * The mobile-network dialog is shown at most once per activity. Later events of that code only
     * show a short message.
     */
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
    /**
     * One instance per activity. It is shown at every enterRoom, removed on navigate-to-main or on
     * error, and its launchListener is the callback passed to LiveSDK.
     */
    private val loadingFragment: LoadingPadFragment by lazy { LoadingPadFragment() }
    /**
     * Hosts MainVideoFragment. It is moved between mainVideoContainer and full_container for full
     * screen, so the fragment keeps running while its parent changes.
     */
    private val mainContainer: FrameLayout by lazy {
        FrameLayout(this@LiveShowActivity)
    }

    /**
     * Reassigned by every enterRoom. After releaseSelf clears the view model store, it still
     * points to the cleared instance until the next enterRoom runs.
     */
    lateinit var liveShowRouterViewModel: LiveShowRouterViewModel

    /**
     * Registered with observeForever in observeActions, so it also fires while the activity is
     * stopped. It must be removed in removeObservers, and lazy keeps the same instance for both
     * calls.
     */
    private val showErrorObserver: Observer<LPError> by lazy {
        Observer<LPError> {
            handleError(it)
        }
    }

    /**
     * A kick-out releases the session but keeps the activity, then shows the matching error UI.
     * Like the error observer, it is registered forever and removed in removeObservers.
     */
    private val kickOutObserver: Observer<LPError> by lazy {
        Observer<LPError> {
            releaseSelf(false, false)
            handleError(it)
        }
    }

    /**
     * Only a true value triggers navigateToMain; false and null are ignored.
     */
    private val navigateToMainObserver: Observer<Boolean> by lazy {
        Observer<Boolean> {
            if (it == true) {
                navigateToMain()
            }
        }
    }

    /**
     * Single error fragment per activity. handleError and the -1 room event skip showing it again
     * while it is already added.
     */
    private val errorFragment: ErrorPadFragment by lazy { ErrorPadFragment() }

    /**
     * Rebuilt by the reward-config observer with "cash" and/or "gift". The same list object is
     * handed to RewardNavigationDialogFragment when it is first made, so later rebuilds reach that
     * fragment through the shared reference.
     */
    private var rewardTabs = ArrayList<String>()

    /**
     * Appends eight built-in gifts to the static giftModelsOld list, once per onCreate. The ids
     * are 0 to 7, but they are added starting with 5 and 0, so the list order is not the id order.
     * Anything host code added before onCreate stays in front of these.
     */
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

    /**
     * Clears the static list, including entries that host code added through addGiftModels or set
     * through setGiftModels. initToolBox runs only in onCreate, so after a release the list stays
     * empty unless something refills it.
     */
    private fun destroyToolBox() {
        giftModelsOld.clear()
    }

    /**
     * Returns null until the router view model holds a room, so base-class code can call it safely
     * before or during enterRoom.
     */
    override fun getLiveRoom(): LiveRoom? = if (liveShowRouterViewModel.isLiveRoomInitialized)
        liveShowRouterViewModel.liveRoom
    else null

    /**
     * Keeps the newest intent as the activity's intent. handleWePayCallback in onResume then reads
     * the pay-result extras it carries.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        setIntent(intent)
    }

    //微信支付结果回调
    private val resultCallback by lazy {
        // Handles a pay result. The tip text switches to the result message first. Code -2 closes
        // the wait dialog with the cancel text and -1 with the error text plus errString. Code 0
        // keeps the dialog open and asks the server for the last order's status, so the final
        // toast comes from that query. Any other code leaves the dialog unchanged.
        WePayAPI.ResultCallback { errCode, errString ->
            val dialogTipTv = waitDialog?.findViewById<TextView>(R.id.bjy_show_progressbar_tip)
            dialogTipTv?.text = getString(R.string.bjy_show_recharge_dialog_result)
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

    /**
     * Main-looper handler for the delayed order query in onResume. releaseSelf clears all of its
     * callbacks.
     */
    private val mainLoopHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * Handles a pay result that arrived through intent extras. The flag and the error code must
     * both be present. It returns true when a result was dispatched, which makes onResume skip its
     * own fallback query.
     */
    private fun handleWePayCallback(): Boolean {
        val bundle = intent.extras
        if (bundle != null && bundle.get("wx_pay_not_handle") == true
            && bundle["wx_pay_error_code"] != null
        ) {
            //保证回调只走一次
            intent.putExtra("wx_pay_not_handle", false)
            // Cast as Int without a check; the condition above only ensures the code is present.
            val errorCode = bundle["wx_pay_error_code"] as Int
            val errorMsg = bundle["wx_pay_err_msg"] as String?
            if (wePayImpl == null) {
                resultCallback.notifyCheckOrderStatus(errorCode, errorMsg)
            } else {
                wePayImpl?.notifyPaymentCallback(errorCode, errorMsg)
            }
            return true
        }
        return false
    }

    /**
     * The theme is set before super so the window is created with it. The built-in gifts are added
     * before the layout is set, and the no-argument enterRoom runs last, after the window's system
     * UI is hidden.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.BJYBaseLiveTheme)
        super.onCreate(savedInstanceState)
        initToolBox()
        setContentView(this.getContentResId())
        LiveSDK.IS_TRTC_VIDEO_RESOLUTION_MODE_LANDSCAPE = false
        hideSysUIComponent()
        // Turns the unique-teacher check on for this entry. navigateToMain turns it back off after
        // a successful entry.
        LiveSDK.checkTeacherUnique = true
        enterRoom()
    }

    /**
     * Fallback for leaving the pay app without a callback. If no intent result is waiting and the
     * wait dialog is still up, the tip changes and the order is queried 2 s later, but only if the
     * dialog is still showing then. For example, if the callback lands during those 2 s,
     * wxPayRelease closes the dialog and the delayed query does nothing.
     */
    override fun onResume() {
        super.onResume()
        // 当用户取消了点击微信支付弹出的对话框时，没有回调告诉应用支付结果。故在此做查询订单状态，并关闭菊花框，解决用户体验的问题。
        if (!handleWePayCallback()) {
            waitDialog?.also {
                if (it.isShowing) {
                    val dialogTipTv = it.findViewById<TextView>(R.id.bjy_show_progressbar_tip)
                    dialogTipTv?.text = getString(R.string.bjy_show_recharge_dialog_result)
                    // The posted task is tagged with lastOrderCode as its token; releaseSelf
                    // removes it anyway with removeCallbacksAndMessages(null).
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

    /**
     * Runs on every entry from enterRoom. It moves mainContainer back into an emptied
     * mainVideoContainer and replaces the video and chat fragments with commitNow. That way they
     * exist before initLiveRoomListener attaches the room listener.
     */
    override fun initView() {
        // A fresh id on each entry; the transaction below targets it, so the previous video
        // fragment's container id is not reused.
        mainContainer.id = View.generateViewId()
        mainContainer.removeViewFromParent()

        findViewById<FrameLayout>(R.id.mainVideoContainer).removeAllViews()
        findViewById<FrameLayout>(R.id.mainVideoContainer).addView(mainContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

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
        // Asks the room to start class. The visibility of this button is driven by
        // classStartedObserver and by the full-screen switch.
        findViewById<Button>(R.id.btnStartClass).setOnClickListener {
            liveShowRouterViewModel.liveRoom.requestClassStart()
        }
        // The bottom bar is rewired on every entry, so each click listener is replaced rather than
        // added a second time.
        initBottomMenuView()
    }

    /**
     * 自身被踢接口
     * */
    private fun releaseSelf(releaseAndQuitRoom: Boolean, quitRoom: Boolean = false) {
        // Drops a pending like flush, so no like request goes out for a room that is being
        // released.
        mainLoopHandler.removeCallbacks(mSendHeartRunnable)
        // Removing fragments and executing the transaction at once lets their teardown finish
        // before media stops and the view models are cleared.
        removeAllFragment()
        supportFragmentManager.executePendingTransactions()
        liveRoom?.run {
            // Playing and publishing are stopped before the view models go, while the room object
            // is still reachable through them.
            if (isPlaying) stopPlay()
            if (isPublishing) stopPublish()
        }

        // The room view model is destroyed before the store is cleared, so subscriptions tied to
        // it with AutoDispose, such as the speak-apply deny stream, end here.
        liveShowRoomViewModel.destroy()
        mainLoopHandler.removeCallbacksAndMessages(null)
        // Clears the whole view model store, the router and PPT view models included, so enterRoom
        // must create every one again before they are used.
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

        // A kick-out, conflict or re-entry release forgets the pending order code. That also makes
        // isNotComplete false, so the back key no longer blocks the phone wait dialog.
        if (!quitRoom) {
            removeLastOrderCode()
        }
        // Only doReEnterRoom with reEnterRoom true passes this, so that LiveSDK can enter a fresh
        // room afterwards. A reconnect keeps the room object alive.
        if (releaseAndQuitRoom) {
            liveShowRouterViewModel.liveRoom?.quit()
        }

        if (LiveSDK.enableDebuggable) {
            LPLogger.d("LiveShowActivity > releaseSelf")
        }

        // Unregisters the chat view model from this activity's lifecycle before its store entry is
        // gone.
        lifecycle.removeObserver(liveShowChatViewModel)

        liveRoom?.also {
            it.speakQueueVM?.removeObserver(speakStateObserver)
            it.roomVM?.removeObserver(mRoomObserver)
            it.chatVM?.removeObserver(mChatObserver)
        }

        // Disposes everything in the set. enterRoom makes a new set, so subscriptions added later
        // are not lost into a disposed one.
        LPRxUtils.dispose(disposables)
        LPRxUtils.dispose(disposeOfAnnouncementChange)
        // The wait dialog is closed and dropped, so a payment in progress at release time shows
        // nothing more.
        waitDialog?.dismiss()
        waitDialog = null

        // Only a caller passing quitRoom true closes the activity here. The kick-out, conflict and
        // re-entry paths keep it open.
        if (quitRoom && !isFinishing) {
            finish()
        }
        destroyToolBox()
    }

    /**
     * On Flyme, light themes get dark status-bar text, and dark or deep-dark modes get light text.
     */
    override fun onStatusBarSpecify(drawerLayout: DrawerLayout?, rootLayout: ViewGroup?) {
        FlymeSetStatusBarLightMode(window, !(LiveSDK.isDarkMode || LiveSDK.isDeepDarkMode))//flyme设置状态栏黑色字体
    }

    /**
     * Picks the tablet or phone conflict layout with its matching view ids. handleLoginConflict
     * finds views only through this holder, and a missing id makes its lookup return null, which
     * is then skipped.
     */
    private fun getConflictDialogHolder(): DialogUIHolder = if (ConfigurationUtils.isTablet(this)) {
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

    /**
     * Layout and view ids for the conflict dialog, so one routine can serve both layouts.
     */
    private interface DialogUIHolder {
        val contentId: Int
        val okButtonId: Int
        val contentDescriptionTv: Int
        val cancelButtonId: Int
    }

    internal fun handleLoginConflict(content: String?) {
        // The session is released, keeping the activity, before the conflict dialog is built.
        releaseSelf(false)
        // releaseSelf does not finish here, but the activity may already be finishing. Showing a
        // dialog on a dying window is avoided.
        if (isFinishing) return
        hideSysUIComponent()
        // Non-cancelable and with the cancel button hidden, so the exit button is the only way
        // out. System UI hidden above is shown again on dismiss.
        val dialog = Dialog(this, R.style.bjy_base_AlertDialog)
        val dialogHolder = getConflictDialogHolder()
        val conflictViews = LayoutInflater.from(this@LiveShowActivity).inflate(dialogHolder.contentId, null).apply {
            findViewById<TextView>(dialogHolder.okButtonId)?.run {
                setOnClickListener {
                    // Resets the entry counter, closes the dialog and goes through navigateToMain.
                    enterCount = 0
                    dialog.dismiss()
                    dialog.dismissWithAnimation()
                    navigateToMain()
                }
            }
            findViewById<TextView>(dialogHolder.cancelButtonId)?.run {
                visibility = View.GONE
            }
            findViewById<TextView>(dialogHolder.contentDescriptionTv)?.run {
                text = content
            }
        }
        dialog.setCancelable(false)
        dialog.setContentView(conflictViews)
        dialog.setOnDismissListener { showSysUIComponent() }
        dialog.show()
    }

    /**
     * Builds the recharge wait dialog. On tablets it reuses a dialog that is still showing, and
     * cancelling it triggers an order query. On phones it is a plain dialog whose back key is
     * blocked while an order code is pending.
     */
    private fun getLoadingDialog(): Dialog? {
        if (ConfigurationUtils.isTablet(this)) {
            if (waitDialog != null && waitDialog!!.isShowing) {
                return waitDialog
            }
            waitDialog =
                ShowProgressbarDialog(this, true, DialogInterface.OnCancelListener { dialog ->
                    dialog.dismiss()
                    queryLastOrderStatus(
                        liveShowRouterViewModel.lastOrderCode,
                        liveShowRouterViewModel.token
                    )
                }, getString(R.string.bjy_show_recharge))

            // Dismissal hides the system bars again, which the dialog may have brought back.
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
                    // Back is consumed with a warning toast while lastOrderCode is not empty.
                    // Returning false for other keys leaves their default handling, including back
                    // once the order is settled.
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

    /**
     * Hides the system bars with the theme's light or dark styling; on Flyme it also sets the
     * status-bar text color through that vendor helper.
     */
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
     * Evaluated once when the activity object is built, from isLandscape at that moment: 62 dp
     * landscape, 76 dp portrait. It is passed to addFavor on each like tap.
     */
    private val likeButtonEndMargin = if (isLandscape) getDp(62) else getDp(76)

    // Sends the likes collected since the last tap pause in one request
    private val mSendHeartRunnable = Runnable {
        liveShowRouterViewModel.liveRoom.liveShowVM.requestSendLiveLike(waitingSendLike)
        // For example, five taps each under 500 ms apart end in one request of 5. hasSendLike
        // becomes 5, so the shown total stays ahead of the server until the next count arrives.
        hasSendLike += waitingSendLike
        waitingSendLike = 0
    }

    /**
     * Styles and wires the bottom bar. One rounded drawable is shared as the background of five
     * icons, and the chat entry and like badge get their own shapes.
     */
    private fun initBottomMenuView() {

        val likeMenuBg = DrawableBuilder()
            .rounded()
            .solidColor(resources.getColor(R.color.bjy_live_show_item_bg_color))
            .build()

        findViewById<RelativeLayout>(R.id.open_chat_rl).background = DrawableBuilder()
            .cornerRadius(getDp(20))
            .solidColor(resources.getColor(R.color.bjy_live_show_item_bg_color))
            .build()

        // The text entry and the emoji icon open the same MessageSendFragment. Only the SHOW_EMOJI
        // argument differs (false here, true for the icon), and it is set fresh before every show.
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

        findViewById<AppCompatImageView>(R.id.shop_menu_iv).background = likeMenuBg
        findViewById<AppCompatImageView>(R.id.speak_apply_iv).background = likeMenuBg
        findViewById<AppCompatImageView>(R.id.gift_menu_iv).background = likeMenuBg
        findViewById<AppCompatImageView>(R.id.menu_iv).background = likeMenuBg
        findViewById<AppCompatImageView>(R.id.like_menu_iv).background = likeMenuBg

        findViewById<TextView>(R.id.like_count_tv).background = DrawableBuilder()
            .cornerRadius(getDp(8))
            .solidColor(resources.getColor(R.color.white))
            .build()

        // Uses the static shopFragment, so a fragment given by the host through
        // setLiveShowShopFragment takes the place of ShopContainerFragment. The same instance is
        // put back on every tap.
        findViewById<AppCompatImageView>(R.id.shop_menu_iv).setOnClickListener {
            if (shopFragment == null) {
                shopFragment = ShopContainerFragment()
            }
            supportFragmentManager.beginTransaction()
                .replace(R.id.shopContainer, shopFragment!!)
                .commitAllowingStateLoss()
        }
        // speakStatus works as a small state machine: 0 idle, 1 applying, 2 publishing. At 2 the
        // tap stops speaking and clears local video. At 1 it withdraws the apply and marks it as
        // self-cancelled. At 0 it opens the apply menu, whose choice sets the state to 1.
        findViewById<AppCompatImageView>(R.id.speak_apply_iv).setOnClickListener {
            if (liveShowRouterViewModel.speakStatus.value == 2) {
                liveShowRouterViewModel.liveRoom.mediaVM.updateSpeakStatus(false)
                liveShowRouterViewModel.notifyLocalVideoChanged.value = false
                liveShowRouterViewModel.speakStatus.value = 0
                pptViewModel?.showSpeakApplyCanceled?.value = Unit
            } else if (liveShowRouterViewModel.speakStatus.value == 1) {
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
        // A new list dialog on each tap. Opening it zeroes the pending apply count and refreshes
        // the teacher button, which then loses its selected state.
        findViewById<AppCompatImageView>(R.id.call_manage_ic).setOnClickListener {
            speakListDialogFragment = SpeakListDialogFragment(liveShowRouterViewModel)
            if (speakListDialogFragment?.isAdded == false) {
                showDialogFragment(speakListDialogFragment)
                liveShowRouterViewModel.speakApplyCount.value = 0
                liveShowRouterViewModel.updateTeacherSpeakButton.value = Unit
            }
        }
        // Created once with the shared rewardTabs. The screen is cleared only when
        // showDialogFragment reports success, and it is restored on dismiss after pending
        // transactions run, so the containers come back once the dialog is really gone.
        findViewById<AppCompatImageView>(R.id.gift_menu_iv).setOnClickListener {
            if (rewardNavigationDialogFragment == null) {
                rewardNavigationDialogFragment = RewardNavigationDialogFragment(rewardTabs, liveShowRouterViewModel)
                rewardNavigationDialogFragment?.setOnDismissListener {
                    supportFragmentManager.executePendingTransactions()
                    clearScreen(false)
                }
            }
            val inited = rewardNavigationDialogFragment?.isAdded ?: false
            if (!inited && showDialogFragment(rewardNavigationDialogFragment)) {
                clearScreen(true)
            }
        }

        // Same pattern as the gift dialog: created once, shown only when not added, screen cleared
        // on a successful show and restored on dismiss.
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

        // Each tap floats a heart, pushes the flush back to 500 ms after this tap, and shows the
        // higher total at once. For example, with a server count of 40 and 3 waiting taps, the
        // badge shows 43 before anything is sent.
        findViewById<AppCompatImageView>(R.id.like_menu_iv).setOnClickListener {
            findViewById<TCHeartLayout>(R.id.heartLayout).addFavor(likeButtonEndMargin)
            findViewById<TCHeartLayout>(R.id.heartLayout).removeCallbacks(mSendHeartRunnable)
            waitingSendLike++
            showRealLikeCount(liveShowRouterViewModel.liveRoom.liveShowVM.liveLikeCount)
            findViewById<TCHeartLayout>(R.id.heartLayout).postDelayed(mSendHeartRunnable, 500)
        }
    }

    /**
     * Creates the disposable set and the view models. The provider returns stored ones, or new
     * ones after releaseSelf cleared the store. It then shows the loading fragment and enters or
     * reconnects. Observers are bound before initView and the room listener, so the view models
     * are ready when the fragments look them up.
     */
    override fun enterRoom(liveRoom: LiveRoom?) {
        disposables = CompositeDisposable()
        liveShowRouterViewModel = ViewModelProvider(this, BaseViewModelFactory { LiveShowRouterViewModel() }).get(LiveShowRouterViewModel::class.java)

        liveShowRoomViewModel = ViewModelProvider(this, BaseViewModelFactory { LiveShowRoomViewModel(liveShowRouterViewModel) }).get(LiveShowRoomViewModel::class.java)

        liveShowChatViewModel = ViewModelProvider(this, BaseViewModelFactory { ChatViewModel(liveShowRouterViewModel) }).get(ChatViewModel::class.java)

        enterCount++
        replaceFragment(findViewById<FrameLayout>(R.id.top_full_container).id, loadingFragment)
        // A null room means a new entry, using the join-code model first and the sign model
        // second. The base class's routerViewModel gets the same room.
        if (liveRoom == null) {
            when {
                joinCodeEnterRoomModel != null -> {
                    liveShowRouterViewModel.liveRoom = LiveSDK.enterRoom(
                        this,
                        joinCodeEnterRoomModel,
                        loadingFragment.launchListener
                    )
                    routerViewModel.liveRoom = liveShowRouterViewModel.liveRoom
                }
                signEnterRoomModel != null -> {
                    liveShowRouterViewModel.liveRoom = LiveSDK.enterRoom(
                        this,
                        signEnterRoomModel,
                        loadingFragment.launchListener
                    )
                    routerViewModel.liveRoom = liveShowRouterViewModel.liveRoom
                }
                else -> {
                    // Without either entry model the screen toasts and closes. The return skips
                    // the observer, view and listener setup.
                    showToastMessage("进直播间失败")
                    finish()
                    return
                }
            }
            liveShowRouterViewModel.isReConnect = false
        } else {
            liveShowRouterViewModel.liveRoom = liveRoom
            liveRoom.reconnect(loadingFragment.launchListener)
            liveShowRouterViewModel.isReConnect = true
        }
        pptViewModel = ViewModelProvider(
            this,
            BaseViewModelFactory { PPTViewModel(liveShowRouterViewModel) }).get(PPTViewModel::class.java)
        // Runs on every entry. The view models are new after a release, so their LiveData needs
        // observers again.
        observeActions()
        initView()
        initLiveRoomListener()
    }

    /**
     * Without a host exit listener, back posts actionExit, which the observer turns into the exit
     * dialog. With a listener, the default back leads to the overridden finish, which asks the
     * host.
     */
    override fun onBackPressed() {
        if (lpRoomExitListener == null) {
            liveShowRouterViewModel.actionExit.value = Unit
        } else {
            super.onBackPressed()
        }

    }

    /**
     * Code -21 goes to the kick-out dialog. Any other error removes the loading fragment and shows
     * the error fragment, unless it is already added, which keeps repeated errors from stacking.
     */
    private fun handleError(it: LPError?) {
        when (it?.code) {
            -21L -> showKickOutDlg(it)
            else -> {
                if (loadingFragment.isAdded) {
                    removeFragment(loadingFragment)
                }
                if (errorFragment.isAdded) {
                    return
                }
                showErrorDlg(it)
            }
        }
    }

    // Connects the router view model's LiveData streams to the views of this screen.
    override fun observeActions() {
        liveShowRouterViewModel.run {
            actionExit.observe(this@LiveShowActivity, Observer {
                if (it != null) {
                    showExitDialog()
                }
            })

            // These three use observeForever, so they also fire while the activity is stopped.
            // removeObservers in onDestroy undoes them.
            actionNavigateToMain.observeForever(navigateToMainObserver)

            actionShowError.observeForever(showErrorObserver)

            actionKickOut.observeForever(kickOutObserver)

            actionDismissError.observe(this@LiveShowActivity, Observer {
                if (it != null) {
                    removeFragment(errorFragment)
                }
            })

            actionReEnterRoom.observe(this@LiveShowActivity, Observer {
                if (it != null) {
                    doReEnterRoom(it.first, it.second)
                }
            })

            shouldShowTecSupport.observe(this@LiveShowActivity, teacherTecSupportObserver())

            userCount.observe(this@LiveShowActivity, Observer {
                if (it != null) {
                    // The host is not counted as a viewer. For example, 10 users with a teacher or
                    // presenter present show "9 人观看"; with neither present they show 10.
                    val count = it - if (getLiveRoom().teacherUser != null || getLiveRoom().presenterUser != null) 1 else 0
                    findViewById<TextView>(R.id.tvUserCount).text = count.toString() + " 人观看"
                }
            })

            isTeacherIn.observe(this@LiveShowActivity, Observer {
                updateAvatar()
            })

            actionLiveLikeCount.observe(this@LiveShowActivity, Observer {
                try {
                    // Works out how many likes came from others since the badge was drawn. given
                    // is the badge number minus this user's unsent taps; if the server count is
                    // higher, the difference is queued as heart pairs. For example, with a badge
                    // of 20, 2 waiting taps and a server count of 25: given is 18 and addedLike is
                    // 7.
                    val numWas = findViewById<TextView>(R.id.like_count_tv).text.toString().toInt()
                    val given = numWas - waitingSendLike
                    if (given < it!!) {
                        val addedLike = it + waitingSendLike - numWas
                        waitingShowLike += addedLike
                        // Caps the backlog at 100 pairs, so a burst of likes ends within about 5 s
                        // of animation.
                        waitingShowLike = Math.min(waitingShowLike, 100)
                        // Only one drain runs. Each 50 ms tick takes a red and a green heart from
                        // the pool, animates them and lowers the backlog by one, and the interval
                        // disposes itself once the backlog reaches zero. For example, 7 pairs take
                        // 7 ticks, about 350 ms.
                        if (disposableOfLikeHeart == null) {
                            disposableOfLikeHeart =
                                    Observable.interval(50, TimeUnit.MILLISECONDS)
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe {
                                                if (waitingShowLike <= 0) {
                                                    disposableOfLikeHeart?.dispose()
                                                    disposableOfLikeHeart = null
                                                } else {
                                                    val likeView1 = getLikeHeartView()
                                                    findViewById<ViewGroup>(R.id.rl_like_anim).addView(likeView1)
                                                    likeView1.imageTintList = ColorStateList.valueOf(Color.RED)

                                                    val likeView2 = getLikeHeartView()
                                                    findViewById<ViewGroup>(R.id.rl_like_anim).addView(likeView2)
                                                    likeView2.tag = "animing"
                                                    likeView2.imageTintList = ColorStateList.valueOf(Color.GREEN)

                                                    // The red heart rises 200 dp in 200 ms. The green
                                                    // one rises the same distance over 400 ms after a
                                                    // 100 ms delay. Both fade out over 1000 ms after a
                                                    // 200 ms delay, and when the fade ends they leave
                                                    // the container and go back to the pool.
                                                    ObjectAnimator.ofFloat(likeView1, "translationY", likeView1.translationY, likeView1.translationY - 200f * resources.displayMetrics.density)
                                                            .also {
                                                                it.duration = 200
                                                            }
                                                            .start()

                                                    ObjectAnimator.ofFloat(likeView1, "alpha", 1f, 0f)
                                                            .also {
                                                                it.duration = 1000
                                                                it.startDelay = 200
                                                            }
                                                            .apply {
                                                                addListener(object : AnimatorListenerAdapter() {
                                                                    override fun onAnimationEnd(animation: Animator) {
                                                                        findViewById<ViewGroup>(R.id.rl_like_anim).removeView(likeView1)
                                                                        likeView1.tag = null
                                                                        likeHeartViewPool.offer(likeView1)
                                                                    }
                                                                })
                                                            }
                                                            .start()

                                                    ObjectAnimator.ofFloat(likeView2, "translationY", likeView2.translationY, likeView2.translationY - 200f * resources.displayMetrics.density)
                                                            .also {
                                                                it.duration = 400
                                                                it.startDelay = 100
                                                            }
                                                            .start()

                                                    ObjectAnimator.ofFloat(likeView2, "alpha", 1f, 0f)
                                                            .also {
                                                                it.duration = 1000
                                                                it.startDelay = 200
                                                            }
                                                            .apply {
                                                                addListener(object : AnimatorListenerAdapter() {
                                                                    override fun onAnimationEnd(animation: Animator) {
                                                                        findViewById<ViewGroup>(R.id.rl_like_anim).removeView(likeView2)
                                                                        likeView2.tag = null
                                                                        likeHeartViewPool.offer(likeView2)
                                                                    }
                                                                })
                                                            }
                                                            .start()

                                                    waitingShowLike--
                                                }
                                            }
                        }
                    }
                } catch (e: Exception) {
                }
                // A new server count is taken to include this user's sent likes, so the badge
                // becomes the server count plus the still-unsent taps.
                hasSendLike = 0
                showRealLikeCount(it!!)
            })

            actionLiveGiftSend.observe(this@LiveShowActivity, liveGiftSendObserver())

            actionLiveGiftSendNew.observe(this@LiveShowActivity, liveGiftSendNewObserver())

            actionProductVisible.observe(this@LiveShowActivity, productVisibleObserver())

            isClassStarted.observe(this@LiveShowActivity, classStartedObserver())

            speakApplyCount.observe(this@LiveShowActivity, speakApplyCountObserver())

            updateTeacherSpeakButton.observe(this@LiveShowActivity, updateTeacherSpeakButtonObserver())

            // The icon follows the state. Entering 1 starts the apply request, which may set the
            // state straight back to 0 with a message if class has not started.
            speakStatus.observe(this@LiveShowActivity, Observer {
                when (it) {
                    0 -> {
                        findViewById<AppCompatImageView>(R.id.speak_apply_iv).setImageResource(R.drawable.bjy_show_ic_call)
                    }
                    1 -> {
                        findViewById<AppCompatImageView>(R.id.speak_apply_iv).setImageResource(R.drawable.bjy_show_ic_speaking)
                        requestSpeakApply()
                    }
                    else -> {
                        findViewById<AppCompatImageView>(R.id.speak_apply_iv).setImageResource(R.drawable.bjy_show_ic_speaking)
                    }
                }
            })

            speakMessage.observe(this@LiveShowActivity, Observer {
                // The refusal that follows the user's own withdraw is swallowed once, and the flag
                // is cleared. Empty messages are never shown.
                if (it == getString(R.string.bjy_show_speak_apply_refuse) && isCancelSpeakSelf) {
                    isCancelSpeakSelf = false
                    return@Observer
                }
                if (!TextUtils.isEmpty(it)) showSpeakMessage(it)
            })

            showStudentVideoMenu.observe(this@LiveShowActivity, Observer {
                if (it == null) {
                    return@Observer
                }
                // A menu already open for another user is closed, and a new menu is built for the
                // user in this event.
                if (studentVideoMenuDialogFragment != null && studentVideoMenuDialogFragment!!.isAdded) {
                    studentVideoMenuDialogFragment?.dismissAllowingStateLoss()
                }
                studentVideoMenuDialogFragment = StudentVideoMenuDialogFragment(liveShowRouterViewModel, it)
                showDialogFragment(studentVideoMenuDialogFragment)
            })

            // Full screen moves the video container into full_container, hides the start button
            // and locks landscape. Leaving it moves the container back, locks portrait, and shows
            // the start button only if this user may start class and class has not started.
            switchFullScreen.observe(this@LiveShowActivity, Observer {
                if (it != null) {
                    if (it) {
                        mainContainer.removeViewFromParent()
                        findViewById<FrameLayout>(R.id.full_container).addView(mainContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                        findViewById<Button>(R.id.btnStartClass).visibility = View.GONE
                        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    } else {
                        mainContainer.removeViewFromParent()
                        findViewById<FrameLayout>(R.id.mainVideoContainer).addView(mainContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                        findViewById<Button>(R.id.btnStartClass).visibility = if (enableStartClass(getLiveRoom()) && !liveShowRouterViewModel.getLiveRoom().isClassStarted) View.VISIBLE else View.GONE
                        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    }
                }
            })

            // Same show-once pattern as the gift dialog. The screen is cleared only when the show
            // succeeds and restored on dismiss.
            showShareFragment.observe(this@LiveShowActivity, Observer {
                if (shareDialogFragment == null) {
                    shareDialogFragment = ShareDialogFragment()
                    shareDialogFragment!!.setOnDismissListener { clearScreen(false) }
                }
                if (!(shareDialogFragment != null && shareDialogFragment!!.isAdded)) {
                    if (showDialogFragment(shareDialogFragment)) {
                        clearScreen(true)
                    }
                }
            })

            // The pair carries whether to show and the red packet model; a false first value
            // dismisses the red packet UI.
            showRedPacketFragment.observe(this@LiveShowActivity, Observer {
                if (it != null) {
                    if (it.first) showRedPacketUI(it.second, R.style.BJYShowTheme)
                    else dismissRedPacketUI()
                }
            })

            showRedPacketWindow.observe(this@LiveShowActivity, Observer {
                showRedPacketPublish()
            })

            actionCloseShopFragment.observe(this@LiveShowActivity, Observer {
                removeFragment(shopFragment)
            })

            actionShowToast.observe(this@LiveShowActivity, Observer {
                showToastMessage(this@LiveShowActivity, it)
            })

            // Same show-once pattern as the share dialog, with the router view model passed in for
            // the recharge flow.
            showRechargeFragment.observe(this@LiveShowActivity, Observer {
                if (rechargeDialogFragment == null) {
                    rechargeDialogFragment = RechargeDialogFragment(liveShowRouterViewModel)
                    rechargeDialogFragment!!.setOnDismissListener { clearScreen(false) }
                }
                if (!(rechargeDialogFragment != null && rechargeDialogFragment!!.isAdded)) {
                    if (showDialogFragment(rechargeDialogFragment)) {
                        clearScreen(true)
                    }
                }
            })

            // A new bind dialog for each event. After it is shown, its system bars are made
            // visible: through the insets controller from Android R on, with the stable-layout
            // flag before R.
            showPhoneBindDialog.observe(this@LiveShowActivity, Observer {
                val dialog = PhoneBindDialog(this@LiveShowActivity, phoneBindDialogCallback(this))
                dialog.setViewModel(liveShowRouterViewModel.getLiveRoom().liveShowVM)
                dialog.show()
                val window = dialog.window
                if (window != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        window.decorView.windowInsetsController?.show(WindowInsets.Type.systemBars())
                    } else {
                        @Suppress("DEPRECATION")
                        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    }
                }
            })

            // The gift entrance shows only if the partner config enables it and
            // isShowRewardEntrance agrees. The tabs are rebuilt in place from the current models.
            // For example, two cash models and no gift models give ["cash"].
            notifyRewardConfigChange.observe(this@LiveShowActivity, Observer {
                if (liveShowRouterViewModel.getLiveRoom().partnerConfig.enableLiveSellInteractionGift) {
                    if (isShowRewardEntrance()) {
                        rewardTabs.clear()
                        if (cashModels.size != 0) rewardTabs.add("cash")
                        if (giftModels.size != 0) rewardTabs.add("gift")
                        findViewById<AppCompatImageView>(R.id.gift_menu_iv).visibility = View.VISIBLE
                    } else {
                        findViewById<AppCompatImageView>(R.id.gift_menu_iv).visibility = View.GONE
                    }
                } else {
                    findViewById<AppCompatImageView>(R.id.gift_menu_iv).visibility = View.GONE
                }
            })

            // A fresh progress dialog replaces waitDialog. The order code is stored before the pay
            // app is called, so every later query, from a callback, onResume or a cancel, can find
            // it.
            callUpWePay.observe(this@LiveShowActivity, Observer {
                waitDialog = generateProgressDialog()
                waitDialog?.show()
                liveShowRouterViewModel.lastOrderCode = it.code
                startWePay(convertToSignModel(it))
            })

            // Besides hiding the side containers, clearing closes the clear-screen layout and
            // shows the label that lets the user bring it back.
            clearScreen.observe(this@LiveShowActivity, Observer {
                clearScreen(it)
                if (it) {
                    findViewById<TextView>(R.id.exitClearedTv).visibility = View.VISIBLE
                    findViewById<ClearScreenLayout>(R.id.clearScreenContainer).close()
                } else {
                    findViewById<TextView>(R.id.exitClearedTv).visibility = View.GONE
                    findViewById<ClearScreenLayout>(R.id.clearScreenContainer).open()
                }
            })
        }
    }

    /**
     * Builds the wait dialog used for recharge: a non-cancelable 120×100 dp window with a spinner
     * and a tip below it. The tip carries the id that the pay callbacks search for to update its
     * text.
     */
    private fun generateProgressDialog(): Dialog {
        val generateDialog = Dialog(this)
        generateDialog.setCancelable(false)
        generateDialog.window?.also { window ->
            val contentLayout = ConstraintLayout(window.context)
            contentLayout.layoutParams =  ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            val progressBar = ProgressBar(window.context, null, android.R.attr.progressBarStyleInverse)
            progressBar.isIndeterminate = true
            progressBar.indeterminateTintList = ColorStateList.valueOf(
                    ContextCompat.getColor(
                    window.context,
                    R.color.live_blue))
            progressBar.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT).apply {
                topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            }
            progressBar.id = View.generateViewId()
            contentLayout.addView(progressBar)
            val progressTip = TextView(window.context)
            progressTip.text = "正在调起支付客户端..."
            progressTip.textSize = 15F
            progressTip.layoutParams = ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT).apply {
                bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
                startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                topToBottom = progressBar.id
            }
            progressTip.setPadding(10, 0, 10, 0)  //设置padding
            // This shared id lets resultCallback, onResume and startWePay find the tip in
            // whichever wait dialog is current.
            progressTip.id = R.id.bjy_show_progressbar_tip
            contentLayout.addView(progressTip)  //把静态的文本tv添加进这个默认的布局中
            //设置这个布局到当前window窗口
            window.setContentView(contentLayout)  //添加我们自定义布局
            //设置自定义dialog的背景(设置了4个角的圆角半径)
            window.setBackgroundDrawable(
                    DrawableBuilder()
                            .solidColor(ContextCompat.getColor(window.context, R.color.live_white))
                            .strokeWidth(DisplayUtils.dip2px(window.context, 1f))
                            .strokeColor(ContextCompat.getColor(window.context, R.color.base_progress_gray))
                            .cornerRadius(20)
                            .build())
            //修改布局的宽高
            window.attributes = window.attributes.apply {
                width = DisplayUtils.dip2px(window.context, 120F)
                height = DisplayUtils.dip2px(window.context, 100F)
            }
        }
        return generateDialog
    }

    /**
     * Copies the server's recharge parameters into the pay request model: partnerId goes to mchId
     * and packageField to orderExtend; the rest keep their names.
     */
    private fun convertToSignModel(lpRechargeParamsModel: LPRechargeParamsModel): SignModel {
        val signModel = SignModel()
        signModel.appId = lpRechargeParamsModel.appId
        signModel.mchId = lpRechargeParamsModel.partnerId
        signModel.prepayId = lpRechargeParamsModel.prepayId
        signModel.orderExtend = lpRechargeParamsModel.packageField
        signModel.noncestr = lpRechargeParamsModel.noncestr
        signModel.timestamp = lpRechargeParamsModel.timestamp
        signModel.sign = lpRechargeParamsModel.sign
        return signModel
    }

    /**
     * 开启微信支付
     */
    private fun startWePay(signModel: SignModel) {
        // A new pay object for each payment, with the app id taken from this order's parameters.
        wePayImpl = object : BaseWePayImpl() {
            override fun getAppId(): String = signModel.appId
        }
        wePayImpl?.also {
            with(it){
                registerApp(this@LiveShowActivity, getAppId())
                registerPayCallback(resultCallback)
                // When the request cannot be sent, the message names the first problem found: pay
                // app not installed, then its version not supported, otherwise an unknown error.
                // The dialog then closes.
                if (!requestWePay(signModel)) {
                    val msg = if (!isWxAppInstalled()) {
                        getString(R.string.bjy_show_recharge_not_install_wx)
                    } else if (!isWxApiSupported()) {
                        getString(R.string.bjy_show_recharge_wx_version_not_support)
                    } else {
                        getString(R.string.bjy_show_recharge_wx_callup_unknown_error)
                    }
                    wxPayRelease(msg)
                } else {
                    waitDialog?.findViewById<TextView>(R.id.bjy_show_progressbar_tip)?.text = getString(R.string.bjy_show_recharge_dialog_wait)
                }
            }
        }
    }

    /**
     * 释放微信API，关闭wait dialog, 弹出toast
     */
    private fun wxPayRelease(msg: String) {
        waitDialog?.dismiss()
        waitDialog = null
        wePayImpl?.unRegisterApp()
        showToastMessage(this@LiveShowActivity, msg)
    }
    /**
     * Asks the server whether the order was paid. An empty order code or token ends the flow at
     * once with its own message. Otherwise any earlier query is disposed and the answer sets the
     * toast: true gives success, false gives failure, and an error gives the query-failed text.
     */
    private fun queryLastOrderStatus(orderCode: String, token: String) {
        if (orderCode.isEmpty()) {
            wxPayRelease(getString(R.string.bjy_show_query_order_invalid, orderCode))
            return
        }
        if (token.isEmpty()) {
            wxPayRelease(getString(R.string.bjy_show_query_token_invalid))
            return
        }

        RxUtils.dispose(disposableOfCheckOrderStatus)
        disposableOfCheckOrderStatus = liveShowRouterViewModel.liveRoom.liveShowVM.checkLastOrderStatus(orderCode, token)
                .subscribe({
                    val msg = if (it) {
                        getString(R.string.bjy_show_recharge_succeed)
                    } else {
                        getString(R.string.bjy_show_recharge_failed)
                    }
                    wxPayRelease(msg)
                }, {
                    wxPayRelease(getString(R.string.bjy_show_query_order_failed, it.message))
                })
    }

    /**
     * Only one publish window at a time: a new one is made only if none exists or the last one was
     * destroyed. It is 380 dp tall in portrait.
     */
    override fun showRedPacketPublish() {
        if (redPacketPublishWindow == null || redPacketPublishWindow?.isDestroy() == true) {
            redPacketPublishWindow = LiveShowRedPacketPublishWindow(this)
            redPacketPublishWindow?.setAllowTouch(false)
            showWindow(redPacketPublishWindow, 0, DisplayUtils.dip2px(this, 380f))
        }
    }

    override fun switchRedPacketUI(isShow: Boolean, lpRedPacketModel: LPRedPacketModel?) {
        liveShowRouterViewModel.showRedPacketFragment.value = Pair(isShow, lpRedPacketModel)
    }

    override fun onRepublishRedPacket() {
        liveShowRouterViewModel.showRedPacketWindow.value = Unit
    }

    /**
     * Wraps the window's view in a full-screen, half-black backdrop on the toolbox layer, and
     * tapping the backdrop destroys the window. In landscape the view takes the right half of the
     * screen at full height; in portrait it spans the width at windowHeight, aligned to the
     * bottom.
     */
    override fun showWindow(window: BaseWindow?, windowWidth: Int, windowHeight: Int, center: Boolean) {
        val layout = RelativeLayout(this)
        val p = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                windowHeight)
        if (this.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            p.width = getScreenWidth(this) / 2
            p.height = RelativeLayout.LayoutParams.MATCH_PARENT
            p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
        } else {
            p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
        }
        layout.setOnClickListener { this.destroyWindow(window) }
        layout.addView(window?.view, p)
        layout.setBackgroundColor(ContextCompat.getColor(this, R.color.base_half_black))
        findViewById<BaseLayer>(R.id.live_show_toolbox_window_layer).addView(layout, FrameLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
        RelativeLayout.LayoutParams.MATCH_PARENT))
    }

    /**
     * Removes the window's parent group from the toolbox layer, then lets the window release
     * itself; a null window is ignored.
     */
    override fun destroyWindow(window: BaseWindow?) {
        if (window != null) {
            findViewById<BaseLayer>(R.id.live_show_toolbox_window_layer).removeView(window.parentViewGroup)
            window.onDestroy()
        }
    }

    /**
     * The badge shows the server count plus sent and unsent local likes, formatted by
     * convertLikeCount, and is hidden at zero. For example, 10 from the server, 3 sent and 2
     * waiting show 15.
     */
    private fun showRealLikeCount(remoteLikeCount: Int) {
        findViewById<TextView>(R.id.like_count_tv).visibility = when (remoteLikeCount + hasSendLike + waitingSendLike > 0) {
            true -> View.VISIBLE
            else -> View.GONE
        }
        findViewById<TextView>(R.id.like_count_tv).text = convertLikeCount(remoteLikeCount + hasSendLike + waitingSendLike)
    }

    /**
     * 送礼动画
     */
    fun addGiftAnim(
        sendUserName: String?,
        remoteUrl: String?,
        @DrawableRes localRes: Int?
    ) {
        // Shows a gift banner with the sender's name masked by getEncodePhoneNumber and the gift
        // image. A local drawable wins over the remote URL, which is loaded with Glide.
        val giftContainer = findViewById<LinearLayout>(R.id.giftContainer)
        val childCount = giftContainer.childCount
        val context = this
        val layout = View.inflate(context, R.layout.bjy_show_layout_gift_header, null).apply {
            val roundRadius = DisplayUtils.dip2px(context, 20f)
            findViewById<ConstraintLayout>(R.id.giftBgContainer)
                .background = DrawableBuilder()
                .gradientType(0)
                .gradient(true)
                .gradientColors(0x4D000000, Color.TRANSPARENT, null)
                .cornerRadius(roundRadius)
                .build()

            findViewById<TextView>(R.id.tvName).text =
                CommonUtils.getEncodePhoneNumber(sendUserName)
            if (localRes == null) {
                Glide.with(this.context).load(remoteUrl).into(findViewById<ImageView>(R.id.ivGift))
            } else {
                findViewById<ImageView>(R.id.ivGift).setImageResource(localRes)
            }
        }
        val layoutParams =
            LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
        // At most three banners stay in the container: adding a fourth first removes the oldest,
        // at index 0.
        if (childCount == 3) {
            giftContainer.removeViewAt(0)
        }
        giftContainer.addView(layout, layoutParams)

        // Slide in from 300dp off the left edge to 16dp over 500 ms, then slide back out 2 s later;
        // the view stays in the container afterwards.
        ObjectAnimator.ofFloat(
            layout,
            "translationX",
            -DisplayUtils.dip2px(context, 300f).toFloat(),
            DisplayUtils.dip2px(context, 16f).toFloat()
        ).apply {
            duration = 500
            interpolator = DecelerateInterpolator()
            start()
        }
        layout.postDelayed({
            ObjectAnimator.ofFloat(
                layout,
                "translationX",
                DisplayUtils.dip2px(context, 16f).toFloat(),
                -DisplayUtils.dip2px(context, 300f).toFloat()
            ).apply {
                interpolator = DecelerateInterpolator()
                start()
            }
        }, 2000)
    }

    // 中途退出
    private fun showKickOutDlg(error: LPError) {
        // The session is released before the dialog, so nothing plays behind it. The dialog cannot
        // be cancelled, and confirming closes the screen through the overridden finish.
        releaseSelf(false)
        val dlg =
            AlertDialog.Builder(this).setMessage(getString(R.string.live_show_show_end))
                .setPositiveButton(
                    R.string.live_quiz_dialog_confirm
                ) { dialog, which ->
                    dialog.dismiss()
                    finish()

                }.create()
        dlg.setCancelable(false)
        if (!isFinishing) {
            dlg.show()
            dlg.getButton(DialogInterface.BUTTON_POSITIVE)
                .setTextColor(ContextCompat.getColor(this, R.color.live_blue))
        }
    }

    /**
     * Routes room events by code. Codes -17, -12, -34 and -33 are ignored. Codes -11 and -35 show
     * a message and ask for a reconnect. Code -1 shows the error fragment once. Code -9 also
     * detaches local video, -2 handles the mobile-network notice, and every other code only shows
     * its code and message.
     */
    override fun initLiveRoomListener() {
        liveShowRouterViewModel.liveRoom.setOnLiveRoomListener {
            when (it.code.toInt()) {
                -17, -12 -> return@setOnLiveRoomListener
                -11, -35 -> {
                    showMessage("code:${it.code}, message:${it.message}")
                    // The pair's false second value makes doReEnterRoom reconnect the current room
                    // object rather than enter a new one. The first value is the SDK's current
                    // unique flag, which navigateToMain leaves false after a successful entry.
                    liveShowRouterViewModel.actionReEnterRoom.value = LiveSDK.checkTeacherUnique to false
                }
                -34, -33 -> return@setOnLiveRoomListener
                -1 -> {
                    if (loadingFragment.isAdded) {
                        removeFragment(loadingFragment)
                    }
                    if (errorFragment.isAdded) {
                        return@setOnLiveRoomListener
                    } else {
                        showErrorDlg(it)
                    }
                }
                -9 -> {
                    showMessage("code:${it.code}, message:${it.message}")
                    liveShowRouterViewModel.actionAttachLocalVideo.value = false
                }
                -8 -> {
                    showMessage("code:${it.code}, message:${it.message}")
                }
                -2 -> {
                    // The dialog appears only the first time while the screen is in the
                    // foreground; after that, or in the background, a shorter message is shown.
                    if (!mobileNetworkDialogShown && isForeground) {
                        mobileNetworkDialogShown = true
                        try {
                            if (!isFinishing) {
                                MaterialDialog.Builder(this)
                                    .content(getString(R.string.live_mobile_network_hint))
                                    .positiveText(getString(R.string.live_mobile_network_confirm))
                                    .positiveColor(ContextCompat.getColor(this, R.color.live_blue))
                                    .onPositive { dialog, _ -> dialog.dismiss() }
                                    .canceledOnTouchOutside(true)
                                    .build()
                                    .show()
                            }
                        } catch (token_exp: WindowManager.BadTokenException) {
                            token_exp.printStackTrace()
                        }
                    } else {
                        showMessage(getString(R.string.live_mobile_network_hint_less))
                    }
                }
                else -> {
                    showMessage("code:${it.code}, message:${it.message}")
                }
            }
        }
    }

    /**
     * With reEnterRoom true, the room is quit during release and a new one is entered. Otherwise
     * the room object is read before releaseSelf, since releaseSelf clears the view model store,
     * and the same room is then reconnected.
     */
    override fun doReEnterRoom(checkTeacherUnique: Boolean, reEnterRoom: Boolean) {
        LiveSDK.checkTeacherUnique = checkTeacherUnique
        if (reEnterRoom) {
            releaseSelf(true)
            enterRoom()
        } else {
            val liveRoom = liveShowRouterViewModel.liveRoom
            releaseSelf(false)
            enterRoom(liveRoom)
        }
    }

    /**
     * Hides or shows the shop, chat and product-explain containers together; the video and bottom
     * bar are left as they are.
     */
    private fun clearScreen(clear: Boolean) {
        val visibility = if (clear) View.GONE else View.VISIBLE
        findViewById<FrameLayout>(R.id.shopContainer).visibility = visibility
        findViewById<FrameLayout>(R.id.chatContainer).visibility = visibility
        findViewById<FrameLayout>(R.id.productExplainContainer).visibility = visibility
    }

    override fun navigateToMain() {
        // An audio-only room shows the PPT in place of the video (isPPTMode).
        liveShowRouterViewModel.onlyAudio = liveShowRouterViewModel.liveRoom.roomInfo.isAudioOnly
        updateAvatar()

        // Only students see the shop icon, and only when the room says products are visible.
        if (liveShowRouterViewModel.liveRoom.currentUser.type == LPConstants.LPUserType.Student) {
            findViewById<AppCompatImageView>(R.id.shop_menu_iv).visibility =
                if (liveShowRouterViewModel.liveRoom.liveShowVM.isProductVisible) View.VISIBLE else View.GONE
        }
        if (liveShowRouterViewModel.liveRoom.isTeacherOrAssistant) {
            findViewById<AppCompatImageView>(R.id.call_manage_ic).visibility =
                View.VISIBLE
        }
        // Unique-teacher checking is on after entering; the SDK-wide flag is reset to false below
        // for the next entry.
        liveShowRouterViewModel.setCheckUnique(true)

        // The room view model starts its subscriptions only now, once the room has been entered.
        liveShowRoomViewModel.subscribe()
        liveShowRouterViewModel.isClassStarted().value =
            liveShowRouterViewModel.liveRoom.isClassStarted
        initHeaderContainer()

        // Any change in active users refreshes isTeacherIn when a teacher is present, and its
        // observer then updates the avatar. The subscription ends on ON_DESTROY.
        liveShowRouterViewModel.liveRoom.speakQueueVM.observableOfActiveUsers.observeOn(
            AndroidSchedulers.mainThread()
        )
            .`as`(
                AutoDispose.autoDisposable(
                    AndroidLifecycleScopeProvider.from(
                        this@LiveShowActivity,
                        Lifecycle.Event.ON_DESTROY
                    )
                )
            )
            .subscribe {
                if (liveShowRouterViewModel.liveRoom.teacherUser != null) {
                    liveShowRouterViewModel.isTeacherIn.value =
                        liveShowRouterViewModel.liveRoom.teacherUser
                }
            }

        // A login conflict hands control to the host listener if one is set. Both of its answers
        // end the screen through the base finish, skipping the exit listener check in the
        // override. Without a listener, the screen closes directly.
        LPRxUtils.dispose(disposeOfLoginConflict)
        disposeOfLoginConflict =
            liveShowRouterViewModel.liveRoom.observableOfLoginConflict.observeOn(
                AndroidSchedulers.mainThread()
            )
                .subscribe { lpResRoomLoginConflictModel ->
                    if (roomEnterConflictListener != null) {
                        roomEnterConflictListener!!.onConflict(
                            this,
                            lpResRoomLoginConflictModel.conflictEndType,
                            object : LiveShowSDKWithUI.LPRoomExitCallback {
                                override fun exit() {
                                    super@LiveShowActivity.finish()
                                }

                                override fun cancel() {
                                    super@LiveShowActivity.finish()
                                }
                            }
                        )
                    } else {
                        super.finish()
                    }
                }

        // Hands the host the room id and the user's group to fetch share data.
        shareListener?.getShareData(
            this,
            liveShowRouterViewModel.liveRoom.roomInfo.roomId,
            liveShowRouterViewModel.liveRoom.currentUser.group
        )
        // The static tech-support flag is consumed by this entry: copied into the router view
        // model, whose observer shows the message, then reset.
        liveShowRouterViewModel.shouldShowTecSupport.value = shouldShowTechSupport
        shouldShowTechSupport = false
        LiveSDK.checkTeacherUnique = false
        removeFragment(loadingFragment)

        // afterNavigateToMain needs onlyAudio and the room state set above. initObserver comes
        // last, so reload events are only handled for a room that is fully shown.
        afterNavigateToMain()
        initObserver()
    }

    /**
     * A room reload of type "webrtc_type_change" and a WebRTC change event both toast and fully
     * re-enter with the unique check on. Both live in disposables, so the releaseSelf inside
     * doReEnterRoom disposes them before the next entry adds new ones.
     */
    private fun initObserver() {
        disposables?.add(
            liveShowRouterViewModel.liveRoom.observableOfRoomReload.observeOn(
                AndroidSchedulers.mainThread()
            ).subscribe {
                if (it.eventType == "webrtc_type_change") {
                    ToastCompat.showToast(
                        this, getString(com.baijiayun.liveuibase.R.string.switch_webrtc_type),
                        Toast.LENGTH_SHORT
                    )
                    doReEnterRoom(true, true)
                }
            })

        disposables?.add(
            liveShowRouterViewModel.liveRoom.observableOfWebrtcChange.observeOn(
                AndroidSchedulers.mainThread()
            )
                .subscribe {
                    ToastCompat.showToast(
                        this, getString(com.baijiayun.liveuibase.R.string.switch_webrtc_type),
                        Toast.LENGTH_SHORT
                    )
                    doReEnterRoom(true, true)
                })
    }

    /**
     * Styles the anchor and announcement header. Any earlier announcement subscription is
     * replaced, the panel starts collapsed, and the current announcement is requested, whose
     * answer arrives through the subscription.
     */
    private fun initHeaderContainer() {

        findViewById<ConstraintLayout>(R.id.anchor_layout).background = DrawableBuilder()
            .solidColor(ContextCompat.getColor(this, R.color.bjy_live_show_item_bg_color))
            .cornerRadius(getDp(20))
            .build()

        val textBgDrawable = DrawableBuilder()
            .solidColor(ContextCompat.getColor(this, R.color.bjy_live_show_item_bg_color))
            .cornerRadius(getDp(4))
            .build()

        findViewById<ConstraintLayout>(R.id.headerAnnouncementContainer).background = textBgDrawable
        findViewById<ScrollView>(R.id.announcementScroll).background = textBgDrawable

        LPRxUtils.dispose(disposeOfAnnouncementChange)

        disposeOfAnnouncementChange = liveShowRouterViewModel.getLiveRoom().observableOfAnnouncementChange
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                updateAnnouncementContent(it)
                // An announcement with content expands the panel, and an empty one collapses it;
                // the text is updated in both cases.
                if (!TextUtils.isEmpty(it.content)) {
                    showAnnouncement()
                } else {
                    closeAnnouncement()
                }
            }

        closeAnnouncement()

        // The header toggles the panel on isShowAnnouncement, which showAnnouncement and
        // closeAnnouncement keep in step.
        findViewById<ConstraintLayout>(R.id.headerAnnouncementContainer).setOnClickListener {
            if (isShowAnnouncement) {
                closeAnnouncement()
            } else {
                showAnnouncement()
            }
        }

        liveShowRoomViewModel.routerViewModel.getLiveRoom().requestAnnouncement(0)

    }

    /**
     * Collapses the announcement and points the arrow down; showAnnouncement below does the
     * reverse.
     */
    private fun closeAnnouncement() {
        isShowAnnouncement = false
        findViewById<ScrollView>(R.id.announcementScroll).visibility = View.GONE
        findViewById<AppCompatImageView>(R.id.ivArrow).setImageResource(R.drawable.base_ic_baseline_keyboard_arrow_down)
    }

    private fun showAnnouncement() {
        isShowAnnouncement = true
        findViewById<ScrollView>(R.id.announcementScroll).visibility = View.VISIBLE
        findViewById<AppCompatImageView>(R.id.ivArrow).setImageResource(R.drawable.base_ic_baseline_keyboard_arrow_up)
    }

    /**
     * 更新公告内容
     */
    private fun updateAnnouncementContent(iAnnouncementModel: IAnnouncementModel?) {

        // Clears any old click listener first, so a previous announcement's link does not stay
        // active.
        findViewById<TextView>(R.id.tvAnnouncementContent).setOnClickListener(null)

        // A null or empty announcement shows the "no announcement" text and has no link.
        if (iAnnouncementModel == null || TextUtils.isEmpty(iAnnouncementModel.content)) {
            findViewById<TextView>(R.id.tvAnnouncementContent).text = getString(R.string.live_announcement_none)
        } else {
            val spanBuilder = SpannableStringBuilder()
            spanBuilder.append(iAnnouncementModel.content)
            // The underline starts right after the content. For example, "Hi" plus a link
            // underlines from 2 to the end, covering the newline and the link, and tapping the
            // text opens the link.
            val startEnd = spanBuilder.length
            if (!iAnnouncementModel.link.isNullOrEmpty()) {
                spanBuilder.append("\n").append(iAnnouncementModel.link)
                spanBuilder.setSpan(UnderlineSpan(), startEnd, spanBuilder.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
                findViewById<TextView>(R.id.tvAnnouncementContent).setOnClickListener {
                    CommonUtils.startActivityByUrl(
                        it.context,
                        iAnnouncementModel.link
                    )
                }
            }
            findViewById<TextView>(R.id.tvAnnouncementContent).text = spanBuilder
        }
    }

    /**
     * 头像
     */
    private fun updateAvatar() {
        liveShowRouterViewModel.getLiveRoom().teacherUser?.let {
            DatabindingUtils.apply {
                loadImg(findViewById(R.id.ivAvatar), it.avatar)
            }
            findViewById<TextView>(R.id.tvPresenterName).text = it.name
        } ?: run {
            findViewById<AppCompatImageView>(R.id.ivAvatar).setImageResource(R.drawable.bjy_show_default_avatar)
            findViewById<TextView>(R.id.tvPresenterName).text = "主播"
        }
    }

    /**
     * 抽奖有关功能初始化
     */
    private fun handleLottery() {
        // Without the PPT area, the lottery bubble sits 56 dp from the top.
        if (!isPPTMode(liveShowRouterViewModel)) {
            val layoutParams = findViewById<LotteryCommandBubbleView>(R.id.lottery_container).layoutParams
            (layoutParams as ConstraintLayout.LayoutParams).topMargin = getDp(56)
        }

        // Tapping the bubble sends its content as a chat message.
        findViewById<LotteryCommandBubbleView>(R.id.lottery_container).setBubbleClickListener {
            liveShowRouterViewModel.getLiveRoom().chatVM.sendMessage(it)
        }

        //监听口令抽奖结束
        liveShowChatViewModel.notifyLotteryEnd.observe(this) {
            it ?: return@observe
            findViewById<LotteryCommandBubbleView>(R.id.lottery_container).setBubbleContainerVisible(false)
            showToastMessage(this, getString(R.string.live_lottery_command_participated))
        }
        //口令抽奖开始
        liveShowRouterViewModel.actionCommandLotteryStart.observe(this) { lpCommandLotteryModel ->
            lpCommandLotteryModel ?: return@observe
            // Seconds left, from server seconds and the device clock. For example, begin 1000,
            // duration 60 and now 1030 give 30. At zero or below the event is ignored, so an
            // expired lottery never shows.
            val countdown = lpCommandLotteryModel.beginTime + lpCommandLotteryModel.duration -
                    System.currentTimeMillis() / 1000
            if (countdown <= 0) {
                return@observe
            }
            liveShowChatViewModel.isLotterying = true
            liveShowChatViewModel.lotteryCommand = lpCommandLotteryModel.command
            showToastMessage(this, getString(R.string.live_lottery_command_start))
            findViewById<LotteryCommandBubbleView>(R.id.lottery_container).visibility = View.VISIBLE
            findViewById<LotteryCommandBubbleView>(R.id.lottery_container).setBubbleContainerVisible(lpCommandLotteryModel.showCommand)
            findViewById<LotteryCommandBubbleView>(R.id.lottery_container).setCommandText(lpCommandLotteryModel.command)
            findViewById<LotteryCommandBubbleView>(R.id.lottery_container).setCountdownText("$countdown")
            startLotteryTimer(countdown)
        }
        //抽奖结果
        liveShowRouterViewModel.action2Lottery.observe(this) {
            it ?: return@observe
            lotteryAnimFragment = LotteryAnimFragment()
            replaceFragment(R.id.lottery_anim_container, lotteryAnimFragment!!)
            lotteryAnimFragment?.setAnimListener(LotteryAnimListener(this@LiveShowActivity, it))
            //抽奖结束隐藏口令红包
            if (it.lotteryType == 1) {
                liveShowChatViewModel.isLotterying = false
                findViewById<LotteryCommandBubbleView>(R.id.lottery_container).visibility = View.GONE
                LPRxUtils.dispose(disposableOfLotteryTimer)

            }
        }
        //取消抽奖命令
        liveShowRouterViewModel.actionDismissLottery.observe(this) {
            it ?: return@observe
            // Removes the result fragment set by showLotteryInfo; a null fragment reference is
            // passed as it is.
            removeFragment(lotteryFragment)
        }

    }

    /**
     * Counts down from time seconds, replacing any running timer. The interval first fires after 1
     * s with tick 0, so the text goes time, time − 1, … . On tick == time, the text shows 0 and
     * the bubble hides. For example, time 30 ends 31 s after the start.
     */
    private fun startLotteryTimer(time: Long) {
        LPRxUtils.dispose(disposableOfLotteryTimer)
        disposableOfLotteryTimer = Observable.interval(1, 1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                findViewById<LotteryCommandBubbleView>(R.id.lottery_container).setCountdownText("${time - it}")
                if (it == time) {
                    liveShowChatViewModel.isLotterying = false
                    findViewById<LotteryCommandBubbleView>(R.id.lottery_container).visibility = View.GONE
                    LPRxUtils.dispose(disposableOfLotteryTimer)
                }
            }
    }

    /**
     * 显示抽奖结果，中奖信息
     */
    internal fun showLotteryInfo(lpLotteryResultModel: LPLotteryResultModel?) {
        lotteryFragment = LiveShowLotteryFragment()
        lotteryFragment!!.setResultModel(lpLotteryResultModel)
        replaceFragment(R.id.lottery_anim_container, lotteryFragment)
    }

    /**
     * Applies role and config rules once the room is shown. Teachers and assistants lose the gift
     * icon, and teachers also lose speak; only other users get lottery handling and product
     * explain. It then sets 720p capture and the speak streams, and sets up video or PPT mode.
     */
    override fun afterNavigateToMain() {
        val liveRoom = liveShowRouterViewModel.liveRoom
        // host can not send gift
        if (liveRoom.isTeacherOrAssistant()) {
            findViewById<AppCompatImageView>(R.id.gift_menu_iv).visibility = View.GONE
            if (liveRoom.isTeacher()) {
                findViewById<AppCompatImageView>(R.id.speak_apply_iv).visibility = View.GONE
            }
        } else {
            handleLottery()
        }
        // A room with webRTCType 1 hides the speak button for everyone.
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
            findViewById<AppCompatImageView>(R.id.like_menu_iv).isEnabled = false
        }
        liveRoom.recorder.setCaptureVideoDefinition(LPConstants.LPResolutionType._720)
        // host or assistant no show product
        if (!liveRoom.isTeacherOrAssistant()) {
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.productExplainContainer, ShopExplainFragment.newInstance())
                .commitNowAllowingStateLoss()
        }

        // clear-screen drag is off while the warm-up video is enabled
        liveRoom.speakQueueVM.observableOfEnableWarmingUpVideo
            .`as`(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from(this, Lifecycle.Event.ON_DESTROY)))
            .subscribe {
                if (it) {
                    findViewById<ClearScreenLayout>(R.id.clearScreenContainer).enableDrag(false)
                } else if (isClearScreenDragEnable) {
                    findViewById<ClearScreenLayout>(R.id.clearScreenContainer).enableDrag(true)
                }
            }
        // The publish and active-user handlers run only in video mode, through the filters, and
        // stop on ON_DESTROY.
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
        // The room refused the user's own apply (after the user's own withdraw, the observer of
        // speakMessage swallows it once). Ends with this entry's room view model.
        liveRoom.speakQueueVM.observableOfSpeakApplyDeny
            .filter { it.userId == liveRoom.currentUser.userId }
            .observeOn(AndroidSchedulers.mainThread())
            .`as`(AutoDispose.autoDisposable(liveShowRoomViewModel))
            .subscribe {
                liveShowRouterViewModel.speakMessage.value = getString(R.string.bjy_show_speak_apply_refuse)
                liveShowRouterViewModel.speakStatus.value = 0
            }

        // Drag starts off, and only the non-admin video branch below turns it on.
        findViewById<ClearScreenLayout>(R.id.clearScreenContainer).enableDrag(false)

        if (isPPTMode(liveShowRouterViewModel)) {
            immersiveStatusBar(true)
            initPPTContainer()
        } else {
            immersiveStatusBar(false)
            val currentUser = liveShowRouterViewModel.liveRoom.currentUser
            if (currentUser.isUserAdmin()) {
                // Admins in video mode return here without the exit label or the drag listener, so
                // clear-screen dragging stays off for them.
                return
            }
            findViewById<TextView>(R.id.exitClearedTv).apply {
                background = DrawableBuilder()
                    .solidColor(ContextCompat.getColor(this@LiveShowActivity, R.color.bjy_live_show_item_bg_color))
                    .cornerRadius(16.getDp())
                    .build()
                AppCompatResources.getDrawable(this@LiveShowActivity, R.drawable.bjy_show_ic_exit_clear_screen).also {
                    it?.setBounds(5.getDp(), 0, 19.getDp(), 14.getDp())
                }.also {
                    setCompoundDrawablesRelative(it, null, null, null)
                }
            }
            findViewById<TextView>(R.id.exitClearedTv).setOnClickListener {
                findViewById<ClearScreenLayout>(R.id.clearScreenContainer).open()
            }
            findViewById<ClearScreenLayout>(R.id.clearScreenContainer).enableDrag(true)
            isClearScreenDragEnable = true
            // Dragging hides the exit label. Ending outside shows it, and ending back inside hides
            // it and restores the side containers.
            findViewById<ClearScreenLayout>(R.id.clearScreenContainer).addDragListener(object :
                ClearScreenLayout.DragListener {
                override fun onDragging(dragView: View, slideOffset: Float) {
                    dragView.bringToFront()
                    findViewById<TextView>(R.id.exitClearedTv).visibility = View.GONE
                }

                override fun onDragToOut(dragView: View) {
                    findViewById<TextView>(R.id.exitClearedTv).visibility = View.VISIBLE
                }

                override fun onDragToIn(dragView: View) {
                    findViewById<TextView>(R.id.exitClearedTv).visibility = View.GONE
                    clearScreen(false)
                }

                override fun onDragStateChanged(newState: Int) {
                }
            })
        }
    }

    /**
     * Makes the status bar transparent and draws under it, once per activity. PPT mode asks for
     * dark status-bar icons and pushes the top views down by the status-bar height. Video mode
     * raises the exit label by the nav-bar height. For example, a top margin of 10 px with a 63 px
     * status bar becomes 73 px.
     */
    private fun immersiveStatusBar(isPPTMode: Boolean) {
        if (hasHandleImmersiveStatusBar) {
            return
        }
        findViewById<ConstraintLayout>(R.id.dragContainer).fitsSystemWindows = true
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor = Color.TRANSPARENT
        // From Android R on, insets and icon color go through the insets controller. From M the
        // older flags are used, where light icons need the extra flag. Below M only the fullscreen
        // layout flag applies.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.setDecorFitsSystemWindows(false)
            window.decorView.windowInsetsController?.setSystemBarsAppearance(
                if (isPPTMode) {
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                } else {
                    0
                },
                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
            )
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.decorView
                .systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            if (isPPTMode) {
                window.decorView.systemUiVisibility =
                    window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
            }
        } else {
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
                bottomMargin += BarUtils.getNavBarHeight()
            }.also {
                findViewById<TextView>(R.id.exitClearedTv).layoutParams = it
            }
        }
        hasHandleImmersiveStatusBar = true
    }

    /**
     * PPT mode swaps the close icon for the back icon and its background, shows the PPT container
     * and adds the PPT fragment to it.
     */
    private fun initPPTContainer() {
        findViewById<AppCompatImageView>(R.id.closeIv).visibility = View.GONE
        findViewById<AppCompatImageView>(R.id.back_iv).visibility = View.VISIBLE
        findViewById<View>(R.id.back_background_view).visibility = View.VISIBLE
        findViewById<FrameLayout>(R.id.pptContainer).visibility = View.VISIBLE
        findViewById<View>(R.id.pptGuideline).visibility = View.INVISIBLE
        addFragment(R.id.pptContainer, LiveShowPPTFragment())
    }

    /**
     * 显示退出窗口
     */
    private fun showExitDialog() {
        val liveRoom = liveShowRouterViewModel.liveRoom
        // 老师或者助教在直播中直播退出弹窗
        if (liveRoom.isClassStarted() && liveRoom.enableStartClass()) {
            MaterialDialog.Builder(this).run {
                content(getString(R.string.live_show_exit_hint_content))
                contentColorRes(R.color.live_black)
                positiveText(getString(R.string.live_show_exit_hint_end_class_and_exit))
                positiveColorRes(R.color.live_red)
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

    /**
     * Sets up the shared error model from this activity's store by code, then shows the error
     * fragment over everything. Code -39 also turns off the unique check, in both the router and
     * the model. Codes -66 and -52 lead to finish handling, and the remaining listed and unlisted
     * codes lead to re-entry handling.
     */
    private fun showErrorDlg(error: LPError?) {
        val model =
            ViewModelProvider(
                this,
                BaseViewModelFactory { ErrorFragmentModel() }
            ).get(ErrorFragmentModel::class.java)
        when (error?.code?.toInt()) {
            -39 -> {
                // 校验和之前房间中解绑
                liveShowRouterViewModel.checkUnique = false
                model.init(ErrorPadFragment.ErrorType.ERROR_HANDLE_CONFILICT)
                model.checkUnique = false
            }
            -66, -52 ->
                model.init(ErrorPadFragment.ErrorType.ERROR_HANDLE_FINISH,
                    false, getString(
                        R.string.live_enter_deny
                    ), error.message
                )
            -23, -10, -24 ->
                model.init(ErrorPadFragment.ErrorType.ERROR_HANDLE_REENTER,
                    false, getString(
                        R.string.live_override_error
                    ), error.message
                )
            -48 ->
                model.init(ErrorPadFragment.ErrorType.ERROR_HANDLE_REENTER,
                    false, getString(
                        R.string.live_host_unknow
                    ), error.message
                )
            else ->
                model.init(ErrorPadFragment.ErrorType.ERROR_HANDLE_REENTER,
                    true, getString(
                        R.string.live_override_error
                    ), error!!.message
                )
        }

        replaceFragment(
            findViewById<FrameLayout>(R.id.top_full_container).id,
            errorFragment
        )
    }

    /**
     * Every finish call in this class passes here. With a host exit listener, the host decides:
     * exit ends class for a teacher in a live room and then really finishes, while cancel keeps
     * the screen. Without a listener, it finishes at once.
     */
    override fun finish() {
        if (null != lpRoomExitListener) {
            lpRoomExitListener!!.onRoomExit(this, object:LiveShowSDKWithUI.LPRoomExitCallback {
                override fun exit() {
                    // The checks keep an early finish, before enterRoom set the view model or
                    // room, from touching them.
                    if(this@LiveShowActivity::liveShowRouterViewModel.isInitialized && liveShowRouterViewModel.isLiveRoomInitialized){
                        tryToCloseCloudRecord()
                    }
                    super@LiveShowActivity.finish()
                }
                override fun cancel() {
                }
            })
        } else {
            super.finish()
        }
    }

    /**
     * 退出时销毁课堂云录制
     */
    private fun tryToCloseCloudRecord() {
        val room: LiveRoom = liveShowRouterViewModel.liveRoom
        if (room.isQuit) return
        val currentUser: IUserModel? = room.currentUser
        if (currentUser != null && currentUser.type === LPConstants.LPUserType.Teacher) {
            room.requestClassEnd()
        }
    }

    /**
     * Shows message in the speak banner for 3 s; a newer message restarts the timer.
     */
    private fun showSpeakMessage(message: String?) {
        LPRxUtils.dispose(disposableOfSpeakMessageTimer)
        findViewById<TextView>(R.id.speakMessage).visibility = View.VISIBLE
        findViewById<TextView>(R.id.speakMessage).text = message
        disposableOfSpeakMessageTimer = Observable.timer(3, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                findViewById<TextView>(R.id.speakMessage).visibility = View.GONE
            }
    }

    /**
     * If class has not started, the user is told and the state returns to idle. Otherwise the
     * apply is sent, and a timeout reports failure and returns to idle. Countdown ticks are not
     * shown.
     */
    private fun requestSpeakApply() {
        if (!liveShowRouterViewModel.liveRoom.isClassStarted) {
            liveShowRouterViewModel.speakMessage.value = getString(R.string.bjy_show_speak_apply_class_not_start)
            liveShowRouterViewModel.speakStatus.value = 0
        } else {
            liveShowRouterViewModel.speakMessage.value = getString(R.string.bjy_show_speak_apply_applying)
            liveShowRouterViewModel.liveRoom.speakQueueVM.requestSpeakApply(object : OnSpeakApplyCountDownListener {
                override fun onTimeOut() {
                    liveShowRouterViewModel.speakMessage.value = getString(R.string.bjy_show_speak_apply_failed)
                    liveShowRouterViewModel.speakStatus.value = 0
                }

                override fun onTimeCountDown(counter: Int, timeOut: Int) {
                }

            })
        }
    }

    /**
     * Disposes subscriptions, quits the room if one was set, and drops the forever observers, all
     * before super while the view models still exist. The store is cleared after super. Pay
     * registration, the gift list and most static host listeners are then reset.
     */
    override fun onDestroy() {
        LPRxUtils.dispose(disposeOfLoginConflict)
        LPRxUtils.dispose(disposableOfSpeakMessageTimer)
        LPRxUtils.dispose(disposables)
        LPRxUtils.dispose(disposeOfAnnouncementChange)
        LPRxUtils.dispose(disposableOfCheckOrderStatus)
        if (liveShowRouterViewModel.isLiveRoomInitialized) {
            liveShowRouterViewModel.liveRoom.quitRoom()
        }
        removeObservers()
        super.onDestroy()
        viewModelStore.clear()
        clearStaticCallback()

        destroyToolBox()

        lpRoomGiftClickListener = null
        lpShopProductCallback = null
        lpRoomExitListener = null
        roomEnterConflictListener = null
    }

    /**
     * Undoes the three observeForever registrations from observeActions.
     */
    override fun removeObservers() {
        liveShowRouterViewModel.actionShowError.removeObserver(showErrorObserver)
        liveShowRouterViewModel.actionKickOut.removeObserver(kickOutObserver)
        liveShowRouterViewModel.actionNavigateToMain.removeObserver(navigateToMainObserver)
    }

    /**
     * Old and new gift events are handled by separate handler objects that receive the router view
     * model and this activity.
     */
    private fun liveGiftSendObserver() = Observer(GiftEffectHandler(liveShowRouterViewModel, this))

    private fun liveGiftSendNewObserver() = Observer(RewardEffectHandler(liveShowRouterViewModel, this))

    /**
     * Shop icon visibility and the pending apply count are each handled by a handler object built
     * with the router view model and this activity.
     */
    private fun productVisibleObserver() = Observer(ShopMenuVisibilityHandler(liveShowRouterViewModel, this))

    private fun speakApplyCountObserver() = Observer(SpeakApplyNumberHandler(liveShowRouterViewModel, this))

    private fun phoneBindDialogCallback(viewModel: LiveShowRouterViewModel) = PhoneBindCallback(this, viewModel)

    // The tech-support flag set by the host app shows its message on the main screen.
    private fun teacherTecSupportObserver() = Observer<Boolean> {
        if (it == true) showMessage(getString(R.string.bjy_show_tech_support))
    }

    /**
     * The start button is visible only when class has not started, this user may start class, and
     * the screen is not in full screen.
     */
    private fun classStartedObserver() = Observer<Boolean> {
        findViewById<Button>(R.id.btnStartClass).visibility = if (it != true && enableStartClass(liveRoom) &&
            liveShowRouterViewModel.switchFullScreen.value != true) View.VISIBLE else View.GONE
    }

    /**
     * The speak-list icon is selected while any apply is pending; a null count counts as zero.
     */
    private fun updateTeacherSpeakButtonObserver() = Observer<Unit> {
        findViewById<AppCompatImageView>(R.id.call_manage_ic).isSelected = (liveShowRouterViewModel.speakApplyCount.value ?: 0) > 0
    }

    /**
     * Reuses the heart views of the like animation: views go back in when their fade ends and are
     * taken again by getLikeHeartView. The pool grows only when it is empty.
     */
    private val likeHeartViewPool: Queue<ImageView> = LinkedList()

    /**
     * Takes a pooled view or makes a 30 dp heart, and resets translationY so each rise starts from
     * the bottom.
     */
    private fun getLikeHeartView(): ImageView = (likeHeartViewPool.poll() ?: ImageView(this).apply {
        setImageResource(R.drawable.bjls_ic_love)
        layoutParams = ViewGroup.LayoutParams(getDp(30), getDp(30))
    }).apply { translationY = 0f }

    // An audio-only room shows the PPT in place of the video.
    private fun isPPTMode(viewModel: LiveShowRouterViewModel) = viewModel.onlyAudio

    // The current user's own publish answers the speak apply: speaking while audio or video is on.
    private fun mediaPublishHandler(liveRoom: LiveRoom, activity: LiveShowActivity) = Consumer<IMediaModel> {
        // Only the current user's own media counts: audio or video on sets publishing (2), both
        // off sets idle (0).
        if (it.user.userId == liveRoom.currentUser.userId) {
            activity.liveShowRouterViewModel.speakStatus.value = if (it.isAudioOn || it.isVideoOn) 2 else 0
        }
    }

    // Speaking ends once the current user is no longer among the active users.
    private fun activeUsersHandler(liveRoom: LiveRoom, activity: LiveShowActivity) = Consumer<List<IMediaModel>> { users ->
        if (activity.liveShowRouterViewModel.speakStatus.value == 2 && users.none { it.user.userId == liveRoom.currentUser.userId }) {
            activity.liveShowRouterViewModel.speakStatus.value = 0
        }
    }

    /**
     * True while an order code is pending; the phone wait dialog blocks back while it is true.
     */
    private fun isNotComplete() = liveShowRouterViewModel.lastOrderCode.isNotEmpty()

    // They live in this activity's store; clearing it ends them and the next enterRoom makes new ones.
    private fun releaseViewModels(vararg viewModels: ViewModel?) = viewModelStore.clear()

    /**
     * Empty means no order is pending, which queryLastOrderStatus answers with its invalid-order
     * message.
     */
    private fun removeLastOrderCode() {
        liveShowRouterViewModel.lastOrderCode = ""
    }

    /**
     * Unregisters the pay app of the last payment, if any.
     */
    private fun clearStaticCallback() {
        wePayImpl?.unRegisterApp()
    }

    private val speakStateObserver = Any()
    private val mRoomObserver = Any()
    private val mChatObserver = Any()

    private fun showSysUIComponent() = WindowUtils.showSystemUI(window)

    companion object {
        // Time limit for gift combos, 10 s unless the host sets another value; other code reads it
        // through the getter.
        private var giftSendTimeOut: Long = 1000 * 10//礼物连击timeout时间

        @JvmStatic
        fun setGiftSendTimeOut(timeOut: Long) {
            giftSendTimeOut = timeOut
        }

        @JvmStatic
        fun getGiftSendTimeOut(): Long {
            return giftSendTimeOut
        }

        // Set by the host before entry. The next navigateToMain consumes it and resets it to
        // false.
        var shouldShowTechSupport = false
        var roomEnterConflictListener: LiveShowSDKWithUI.RoomEnterConflictListener? = null
        var lpRoomExitListener:LiveShowSDKWithUI.LPRoomExitListener? = null
        var lpRoomGiftClickListener: LiveShowSDKWithUI.LPRoomGiftClickListener? = null
        var lpRoomCashClickListener: LiveShowSDKWithUI.LPRoomCashClickListener? = null
        var lpShopProductCallback: LiveShowSDKWithUI.LPShopProductCallback? = null
        /**
         * Held in the companion object, so it outlives this activity and the same instance is
         * reused by later instances.
         * A static fragment reference that onDestroy does not reset.
         */
        private var shopFragment: Fragment? = null
        /**
         * Listeners and fields in the companion are static, so they are shared by every instance
         * and outlive any one activity.
         * Static and not reset in onDestroy, so the list persists across activity instances.
         */
        var giftModelsOld: MutableList<LPLiveGiftModel> = ArrayList()

        // Appends to the shared list; the built-in gifts from initToolBox are added after these.
        @JvmStatic
        @Deprecated("旧打赏api相关")
        fun addGiftModels(list: List<LPLiveGiftModel>) {
            giftModelsOld.addAll(list)
        }

        // Replaces the list reference, so later initToolBox and destroyToolBox calls act on the
        // host's own list.
        @JvmStatic
        @Deprecated("旧打赏api相关")
        fun setGiftModels(list: MutableList<LPLiveGiftModel>) {
            giftModelsOld = list
        }

        // Returns the live list rather than a copy, so it reflects every later add and clear.
        @Deprecated("旧打赏api相关")
        @JvmStatic
        fun getGiftModels(): List<LPLiveGiftModel> {
            return giftModelsOld
        }

        @Deprecated(
            "旧打赏api相关",
            ReplaceWith("this.setLPNewRoomGiftClickListener()")
        )
        @JvmStatic
        fun setLPRoomGiftClickListener(listener: LiveShowSDKWithUI.LPRoomGiftClickListener) {
            lpRoomGiftClickListener = listener
        }

        @JvmStatic
        @Deprecated(
            "旧打赏api相关",
            ReplaceWith("this.getLPNewRoomGiftClickListener()")
        )
        fun getLPRoomGiftClickListener(): LiveShowSDKWithUI.LPRoomGiftClickListener? {
            return lpRoomGiftClickListener
        }

        // Listener for the newer reward flow, kept apart from the deprecated gift listener and not
        // reset in onDestroy.
        private var lpRoomNewGiftClickListener: LiveShowSDKWithUI.LPRoomNewGiftClickListener? =
            null

        @JvmStatic
        fun setLPNewRoomGiftClickListener(listener: LiveShowSDKWithUI.LPRoomNewGiftClickListener) {
            lpRoomNewGiftClickListener = listener
        }

        @JvmStatic
        fun getLPNewRoomGiftClickListener(): LiveShowSDKWithUI.LPRoomNewGiftClickListener? {
            return lpRoomNewGiftClickListener
        }

        @JvmStatic
        fun setLPRoomCashClickListener(lpRoomCashClickListener: LiveShowSDKWithUI.LPRoomCashClickListener) {
            this.lpRoomCashClickListener = lpRoomCashClickListener
        }

        @JvmStatic
        fun getLPRoomCashClickListener(): LiveShowSDKWithUI.LPRoomCashClickListener? {
            return lpRoomCashClickListener
        }

        @JvmStatic
        fun setLPShopProductCallback(listener: LiveShowSDKWithUI.LPShopProductCallback) {
            lpShopProductCallback = listener
        }

        @JvmStatic
        fun getLPShopProductCallback(): LiveShowSDKWithUI.LPShopProductCallback? {
            return lpShopProductCallback
        }

        @JvmStatic
        fun setRoomExitListener(roomExitListener: LiveShowSDKWithUI.LPRoomExitListener?) {
            lpRoomExitListener = roomExitListener
        }

        @JvmStatic
        fun getExitListener(): LiveShowSDKWithUI.LPRoomExitListener? {
            return lpRoomExitListener
        }

        @JvmStatic
        fun setEnterRoomConflictListener(
            listener: LiveShowSDKWithUI.RoomEnterConflictListener?) {
            roomEnterConflictListener = listener
        }

        // Exit helpers that close through the activity's overridden finish or only dismiss the
        // dialog.
        private fun exitDialogFinish(activity: LiveShowActivity, dialog: MaterialDialog, which: DialogAction): Unit {
            activity.finish()
        }

        private fun exitDialogDismiss(dialog: MaterialDialog, which: DialogAction): Unit {
            dialog.dismiss()
        }

        // The next shop tap shows this fragment in place of ShopContainerFragment; null brings
        // back the default.
        @JvmStatic
        fun setLiveShowShopFragment(fragment: Fragment?) {
            shopFragment = fragment
        }

        @JvmStatic
        fun getShowTechSupport(): Boolean {
            return shouldShowTechSupport
        }

        private fun exitDialogFinishSecond(activity: LiveShowActivity, dialog: MaterialDialog, which: DialogAction): Unit {
            activity.finish()
        }

        private fun exitDialogDismissSecond(dialog: MaterialDialog, which: DialogAction): Unit {
            dialog.dismiss()
        }
    }
}
