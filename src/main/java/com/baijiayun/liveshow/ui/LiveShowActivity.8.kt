package com.baijiayun.liveshow.ui

import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.baijia.bjydialog.DialogAction
import com.baijia.bjydialog.MaterialDialog
import com.baijiayun.livecore.context.LPConstants
import com.baijiayun.livecore.context.LPError
import com.baijiayun.livecore.context.LiveRoom
import com.baijiayun.livecore.listener.OnSpeakApplyCountDownListener
import com.baijiayun.livecore.models.LPLiveGiftModel
import com.baijiayun.livecore.models.imodels.IUserModel
import com.baijiayun.livecore.utils.LPRxUtils
import com.baijiayun.liveshow.ui.base.LiveShowRouterViewModel
import com.baijiayun.liveshow.ui.error.ErrorFragmentModel
import com.baijiayun.liveshow.ui.error.ErrorPadFragment
import com.baijiayun.liveuibase.base.BaseViewModelFactory
import com.baijiayun.liveuibase.base.LiveRoomActivity
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit
import kotlin.jvm.JvmStatic

open class LiveShowActivity : LiveRoomActivity() {

    companion object {
        private var giftSendTimeOut = 10000L
        @JvmStatic
        fun setGiftSendTimeOut(timeOut: Long) {
            giftSendTimeOut = timeOut
        }

        @JvmStatic
        fun getGiftSendTimeOut(): Long {
            return giftSendTimeOut
        }

        /**
         * Static and not reset in onDestroy, so the list persists across activity instances.
         */
        private var giftModelsOld: MutableList<LPLiveGiftModel> = ArrayList()

        @JvmStatic
        @Deprecated("旧打赏api相关")
        fun addGiftModels(list: List<LPLiveGiftModel>) {
            // Appends without removing duplicates.
            giftModelsOld.addAll(list)
        }

        @JvmStatic
        @Deprecated("旧打赏api相关")
        fun setGiftModels(list: MutableList<LPLiveGiftModel>) {
            // Keeps the caller's list by reference; later addGiftModels calls change that same
            // list.
            giftModelsOld = list
        }

        @Deprecated("旧打赏api相关")
        @JvmStatic
        fun getGiftModels(): List<LPLiveGiftModel> {
            return giftModelsOld
        }

        private var lpRoomGiftClickListener: LiveShowSDKWithUI.LPRoomGiftClickListener? = null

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

        /**
         * Not reset in onDestroy, unlike the older gift listener, so it stays set across launches.
         */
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

        private var lpRoomCashClickListener: LiveShowSDKWithUI.LPRoomCashClickListener? = null

        @JvmStatic
        fun setLPRoomCashClickListener(lpRoomCashClickListener: LiveShowSDKWithUI.LPRoomCashClickListener) {
            this.lpRoomCashClickListener = lpRoomCashClickListener
        }

        @JvmStatic
        fun getLPRoomCashClickListener(): LiveShowSDKWithUI.LPRoomCashClickListener? {
            return lpRoomCashClickListener
        }

        private var lpShopProductCallback: LiveShowSDKWithUI.LPShopProductCallback? = null

        @JvmStatic
        fun setLPShopProductCallback(listener: LiveShowSDKWithUI.LPShopProductCallback) {
            lpShopProductCallback = listener
        }

        @JvmStatic
        fun getLPShopProductCallback(): LiveShowSDKWithUI.LPShopProductCallback? {
            return lpShopProductCallback
        }

        protected var lpRoomExitListener: LiveShowSDKWithUI.LPRoomExitListener? = null

        @JvmStatic
        fun setRoomExitListener(roomExitListener: LiveShowSDKWithUI.LPRoomExitListener?) {
            lpRoomExitListener = roomExitListener
        }

        @JvmStatic
        fun getExitListener(): LiveShowSDKWithUI.LPRoomExitListener? {
            return lpRoomExitListener
        }

        protected var roomEnterConflictListener: LiveShowSDKWithUI.RoomEnterConflictListener? = null

        @JvmStatic
        fun setEnterRoomConflictListener(
            listener: LiveShowSDKWithUI.RoomEnterConflictListener?) {
            roomEnterConflictListener = listener
        }

        /**
         * A static fragment reference that onDestroy does not reset.
         */
        protected var shopFragment: Fragment? = null
        private fun exitDialogFinish(activity: LiveShowActivity, dialog: MaterialDialog, which: DialogAction): Unit {
            activity.finish()
        }

        private fun exitDialogDismiss(dialog: MaterialDialog, which: DialogAction): Unit {
            dialog.dismiss()
        }

        @JvmStatic
        fun setLiveShowShopFragment(fragment: Fragment?) {
            shopFragment = fragment
        }

        protected var shouldShowTechSupport = false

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
    private var disposableOfSpeakMessageTimer: Disposable? = null
    protected lateinit var liveShowRouterViewModel: LiveShowRouterViewModel
    private  var disposables: CompositeDisposable? = null
    private var disposeOfAnnouncementChange: Disposable? = null
    private var disposableOfCheckOrderStatus: Disposable? = null
    private var disposeOfLoginConflict: Disposable? = null

    private fun showErrorDlg(error: LPError?) {
        val factory: (() -> ErrorFragmentModel)? = { ErrorFragmentModel() }
        // Scoped to this activity's ViewModelStore, so repeated calls return the same
        // ErrorFragmentModel until the store is cleared.
        val model =
            if (factory == null) ViewModelProvider(this).get(
                ErrorFragmentModel::class.java
            ) else ViewModelProvider(
                this,
                BaseViewModelFactory(factory)
            ).get(ErrorFragmentModel::class.java)
        when (error?.code?.toInt()) {
            -39 -> {
                // 校验和之前房间中解绑
                liveShowRouterViewModel.checkUnique = false
                // Both the router model and the error model get checkUnique = false, so a re-entry
                // after the conflict skips the uniqueness check.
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

        val errorPadFragment = getErrorFragment()
        // Replaces whatever is in the top full-screen container with the error pad.
        replaceFragment(
            findViewById<FrameLayout>(R.id.top_full_container).id,
            errorPadFragment
        )
    }

    override fun finish() {
        if (null != lpRoomExitListener) {
            // When an exit listener is set, closing is deferred until the listener calls exit();
            // cancel() leaves the activity open, so the listener must answer for the screen ever
            // to close.
            lpRoomExitListener!!.onRoomExit(this, object:LiveShowSDKWithUI.LPRoomExitCallback {
                override fun exit() {
                    // finish() may run before the lateinit view model is assigned, so
                    // isInitialized is checked first to avoid an
                    // UninitializedPropertyAccessException; the cloud record is closed before the
                    // real finish.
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
        // Once the room has quit, ending the class is no longer requested.
        if (room.isQuit) return
        val currentUser: IUserModel? = room.currentUser
        // Only a teacher ends the class on exit; other users just leave.
        if (currentUser != null && currentUser.type === LPConstants.LPUserType.Teacher) {
            room.requestClassEnd()
        }
    }

    private fun showSpeakMessage(message: String?) {
        // Disposing the old timer keeps it from hiding a newer message early, so each message gets
        // its full 3 seconds.
        LPRxUtils.dispose(disposableOfSpeakMessageTimer)
        findViewById<TextView>(R.id.speakMessage).visibility = View.VISIBLE
        findViewById<TextView>(R.id.speakMessage).text = message
        // Observable.timer emits on a background scheduler, so the result is moved to the main
        // thread before touching the view.
        disposableOfSpeakMessageTimer = Observable.timer(3, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                findViewById<TextView>(R.id.speakMessage).visibility = View.GONE
            }
    }

    private fun requestSpeakApply() {
        // Before class starts the request is not sent; speakStatus goes back to 0 so the apply
        // control resets.
        if (!liveShowRouterViewModel.liveRoom.isClassStarted) {
            liveShowRouterViewModel.speakMessage.value = getString(R.string.bjy_show_speak_apply_class_not_start)
            liveShowRouterViewModel.speakStatus.value = 0
        } else {
            liveShowRouterViewModel.speakMessage.value = getString(R.string.bjy_show_speak_apply_applying)
            liveShowRouterViewModel.liveRoom.speakQueueVM.requestSpeakApply(object : OnSpeakApplyCountDownListener {
                // A timed-out request also resets speakStatus to 0; countdown ticks are ignored.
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
     * Subscriptions are disposed and the room is quit before super.onDestroy, so no callback
     * reaches views after teardown starts.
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
        // Clearing the store runs onCleared on every ViewModel held by this activity.
        viewModelStore.clear()
        clearStaticCallback()

        destroyToolBox()

        // These static fields outlive the activity and are reset here, so callers must set them
        // again before the next launch.
        lpRoomGiftClickListener = null
        lpShopProductCallback = null
        lpRoomExitListener = null
        roomEnterConflictListener = null
    }

    override fun removeObservers() {
        // removeObserver only detaches the exact instance that was registered, so these getters
        // must return the same objects that were used when observing.
        liveShowRouterViewModel.actionShowError.removeObserver(getShowErrorObserver())
        liveShowRouterViewModel.actionKickOut.removeObserver(getKickOutObserver())
        liveShowRouterViewModel.actionNavigateToMain.removeObserver(getNavigateToMainObserver())
    }
}
