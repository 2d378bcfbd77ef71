/*
 * Bridges the live room's Rx streams to the router view model's LiveData once subscribe runs:
 * media publishes, active users, presenter changes, the local camera state, class end and awards.
 * Every stream is moved to the main thread first, because setting a LiveData value directly is
 * allowed only there. Each subscription is bound to this view model with autoDisposable, so it
 * ends with it.
 */
package com.baijiayun.liveuibase.viewmodel

import com.baijiayun.livecore.models.LPMediaModel
import com.baijiayun.liveuibase.base.BaseViewModel
import com.uber.autodispose.autoDisposable
import io.reactivex.android.schedulers.AndroidSchedulers

/**
 * Carries the room's media, presenter, class and award events to the speak list through the router view model.
 */
class SpeakViewModel(private val routerViewModel: RouterViewModel) : BaseViewModel() {

    override fun subscribe() {
        // The router's room must already be set, or the speakQueueVM access fails on null.
        val liveRoom = routerViewModel.liveRoom
        val speakQueueVM = liveRoom.speakQueueVM
        speakQueueVM.observableOfMediaPublish
            .observeOn(AndroidSchedulers.mainThread())
            .autoDisposable(this)
            .subscribe { routerViewModel.notifyRemotePlayableChanged.value = it }
        // Each media is set in turn. A direct set dispatches at once, so active observers see
        // every user, not only the last one.
        speakQueueVM.observableOfActiveUsers
            .observeOn(AndroidSchedulers.mainThread())
            .autoDisposable(this)
            .subscribe { it.forEach { media -> routerViewModel.notifyRemotePlayableChanged.value = media } }
        // The presenter's own media if it publishes, else an empty one; "" when there is no presenter.
        speakQueueVM.observableOfPresenterChange
            .observeOn(AndroidSchedulers.mainThread())
            .autoDisposable(this)
            .subscribe { userId ->
                val media = speakQueueVM.speakQueueList.firstOrNull { it.user.userId == userId }
                    ?: LPMediaModel().apply { user = liveRoom.presenterUser }
                routerViewModel.notifyPresenterChange.value = (if (liveRoom.presenterUser == null) "" else userId) to media
            }
        liveRoom.recorder.observableOfCameraOn
            .observeOn(AndroidSchedulers.mainThread())
            .autoDisposable(this)
            .subscribe { routerViewModel.notifyLocalVideoChanged.value = it }
        liveRoom.observableOfClassEnd
            .observeOn(AndroidSchedulers.mainThread())
            .autoDisposable(this)
            .subscribe { routerViewModel.classEnd.value = Unit }
        // The room's award record is kept for tiles that come later.
        liveRoom.observableOfAward
            .observeOn(AndroidSchedulers.mainThread())
            .autoDisposable(this)
            .subscribe {
                // recordAward may be null; otherwise its entries are merged before the observers
                // of notifyAward run.
                it.value.recordAward?.let { record -> routerViewModel.awardRecord.putAll(record) }
                routerViewModel.notifyAward.value = it
            }
        // Set last, once every subscription above is in place.
        routerViewModel.actionRequestActiveUser.value = Unit
    }
}
