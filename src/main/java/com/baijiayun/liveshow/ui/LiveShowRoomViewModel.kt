/*
 * Connects the live room's event streams to the shared router view model so that screens can
 * exchange state through it. subscribe() registers every handler, and each one switches to the
 * main thread and ends with this view model's lifecycle through autoDisposable. Gift and reward
 * animations do not reach the router directly. They first go into two capped queues, and a 500 ms
 * timer releases one item from each queue per tick. Reward configuration updates rebuild the
 * router's cash and gift lists, then send change signals.
 */
package com.baijiayun.liveshow.ui

import android.text.TextUtils

import com.baijiayun.livecore.context.LPConstants
import com.baijiayun.livecore.context.LPError
import com.baijiayun.livecore.models.LPLiveGiftModel
import com.baijiayun.livecore.models.imodels.IMessageModel
import com.baijiayun.livecore.models.livereward.LPLiveRewardConfigModel
import com.baijiayun.livecore.models.livereward.LPRewardDataModel
import com.baijiayun.liveshow.ui.base.LiveShowRouterViewModel
import com.baijiayun.liveshow.ui.toolbox.LiveShowLotteryFragment
import com.baijiayun.liveuibase.base.BaseViewModel
import com.uber.autodispose.autoDisposable

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.concurrent.TimeUnit

/**
 * 处理一些路由间数据传递的ViewModel
 */

class LiveShowRoomViewModel(val routerViewModel: LiveShowRouterViewModel) : BaseViewModel() {
    /**
     * Maps each reward kind to its integer type code: cash is 1, gift is 2 and bonus points is 3.
     */
    enum class REWARD(val type: Int) {
        CASH_TYPE(1),
        GIFT_TYPE(2),
        BONUS_POINTS_TYPE(3)
    }

    /**
     * Gifts waiting to be animated, oldest first. The gift stream and resetGiftSendHandler fill
     * it, the timer in subscribe removes one per tick, and it never holds more than 20 after a
     * trim.
     */
    private val waitingToShowGifts = ArrayList<LPLiveGiftModel>()
    /**
     * Reward effects waiting to be shown, oldest first. addToShowReward fills it and caps it at 20
     * the same way.
     */
    private val waitingToShowRewards = ArrayList<LPLiveRewardConfigModel>()


    override fun subscribe() {
        // 每500ms从等待队列中取出一个礼物和一个打赏特效进行展示
        Observable.interval(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .autoDisposable(this)
                .subscribe {
                    // Removing index 0 keeps first-in, first-out order. The timer releases at most
                    // one gift and one reward per 500 ms, so a full queue of 20 gifts takes about
                    // 10 seconds to drain.
                    if (waitingToShowGifts.size > 0) {
                        routerViewModel.actionLiveGiftSend.value = waitingToShowGifts.removeAt(0)
                    }
                    if (waitingToShowRewards.size > 0) {
                        routerViewModel.actionLiveGiftSendNew.value = waitingToShowRewards.removeAt(0)
                    }
                }

        routerViewModel.liveRoom.liveShowVM
                .observableOfLiveLikeCountChange
                .observeOn(AndroidSchedulers.mainThread())
                .autoDisposable(this)
                .subscribe {
                    routerViewModel.actionLiveLikeCount.value = it
                }

        routerViewModel.liveRoom.liveShowVM
                .observableOfSendGift
                .observeOn(AndroidSchedulers.mainThread())
                .autoDisposable(this)
                .subscribe {
                    // A single gift sent by the current user skips the queue and shows at once, so
                    // the sender does not wait behind other people's gifts. Batches, and gifts
                    // from anyone else, go into the queue.
                    if (it.size == 1 && it[0].userId?.equals(routerViewModel.liveRoom.currentUser.userId)!!) {
                        routerViewModel.actionLiveGiftSend.value = it[0]
                    } else {
                        resetGiftSendHandler(it)
                    }
                }

        routerViewModel.liveRoom.liveShowVM
                .observableOfSpecialEffectsDisplay
                .observeOn(AndroidSchedulers.mainThread())
                .autoDisposable(this)
                .subscribe {
                    // Only configs flagged with specialEffects are queued for display. The rest
                    // are dropped.
                    if (it.specialEffects) {
                        addToShowReward(it)
                    }
                }

        //商品弹窗
        routerViewModel.liveRoom.liveShowVM
                .observableOfProductVisible
                .observeOn(AndroidSchedulers.mainThread())
                .autoDisposable(this)
                .subscribe {
                    routerViewModel.actionProductVisible.value = it
                }

        //踢出功能
        routerViewModel.liveRoom.onlineUserVM
                .observableOfKickOut
                .observeOn(AndroidSchedulers.mainThread())
                .autoDisposable(this)
                .subscribe {
                    // A kick-out notice is acted on only when it reports state 200 and names the
                    // current user. Notices about other users change nothing here.
                    if (it.stateCode == 200) {
                        if (routerViewModel.liveRoom.currentUser.userId == it.userId) {
                            routerViewModel.actionKickOut.value = LPError(-21L, null)
                        }
                    }
                }

        //直播间开课 通知,这里实际是直播开始通知
        routerViewModel.liveRoom.observableOfClassStart
                .observeOn(AndroidSchedulers.mainThread())
                .autoDisposable(this)
                .subscribe {
                    // The class-start event is treated as the live broadcast starting, so
                    // observers can switch to the on-air state.
                    routerViewModel.isClassStarted.value = true
                }

        //直播间关播 通知,这里实际是直播结束通知
        routerViewModel.liveRoom.observableOfClassEnd
                .observeOn(AndroidSchedulers.mainThread())
                .autoDisposable(this)
                .subscribe {
                    routerViewModel.isClassStarted.value = false
                }

        // Only students and teachers produce an entrance message. Joins by other user types are
        // filtered out before they reach the main thread.
        routerViewModel.liveRoom.onlineUserVM.observableOfUserIn
                .filter {
                    it.user.type == LPConstants.LPUserType.Student
                            || it.user.type == LPConstants.LPUserType.Teacher
                }
                .observeOn(AndroidSchedulers.mainThread())
                .autoDisposable(this)
                .subscribe {
                    routerViewModel.userInMessage.value = it
                }

        //申请连麦
        routerViewModel.liveRoom.speakQueueVM.observableOfSpeakApply
                .observeOn(AndroidSchedulers.mainThread())
                .autoDisposable(this)
                .subscribe {
                    // The counter starts at 1 the first time, when no value has been set, and goes
                    // up by one after that.
                    if (routerViewModel.speakApplyCount.value == null) {
                        routerViewModel.speakApplyCount.value = 1
                    } else {
                        routerViewModel.speakApplyCount.value = routerViewModel.speakApplyCount.value!! + 1
                    }

                    // Unit is posted as a pure signal so the teacher's speak button recounts from
                    // speakApplyCount.
                    routerViewModel.updateTeacherSpeakButton.value = Unit
                }

        //取消申请
        routerViewModel.liveRoom.speakQueueVM.observableOfSpeakApplyDeny
                .observeOn(AndroidSchedulers.mainThread())
                .autoDisposable(this)
                .subscribe {
                    if (routerViewModel.speakApplyCount.value ?: 0 > 0) {
                        routerViewModel.speakApplyCount.value = routerViewModel.speakApplyCount.value!! - 1
                    }

                    // The refresh signal is sent even when the counter did not change.
                    routerViewModel.updateTeacherSpeakButton.value = Unit
                }

        // This lottery subscription applies only to the teacher or an assistant. It clears the
        // drawing flag and opens the lottery screen in its launched mode with the received model.
        routerViewModel.liveRoom.toolBoxVM.observableOfLottery
                .observeOn(AndroidSchedulers.mainThread())
                .filter {
                    routerViewModel.liveRoom.isTeacherOrAssistant
                }
                .autoDisposable(this)
                .subscribe {
                    routerViewModel.isDrawState.value = false
                    routerViewModel.intentToLottery.value =
                            Pair(LiveShowLotteryFragment.LOTTERY_LAUNCHED_FLAG, it)
                }

        routerViewModel.liveRoom.toolBoxVM.observableOfCommandLotteryStart
                .observeOn(AndroidSchedulers.mainThread())
                .filter {
                    // The draw popup appears only for a non-host who is not already drawing. Both
                    // flags must hold false.
                    !routerViewModel.isHost.value!! && !routerViewModel.isDrawState.value!!
                }
                .autoDisposable(this)
                .subscribe {
                    routerViewModel.actionPopupDraw.value = Unit
                    routerViewModel.actionCommandLotteryStart.value = it
                }

        // This is a second, unfiltered subscription to the same lottery stream, so every role
        // receives action2Lottery, including roles that the earlier filter left out.
        routerViewModel.liveRoom.toolBoxVM.observableOfLottery
                .observeOn(AndroidSchedulers.mainThread())
                .autoDisposable(this)
                .subscribe { routerViewModel.action2Lottery.value = it }

        routerViewModel.liveRoom.observableOfRedPacket
                .observeOn(AndroidSchedulers.mainThread())
                .autoDisposable(this)
                .subscribe {
                    // The pair holds the latest red packet and a running count of packets
                    // received. For example, the third packet yields a second value of 3.
                    if (routerViewModel.isGetRedPacket.value == null) {
                        routerViewModel.isGetRedPacket.value = Pair(it, 1)
                    } else {
                        routerViewModel.isGetRedPacket.value = Pair(it, routerViewModel.isGetRedPacket.value!!.second + 1)
                    }
                    // Every red packet also asks for the red packet screen to be shown, carrying
                    // that packet.
                    routerViewModel.showRedPacketFragment.value = Pair(true, it)
                }

        routerViewModel.liveRoom.chatVM
                .observableOfReceiveMessage
                .observeOn(AndroidSchedulers.mainThread())
                .filter {
                    // Only reward chat messages with a non-empty gift name reach
                    // receiveGiftMessage.
                    it.messageType == LPConstants.MessageType.Reward && !TextUtils.isEmpty(it.data.giftName)
                }
                .autoDisposable(this)
                .subscribe {
                    receiveGiftMessage(it)
                }

        // The like count is requested after its stream was subscribed above, so the reply has a
        // listener when it arrives.
        routerViewModel.liveRoom.liveShowVM.requestLiveLikeCount()
        routerViewModel.liveRoom.liveShowVM.observableOfRewardConfigUpdate
                .observeOn(AndroidSchedulers.mainThread())
                .autoDisposable(this)
                .subscribe {
                    // Each part of the config is applied only when present. A missing part leaves
                    // the router's current list as it was.
                    if (it.cashRewardModel != null) {
                        updateCashConfig(it.cashRewardModel!!)
                    }

                    if (it.giftRewardModel != null) {
                        updateGiftConfig(it.giftRewardModel!!)
                    }


                    // Only viewers who are neither teacher nor assistant get the general
                    // reward-config signal.
                    if (!routerViewModel.liveRoom.isTeacherOrAssistant) {
                        routerViewModel.notifyRewardConfigChange.value = Unit
                    }
                }

        // userCount is seeded with the current total before any count event arrives.
        routerViewModel.userCount.value = routerViewModel.liveRoom.onlineUserVM.allCount
        //在线人数改变
        routerViewModel.liveRoom.onlineUserVM.observableOfOnLineUserCount
                .observeOn(AndroidSchedulers.mainThread())
                .autoDisposable(this)
                .subscribe {
                    routerViewModel.userCount.value = it
                }

        // 在线用户信息改变
        routerViewModel.liveRoom.onlineUserVM.observableOfOnlineUser
                .throttleLast(1, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .autoDisposable(this)
                .subscribe {
                    // throttleLast merges a burst of roster changes into at most one recount per
                    // second. The count comes from allCount, not from the event payload.
                    routerViewModel.userCount.value = routerViewModel.liveRoom.onlineUserVM.allCount
                }
    }

    /**
     * Appends a batch and keeps only the newest 20 entries. For example, 15 queued plus 10 new
     * makes 25, so the 5 oldest are dropped. The tail is copied into a new list first because
     * subList is a view of the queue and would not survive clear().
     */
    internal fun resetGiftSendHandler(newGiftSendModels: List<LPLiveGiftModel>) {
        waitingToShowGifts.addAll(newGiftSendModels)
        if (waitingToShowGifts.size > 20) {
            // 只保留最新的20个
            val trimmed = ArrayList(waitingToShowGifts.subList(waitingToShowGifts.size - 20, waitingToShowGifts.size))
            waitingToShowGifts.clear()
            waitingToShowGifts.addAll(trimmed)
        }

    }


    /**
     * Adds one reward effect and, once the queue reaches 21 items, drops the oldest so the newest
     * 20 remain.
     */
    private fun addToShowReward(lpLiveRewardConfigModel: LPLiveRewardConfigModel) {
        waitingToShowRewards.add(lpLiveRewardConfigModel)
        if (waitingToShowRewards.size > 20) {
            // 只保留最新的20个
            val trimmed = ArrayList(waitingToShowRewards.subList(waitingToShowRewards.size - 20, waitingToShowRewards.size))
            waitingToShowRewards.clear()
            waitingToShowRewards.addAll(trimmed)
        }
    }

    private fun getAllGiftCount(): Int {
        var count = 0
        for ((_, value) in routerViewModel.liveRoom.liveShowVM.giftAll) {
            count += value.count
        }
        return count + routerViewModel.liveRoom.liveShowVM.getGiftAll2()
    }

    /**
     * When cash rewards are closed the cash list is emptied. When they are open, the list and the
     * minimum amount are replaced. The change signal is sent in both cases.
     */
    private fun updateCashConfig(cashReward: LPRewardDataModel<String>) {
        if (!cashReward.isOpen) {
            routerViewModel.cashModels.clear()
        } else {
            routerViewModel.cashModels = cashReward.configs as ArrayList<String>
            routerViewModel.minSetupMoney = cashReward.minMoney
        }
        routerViewModel.notifyCashConfigChange.value = Unit
    }

    /**
     * The gift list is rebuilt from scratch each time, keeping only configs marked to show. A
     * closed gift reward leaves the list empty, and the signal is still sent.
     */
    private fun updateGiftConfig(giftReward: LPRewardDataModel<LPLiveRewardConfigModel>) {
        routerViewModel.giftModels.clear()

        if (giftReward.isOpen) {
            for (config in giftReward.configs) {
                if (config.isShow) {
                    routerViewModel.giftModels.add(config)
                }
            }

        }
        routerViewModel.notifyGiftConfigChange.value = Unit
    }

    private fun receiveGiftMessage(iMessageModel: IMessageModel) {
        val giftData = iMessageModel.data

        // Only gifts whose isFloat value is 1 become floating effects. They are wrapped with the
        // gift image, a true flag and the sender's name, then share the reward queue with
        // special-effect displays.
        if (giftData != null && giftData.isFloat == 1) {
            addToShowReward(LPLiveRewardConfigModel(giftData.giftImg, true, iMessageModel.from.name))
        }
    }
}
