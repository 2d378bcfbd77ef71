/*
 * Keeps the room's chat history and watches incoming messages for the lottery command. subscribe
 * starts a single subscription delivered on the main thread; each message is appended to messages
 * and notifyMessagesChanged fires, so observers rebuild from the whole list. Callers set
 * isLotterying and lotteryCommand before the matching message arrives, and onCleared ends the
 * subscription with the view model.
 */
package com.baijiayun.liveshow.ui.chat

import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.baijiayun.livecore.models.imodels.IMessageModel
import com.baijiayun.livecore.utils.LPRxUtils
import com.baijiayun.liveshow.ui.base.LiveShowRouterViewModel
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class ChatViewModel(val routerViewModel: LiveShowRouterViewModel) : ViewModel(), LifecycleObserver {

    val messages = ArrayList<IMessageModel>()
    /**
     * Carries no value; observers read messages when it fires.
     */
    val notifyMessagesChanged = MutableLiveData<Unit>()
    val notifyLotteryEnd = MutableLiveData<Unit>()
    var isLotterying = false
    var lotteryCommand: String? = null
    private var disposableOfReceiveMessage: Disposable? = null

    fun subscribe() {
        if (disposableOfReceiveMessage != null) return
        disposableOfReceiveMessage = routerViewModel.liveRoom.chatVM.observableOfReceiveMessage
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                messages.add(it)
                notifyMessagesChanged.value = Unit
                // The user's own message that repeats the command of the lottery the activity took
                // takes part in the command lottery.
                if (isLotterying && it.from.userId == routerViewModel.liveRoom.currentUser.userId
                    && it.content == lotteryCommand
                ) {
                    isLotterying = false
                    // Fires once per lottery, since isLotterying is cleared first and later
                    // matching messages are ignored.
                    notifyLotteryEnd.value = Unit
                }
            }
    }

    override fun onCleared() {
        LPRxUtils.dispose(disposableOfReceiveMessage)
    }
}
