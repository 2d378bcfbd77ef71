package com.baijiayun.liveshow.ui

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.UnderlineSpan
import android.view.View
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import com.baijiayun.livecore.models.LPLotteryResultModel
import com.baijiayun.livecore.models.imodels.IAnnouncementModel
import com.baijiayun.livecore.utils.CommonUtils
import com.baijiayun.livecore.utils.LPRxUtils
import com.baijiayun.liveshow.ui.chat.ChatViewModel
import com.baijiayun.liveshow.ui.drawable.DrawableBuilder
import com.baijiayun.liveshow.ui.toolbox.LiveShowLotteryFragment
import com.baijiayun.liveuibase.base.LiveRoomActivity
import com.baijiayun.liveuibase.toolbox.lottery.LotteryAnimFragment
import com.baijiayun.liveuibase.toolbox.lottery.LotteryCommandBubbleView
import com.baijiayun.liveuibase.utils.getDp
import com.baijiayun.liveuibase.utils.showToastMessage
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

/**
 * 大直播业务主页面
 *
 */
class LiveShowActivity : LiveRoomActivity() {

    private lateinit var liveShowRoomViewModel: LiveShowRoomViewModel
    private var disposeOfAnnouncementChange: Disposable? = null
    private var disposableOfLotteryTimer: Disposable? = null
    private var isShowAnnouncement = false
    var lotteryAnimFragment: LotteryAnimFragment? = null

    private var lotteryFragment: LiveShowLotteryFragment? = null
    private lateinit var liveShowChatViewModel: ChatViewModel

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

        // Drops any earlier subscription so a repeated init does not handle each announcement
        // twice.
        LPRxUtils.dispose(disposeOfAnnouncementChange)

        disposeOfAnnouncementChange = liveShowRouterViewModel.getLiveRoom().observableOfAnnouncementChange
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                updateAnnouncementContent(it)
                // An empty announcement still updates the text to the placeholder but keeps the
                // panel collapsed.
                if (!TextUtils.isEmpty(it.content)) {
                    showAnnouncement()
                } else {
                    closeAnnouncement()
                }
            }

        // The panel starts collapsed until an announcement with content arrives.
        closeAnnouncement()

        findViewById<ConstraintLayout>(R.id.headerAnnouncementContainer).setOnClickListener {
            if (isShowAnnouncement) {
                closeAnnouncement()
            } else {
                showAnnouncement()
            }
        }

        // Requested after subscribing so the reply reaches the handler above.
        liveShowRoomViewModel.routerViewModel.getLiveRoom().requestAnnouncement(0)

    }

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

        // Clears the previous listener so an announcement without a link cannot open an older
        // link.
        findViewById<TextView>(R.id.tvAnnouncementContent).setOnClickListener(null)

        if (iAnnouncementModel == null || TextUtils.isEmpty(iAnnouncementModel.content)) {
            findViewById<TextView>(R.id.tvAnnouncementContent).text = getString(R.string.live_announcement_none)
        } else {
            val spanBuilder = SpannableStringBuilder()
            spanBuilder.append(iAnnouncementModel.content)
            // Marks the end of the content so the underline covers only the appended newline and
            // link.
            val startEnd = spanBuilder.length
            if (!iAnnouncementModel.link.isNullOrEmpty()) {
                spanBuilder.append("\n").append(iAnnouncementModel.link)
                // The underline runs from the end of the content to the end of the text, which is
                // the newline and link.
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
        // Outside PPT mode the bubble is pushed down 56dp.
        if (!isPPTMode(liveShowRouterViewModel)) {
            val layoutParams = findViewById<LotteryCommandBubbleView>(R.id.lottery_container).layoutParams
            (layoutParams as ConstraintLayout.LayoutParams).topMargin = getDp(56)
        }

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
            // Seconds left, with beginTime taken as seconds since the current time in milliseconds
            // is divided by 1000. For example, beginTime 1000, duration 60 and a clock at 1030 s
            // leave 30.
            val countdown = lpCommandLotteryModel.beginTime + lpCommandLotteryModel.duration -
                    System.currentTimeMillis() / 1000
            // A lottery that has already ended, or ends this second, is ignored, so no bubble or
            // timer appears.
            if (countdown <= 0) {
                return@observe
            }
            liveShowChatViewModel.isLotterying = true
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
            // Each result gets a new animation fragment that replaces whatever occupies the
            // container. The listener is attached after the replace.
            lotteryAnimFragment = LotteryAnimFragment()
            replaceFragment(R.id.lottery_anim_container, lotteryAnimFragment!!)
            lotteryAnimFragment?.setAnimListener(LotteryAnimListener(this@LiveShowActivity, it))
            //抽奖结束隐藏口令红包
            if (it.lotteryType == 1) {
                liveShowChatViewModel.isLotterying = false
                // For lotteryType 1 the result also ends the command countdown and hides the
                // bubble.
                findViewById<LotteryCommandBubbleView>(R.id.lottery_container).visibility = View.GONE
                LPRxUtils.dispose(disposableOfLotteryTimer)

            }
        }
        //取消抽奖命令
        liveShowRouterViewModel.actionDismissLottery.observe(this) {
            it ?: return@observe
            removeFragment(lotteryFragment)
        }

    }

    private fun startLotteryTimer(time: Long) {
        // Only one countdown may run. A new command lottery cancels the previous timer before
        // starting its own.
        LPRxUtils.dispose(disposableOfLotteryTimer)
        // interval first emits 0 after one second, so the first tick shows the full time. With
        // time 30 the ticks run 0..30 and the last one shows 0 and hides the bubble, about 31
        // seconds in all.
        disposableOfLotteryTimer = Observable.interval(1, 1, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                findViewById<LotteryCommandBubbleView>(R.id.lottery_container).setCountdownText("${time - it}")
                // Ticks are compared exactly with time, so a countdown of at least 1 always stops
                // here.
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
        // Shares the animation container, so it replaces the animation fragment.
        lotteryFragment = LiveShowLotteryFragment()
        lotteryFragment!!.setResultModel(lpLotteryResultModel)
        replaceFragment(R.id.lottery_anim_container, lotteryFragment)
    }

}
