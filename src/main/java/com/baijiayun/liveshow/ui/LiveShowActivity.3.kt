package com.baijiayun.liveshow.ui

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.app.Dialog
import android.content.pm.ActivityInfo
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.WindowInsets
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Observer
import com.baijiayun.liveshow.ui.mainvideopanel.StudentVideoMenuDialogFragment
import com.baijiayun.liveshow.ui.toolbox.more.share.ShareDialogFragment
import com.baijiayun.liveshow.ui.toolbox.reward.dialog.PhoneBindDialog
import com.baijiayun.liveshow.ui.toolbox.reward.dialog.RechargeDialogFragment
import com.baijiayun.liveshow.ui.view.clearscreen.ClearScreenLayout
import com.baijiayun.liveuibase.base.LiveRoomActivity
import com.baijiayun.liveuibase.utils.enableStartClass
import com.baijiayun.liveuibase.utils.removeViewFromParent
import com.baijiayun.liveuibase.utils.showToastMessage
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class LiveShowActivity : LiveRoomActivity() {

    private var hasSendLike = 0
    private var waitingSendLike = 0
    private var waitingShowLike = 0
    private var disposableOfLikeHeart: Disposable? = null
    private var isCancelSpeakSelf = false
    private var rechargeDialogFragment: RechargeDialogFragment? = null
    private var shareDialogFragment: ShareDialogFragment? = null
    private var studentVideoMenuDialogFragment: StudentVideoMenuDialogFragment? = null
    private var waitDialog: Dialog? = null
    private var rewardTabs = ArrayList<String>()

    // Connects the router view model's LiveData streams to the views of this screen.
    override fun observeActions() {
        getLiveShowRouterViewModel().run {
            actionExit.observe(this@LiveShowActivity, Observer {
                if (it != null) {
                    showExitDialog()
                }
            })

            // Unlike the observe(this) calls, these three observers stay active whatever the
            // activity's lifecycle state is.
            actionNavigateToMain.observeForever(getNavigateToMainObserver())

            actionShowError.observeForever(getShowErrorObserver())

            actionKickOut.observeForever(getKickOutObserver())

            actionDismissError.observe(this@LiveShowActivity, Observer {
                if (it != null) {
                    removeFragment(getErrorFragment())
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
                    // The host is not counted as a viewer. With 10 users and a teacher or
                    // presenter present, the label shows 9.
                    val count = it - if (getLiveRoom().teacherUser != null || getLiveRoom().presenterUser != null) 1 else 0
                    findViewById<TextView>(com.baijiayun.liveshow.ui.R.id.tvUserCount).text = count.toString() + " 人观看"
                }
            })

            isTeacherIn.observe(this@LiveShowActivity, Observer {
                updateAvatar()
            })

            actionLiveLikeCount.observe(this@LiveShowActivity, Observer {
                try {
                    val numWas = findViewById<TextView>(com.baijiayun.liveshow.ui.R.id.like_count_tv).text.toString().toInt()
                    // The displayed number includes waitingSendLike local likes that the server
                    // has not yet counted. "given" is what the server had already confirmed.
                    // Example: shown 15 with 5 waiting gives 10. A server value of 20 then queues
                    // 20 + 5 - 15 = 10 new hearts.
                    val given = numWas - waitingSendLike
                    if (given < it!!) {
                        val addedLike = it + waitingSendLike - numWas
                        waitingShowLike += addedLike
                        // Each timer tick uses up one queued heart every 50 ms, so the cap of 100
                        // limits a burst to about 5 seconds of animation.
                        waitingShowLike = Math.min(waitingShowLike, 100)
                        // Only one heart timer runs at a time. Later counts only add to
                        // waitingShowLike, and the running timer drains it.
                        if (disposableOfLikeHeart == null) {
                            disposableOfLikeHeart =
                                    Observable.interval(50, TimeUnit.MILLISECONDS)
                                            .observeOn(AndroidSchedulers.mainThread())
                                            .subscribe {
                                                // The timer stops itself once the queue is empty and
                                                // clears the field, so the next count can start a
                                                // new timer.
                                                if (waitingShowLike <= 0) {
                                                    disposableOfLikeHeart?.dispose()
                                                    disposableOfLikeHeart = null
                                                } else {
                                                    val likeView1 = getLikeHeartView()
                                                    findViewById<ViewGroup>(com.baijiayun.liveshow.ui.R.id.rl_like_anim).addView(likeView1)
                                                    likeView1.imageTintList = ColorStateList.valueOf(Color.RED)

                                                    val likeView2 = getLikeHeartView()
                                                    findViewById<ViewGroup>(com.baijiayun.liveshow.ui.R.id.rl_like_anim).addView(likeView2)
                                                    likeView2.tag = "animing"
                                                    likeView2.imageTintList = ColorStateList.valueOf(Color.GREEN)

                                                    // The heart rises 200 dp, converted to pixels by
                                                    // screen density. The second heart rises over 400 ms
                                                    // after a 100 ms delay, so the pair drifts apart.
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
                                                                        // The view is detached before it goes back to the
                                                                        // pool. A pooled view that still had a parent would
                                                                        // throw when it is added again.
                                                                        findViewById<ViewGroup>(com.baijiayun.liveshow.ui.R.id.rl_like_anim).removeView(likeView1)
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
                                                                        findViewById<ViewGroup>(com.baijiayun.liveshow.ui.R.id.rl_like_anim).removeView(likeView2)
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
                // This runs even when the displayed text could not be parsed as a number. In that
                // case the catch skips the animation, but the real count is still shown.
                hasSendLike = 0
                showRealLikeCount(it!!)
            })

            actionLiveGiftSend.observe(this@LiveShowActivity, liveGiftSendObserver())

            actionLiveGiftSendNew.observe(this@LiveShowActivity, liveGiftSendNewObserver())

            actionProductVisible.observe(this@LiveShowActivity, productVisibleObserver())

            isClassStarted.observe(this@LiveShowActivity, classStartedObserver())

            speakApplyCount.observe(this@LiveShowActivity, speakApplyCountObserver())

            updateTeacherSpeakButton.observe(this@LiveShowActivity, updateTeacherSpeakButtonObserver())

            speakStatus.observe(this@LiveShowActivity, Observer {
                when (it) {
                    0 -> {
                        findViewById<AppCompatImageView>(com.baijiayun.liveshow.ui.R.id.speak_apply_iv).setImageResource(com.baijiayun.liveshow.ui.R.drawable.bjy_show_ic_call)
                    }
                    // Status 1 swaps the icon and also sends the speak request. Other non-zero
                    // values only swap the icon.
                    1 -> {
                        findViewById<AppCompatImageView>(com.baijiayun.liveshow.ui.R.id.speak_apply_iv).setImageResource(com.baijiayun.liveshow.ui.R.drawable.bjy_show_ic_speaking)
                        requestSpeakApply()
                    }
                    else -> {
                        findViewById<AppCompatImageView>(com.baijiayun.liveshow.ui.R.id.speak_apply_iv).setImageResource(com.baijiayun.liveshow.ui.R.drawable.bjy_show_ic_speaking)
                    }
                }
            })

            speakMessage.observe(this@LiveShowActivity, Observer {
                // A refusal message caused by the user's own cancel is swallowed once. The flag is
                // then reset, so later refusals are shown again.
                if (it == getString(com.baijiayun.liveshow.ui.R.string.bjy_show_speak_apply_refuse) && isCancelSpeakSelf) {
                    isCancelSpeakSelf = false
                    return@Observer
                }
                if (!TextUtils.isEmpty(it)) showSpeakMessage(it)
            })

            showStudentVideoMenu.observe(this@LiveShowActivity, Observer {
                if (it == null) {
                    return@Observer
                }
                // Any open menu is dismissed before a new one is built, so two menus never stack.
                if (studentVideoMenuDialogFragment != null && studentVideoMenuDialogFragment!!.isAdded) {
                    studentVideoMenuDialogFragment?.dismissAllowingStateLoss()
                }
                studentVideoMenuDialogFragment = StudentVideoMenuDialogFragment(getLiveShowRouterViewModel(), it)
                showDialogFragment(studentVideoMenuDialogFragment)
            })

            switchFullScreen.observe(this@LiveShowActivity, Observer {
                if (it != null) {
                    if (it) {
                        // A view can have only one parent, so mainContainer is detached before it
                        // moves between containers.
                        mainContainer.removeViewFromParent()
                        findViewById<FrameLayout>(com.baijiayun.liveshow.ui.R.id.full_container).addView(mainContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                        findViewById<Button>(com.baijiayun.liveshow.ui.R.id.btnStartClass).visibility = View.GONE
                        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    } else {
                        mainContainer.removeViewFromParent()
                        findViewById<FrameLayout>(com.baijiayun.liveshow.ui.R.id.mainVideoContainer).addView(mainContainer, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                        // On leaving full screen, the start button comes back only when starting
                        // is enabled and the class has not started.
                        findViewById<Button>(com.baijiayun.liveshow.ui.R.id.btnStartClass).visibility = if (enableStartClass(getLiveRoom()) && !getLiveShowRouterViewModel().getLiveRoom().isClassStarted) View.VISIBLE else View.GONE
                        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    }
                }
            })

            showShareFragment.observe(this@LiveShowActivity, Observer {
                // The share dialog is created once and reused. Its dismiss listener undoes the
                // clearScreen(true) below.
                if (shareDialogFragment == null) {
                    shareDialogFragment = ShareDialogFragment()
                    shareDialogFragment!!.setOnDismissListener { clearScreen(false) }
                }
                // The isAdded check keeps a repeated event from adding the same fragment twice.
                if (!(shareDialogFragment != null && shareDialogFragment!!.isAdded)) {
                    // The screen is cleared only if the dialog was actually shown, so the dismiss
                    // listener's restore always has a matching clear.
                    if (showDialogFragment(shareDialogFragment)) {
                        clearScreen(true)
                    }
                }
            })

            showRedPacketFragment.observe(this@LiveShowActivity, Observer {
                if (it != null) {
                    if (it.first) showRedPacketUI(it.second, com.baijiayun.liveshow.ui.R.style.BJYShowTheme)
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

            showRechargeFragment.observe(this@LiveShowActivity, Observer {
                // This is the same single-instance, clear-on-show pattern as the share dialog.
                if (rechargeDialogFragment == null) {
                    rechargeDialogFragment = RechargeDialogFragment(getLiveShowRouterViewModel())
                    rechargeDialogFragment!!.setOnDismissListener { clearScreen(false) }
                }
                if (!(rechargeDialogFragment != null && rechargeDialogFragment!!.isAdded)) {
                    if (showDialogFragment(rechargeDialogFragment)) {
                        clearScreen(true)
                    }
                }
            })

            showPhoneBindDialog.observe(this@LiveShowActivity, Observer {
                // Inside run, "this" is the router view model, not the activity.
                val dialog = PhoneBindDialog(this@LiveShowActivity, phoneBindDialogCallback(this))
                dialog.setViewModel(getLiveShowRouterViewModel().getLiveRoom().liveShowVM)
                dialog.show()
                val window = dialog.window
                if (window != null) {
                    // The dialog's system bars are made visible again. On older versions,
                    // assigning the single flag replaces any hide flags set earlier on the
                    // dialog's decor view.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        window.decorView.windowInsetsController?.show(WindowInsets.Type.systemBars())
                    } else {
                        @Suppress("DEPRECATION")
                        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    }
                }
            })

            notifyRewardConfigChange.observe(this@LiveShowActivity, Observer {
                // The gift menu shows only when the partner config and the reward entrance both
                // allow it.
                if (getLiveShowRouterViewModel().getLiveRoom().partnerConfig.enableLiveSellInteractionGift) {
                    if (isShowRewardEntrance) {
                        // The tabs are rebuilt on every change, cash before gift, and an empty
                        // list is skipped.
                        rewardTabs.clear()
                        if (cashModels.size != 0) rewardTabs.add("cash")
                        if (getGiftModels().size != 0) rewardTabs.add("gift")
                        findViewById<AppCompatImageView>(com.baijiayun.liveshow.ui.R.id.gift_menu_iv).visibility = View.VISIBLE
                    } else {
                        findViewById<AppCompatImageView>(com.baijiayun.liveshow.ui.R.id.gift_menu_iv).visibility = View.GONE
                    }
                } else {
                    findViewById<AppCompatImageView>(com.baijiayun.liveshow.ui.R.id.gift_menu_iv).visibility = View.GONE
                }
            })

            callUpWePay.observe(this@LiveShowActivity, Observer {
                // The progress dialog is shown and the order code is stored on the view model
                // before the payment starts.
                waitDialog = generateProgressDialog()
                waitDialog?.show()
                getLiveShowRouterViewModel().lastOrderCode = it.code
                startWePay(it.convertToSignModel())
            })

            // Entering cleared mode shows the exit hint and closes the container. Leaving cleared
            // mode reverses both.
            clearScreen.observe(this@LiveShowActivity, Observer {
                clearScreen(it)
                if (it) {
                    findViewById<TextView>(com.baijiayun.liveshow.ui.R.id.exitClearedTv).visibility = View.VISIBLE
                    findViewById<ClearScreenLayout>(com.baijiayun.liveshow.ui.R.id.clearScreenContainer).close()
                } else {
                    findViewById<TextView>(com.baijiayun.liveshow.ui.R.id.exitClearedTv).visibility = View.GONE
                    findViewById<ClearScreenLayout>(com.baijiayun.liveshow.ui.R.id.clearScreenContainer).open()
                }
            })
        }
    }
}
