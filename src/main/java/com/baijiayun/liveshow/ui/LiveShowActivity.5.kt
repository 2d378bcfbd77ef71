package com.baijiayun.liveshow.ui

import android.animation.ObjectAnimator
import android.content.DialogInterface
import android.graphics.Color
import android.view.View
import android.view.WindowManager
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.DrawableRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import com.baijia.bjydialog.MaterialDialog
import com.baijiayun.glide.Glide
import com.baijiayun.livecore.LiveSDK
import com.baijiayun.livecore.context.LPConstants
import com.baijiayun.livecore.context.LPError
import com.baijiayun.livecore.utils.CommonUtils
import com.baijiayun.livecore.utils.DisplayUtils
import com.baijiayun.livecore.utils.LPRxUtils
import com.baijiayun.livecore.utils.ToastCompat
import com.baijiayun.liveshow.ui.drawable.DrawableBuilder
import com.baijiayun.liveuibase.base.LiveRoomActivity
import com.uber.autodispose.AutoDispose
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

open class LiveShowActivity : LiveRoomActivity() {
    
    private lateinit var liveShowRoomViewModel: LiveShowRoomViewModel
    private var disposables: CompositeDisposable? = null
    private var disposeOfLoginConflict: Disposable? = null

    private var disposableOfCheckOrderStatus: Disposable? = null
    private var disposableOfSpeakMessageTimer: Disposable? = null
    private var disposableOfLotteryTimer: Disposable? = null

    private var disposeOfAnnouncementChange: Disposable? = null
    private var mobileNetworkDialogShown = false

    companion object {
        var roomEnterConflictListener: LiveShowSDKWithUI.RoomEnterConflictListener? = null
        private var shouldShowTechSupport = false
    }


    /**
     * 送礼动画
     */
    fun addGiftAnim(
        sendUserName: String?,
        remoteUrl: String?,
        @DrawableRes localRes: Int?
    ) {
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
            // A local drawable takes precedence; the remote URL is only loaded when no resource id
            // is given.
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
        // Keep at most three gift banners: when the container is full, drop the oldest (index 0)
        // before adding the new one at the end.
        if (childCount == 3) {
            giftContainer.removeViewAt(0)
        }
        giftContainer.addView(layout, layoutParams)

        // Slide in from 300dp off the left edge to 16dp over 500 ms, then slide back out 2 s later
        // (106); the view stays in the container afterwards.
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
        // Release subscriptions and fragments before showing the dialog, but keep the room
        // (quitRoom defaults to false).
        releaseSelf()
        val context = this
        val dlg =
            AlertDialog.Builder(context).setMessage(getString(R.string.live_show_show_end))
                .setPositiveButton(
                    R.string.live_quiz_dialog_confirm
                ) { dialog, which ->
                    dialog.dismiss()
                    finish()

                }.create()
        // Not cancelable, so confirming, which finishes the activity, is the only way out.
        dlg.setCancelable(false)
        // Showing a dialog on a finishing activity would fail on its window token.
        if (!isFinishing) {
            dlg.show()
            dlg.getButton(DialogInterface.BUTTON_POSITIVE)
                .setTextColor(ContextCompat.getColor(context, R.color.live_blue))
        }
    }

    override fun initLiveRoomListener() {
        liveShowRouterViewModel.liveRoom.setOnLiveRoomListener {
            // The codes in the branches listed on the same line share one handling; codes not
            // listed fall through to a plain message.
            when (it.code.toInt()) {
                -17, -12 -> return@setOnLiveRoomListener
                -11, -35 -> {
                    showMessage("code:${it.code}, message:${it.message}")
                    // Re-enter with the current unique-teacher check, passing false so the
                    // existing room object is reused instead of quitting.
                    liveShowRouterViewModel.actionReEnterRoom.value = LiveSDK.checkTeacherUnique to false
                }
                -34, -33 -> return@setOnLiveRoomListener
                -1 -> {
                    if (loadingFragment.isAdded) {
                        removeFragment(loadingFragment)
                    }
                    // Only one error surface at a time: if the error fragment is already up, no
                    // dialog is added.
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
                    // The mobile-network dialog is shown at most once per activity and only in the
                    // foreground; every later notice is a short message instead.
                    if (!mobileNetworkDialogShown && isForeground) {
                        mobileNetworkDialogShown = true
                        // The window may already be gone when the dialog is shown; the bad-token
                        // error is caught and only logged.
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

    override fun doReEnterRoom(checkTeacherUnique: Boolean, reEnterRoom: Boolean) {
        LiveSDK.checkTeacherUnique = checkTeacherUnique
        if (reEnterRoom) {
            // Full re-entry quits the room first and then enters a new one.
            releaseSelf(true)
            enterRoom()
        } else {
            // Read the room before releaseSelf, which clears the view-model store, so the same
            // room can be passed back to enterRoom.
            val liveRoom = liveShowRouterViewModel.liveRoom
            releaseSelf(false)
            enterRoom(liveRoom)
        }
    }

    private fun releaseSelf(quitRoom: Boolean = false, clearViewModelStore: Boolean = true) {
        LPRxUtils.dispose(disposeOfLoginConflict)
        LPRxUtils.dispose(disposableOfSpeakMessageTimer)
        LPRxUtils.dispose(disposables)
        LPRxUtils.dispose(disposableOfLotteryTimer)
        LPRxUtils.dispose(disposeOfAnnouncementChange)
        LPRxUtils.dispose(disposableOfCheckOrderStatus)

        removeAllFragment()
        // Run queued fragment removals now so no fragment is still attached when the room is quit
        // and the view models are cleared.
        supportFragmentManager.executePendingTransactions()

        if (quitRoom) liveShowRouterViewModel.liveRoom.quitRoom()
        removeObservers()
        if (clearViewModelStore) viewModelStore.clear()
    }


    private fun clearScreen(clear: Boolean) {
        val visibility = if (clear) View.GONE else View.VISIBLE
        findViewById<FrameLayout>(R.id.shopContainer).visibility = visibility
        findViewById<FrameLayout>(R.id.chatContainer).visibility = visibility
        findViewById<FrameLayout>(R.id.productExplainContainer).visibility = visibility
    }

    override fun navigateToMain() {
        updateAvatar()

        // The shop menu is only driven by product visibility for students; other roles keep its
        // layout default.
        if (liveShowRouterViewModel.liveRoom.currentUser.type == LPConstants.LPUserType.Student) {
            findViewById<AppCompatImageView>(R.id.shop_menu_iv).visibility =
                if (liveShowRouterViewModel.liveRoom.liveShowVM.isProductVisible) View.VISIBLE else View.GONE
        }
        if (liveShowRouterViewModel.liveRoom.isTeacherOrAssistant) {
            findViewById<AppCompatImageView>(R.id.call_manage_ic).visibility =
                View.VISIBLE
        }
        // Unique-teacher checking is on after entering; the SDK-wide flag is reset to false below
        // (297) for the next entry.
        liveShowRouterViewModel.setCheckUnique(true)

        liveShowRoomViewModel.subscribe()
        liveShowRouterViewModel.isClassStarted().value =
            liveShowRouterViewModel.liveRoom.isClassStarted
        initHeaderContainer()

        // Disposed automatically on ON_DESTROY, not through releaseSelf.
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
                // Only push a teacher when one is present, so a null teacher never reaches
                // isTeacherIn.
                if (liveShowRouterViewModel.liveRoom.teacherUser != null) {
                    liveShowRouterViewModel.isTeacherIn().value =
                        liveShowRouterViewModel.liveRoom.teacherUser
                }
            }

        // navigateToMain runs again after every re-entry; drop the previous subscription so
        // conflicts are not handled twice.
        LPRxUtils.dispose(disposeOfLoginConflict)
        disposeOfLoginConflict =
            liveShowRouterViewModel.liveRoom.observableOfLoginConflict.observeOn(
                AndroidSchedulers.mainThread()
            )
                .subscribe { lpResRoomLoginConflictModel ->
                    if (roomEnterConflictListener != null) {
                        // Both exit and cancel end the activity; the listener only decides what
                        // happens before that.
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

        shareListener?.getShareData(
            this,
            liveShowRouterViewModel.liveRoom.roomInfo.roomId,
            liveShowRouterViewModel.liveRoom.currentUser.group
        )
        // Cleared once the main screen is reached.
        shouldShowTechSupport = false
        LiveSDK.checkTeacherUnique = false
        removeFragment(loadingFragment)


        afterNavigateToMain()
        initObserver()
    }

    private fun initObserver() {
        disposables?.add(
            liveShowRouterViewModel.liveRoom.observableOfRoomReload.observeOn(
                AndroidSchedulers.mainThread()
            ).subscribe {
                // A webrtc type change from a room reload is handled like
                // observableOfWebrtcChange: show a message, quit and enter again.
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
}
