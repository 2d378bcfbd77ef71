/*
 * Shows up to MAX_SIZE speaker video tiles in a FlexboxLayout and keeps them in step with the live
 * room. LiveData events from routerViewModel (presenter change, remote and local playable changes,
 * user close, awards, class end) are passed to ItemPositionHelper. The helper turns them into ADD,
 * REMOVE and FULLSCREEN item actions, and takeItemActions applies these by moving views into the
 * container or into the main video slot. The room observers are registered only after
 * actionNavigateToMain emits true, and each observeForever registration is removed again in
 * onDestroyView. speakListCount is reset to the container's child count after adds and removes,
 * and a zero count hides the open button.
 */
package com.baijiayun.liveuiee.spealist

import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.baijiayun.livecore.context.LPConstants
import com.baijiayun.livecore.context.LiveRoom
import com.baijiayun.livecore.models.imodels.IMediaModel
import com.baijiayun.livecore.models.imodels.IUserModel
import com.baijiayun.livecore.utils.CommonUtils
import com.baijiayun.livecore.utils.LPLogger
import com.baijiayun.liveuibase.base.BasePadFragment
import com.baijiayun.liveuibase.base.BaseViewModelFactory
import com.baijiayun.liveuibase.speaklist.ItemPositionHelper
import com.baijiayun.liveuibase.speaklist.PlaceholderItem
import com.baijiayun.liveuibase.speaklist.SpeakItem
import com.baijiayun.liveuibase.speaklist.SpeakItemType
import com.baijiayun.liveuibase.speaklist.Switchable
import com.baijiayun.liveuibase.speaklist.SwitchableType
import com.baijiayun.liveuibase.speaklist.item.LocalItem
import com.baijiayun.liveuibase.speaklist.item.RemoteItem
import com.baijiayun.liveuibase.utils.getScreenHeight
import com.baijiayun.liveuibase.utils.getScreenWidth
import com.baijiayun.liveuibase.utils.removeSwitchableFromParent
import com.baijiayun.liveuibase.viewmodel.SpeakViewModel
import com.baijiayun.liveuiee.R
import com.baijiayun.liveuiee.databinding.BjyEeFragmentPadSpeakersBinding
import com.google.android.flexbox.FlexboxLayout

/**
 * Fragment that hosts the speaker tiles; it overrides getLayoutId, init and observeActions and
 * reads all room state through routerViewModel.
 */
class LiveEESpeakFragment : BasePadFragment() {

    companion object {
        /**
         * Tile cap for the container: addView refuses children past it and refillSpeakList stops
         * at it. notifyLocalPlayableChange allows one more queue entry than this when the main
         * video holds a real item.
         */
        const val MAX_SIZE = 6
        fun newInstance(): LiveEESpeakFragment {
            return LiveEESpeakFragment()
        }
    }

    private val TAG = "SpeakFragment"
    /**
     * Built through the factory around routerViewModel and scoped to this fragment; subscribe is
     * called only after navigation to main succeeds.
     */
    private val speakViewModel: SpeakViewModel by lazy {
        ViewModelProvider(
            this,
            BaseViewModelFactory { SpeakViewModel(routerViewModel) }).get(SpeakViewModel::class.java)
    }

    /**
     * Tracks which speak items exist and in what order; the fragment never decides positions
     * itself and only applies the actions this helper returns.
     */
    private val positionHelper: ItemPositionHelper by lazy {
        ItemPositionHelper()
    }

    private val liveRoom: LiveRoom by lazy {
        routerViewModel.liveRoom
    }


    /**
     * On kick-out, detaches every tracked item that is a LifecycleObserver from the activity
     * lifecycle; the views and the helper's list are left as they are.
     */
    private val kickOutObserver by lazy {
        Observer<Unit> {
            it ?: return@Observer
            positionHelper.getSpeakItems().forEach {
                if (it is LifecycleObserver) {
                    activity?.lifecycle?.removeObserver(it)
                }
            }
        }
    }

    /**
     * After a background screen share ends, resets the stop state of the current user's tile,
     * looked up by userId; any other item type is ignored.
     */
    private val screenShareEndBackstageObserver by lazy {
        Observer<Unit> {
            it ?: return@Observer
            val item = positionHelper.getSpeakItemByIdentity(liveRoom.currentUser.userId)
            if (item is LiveEELocalVideoItem) {
                item.resetOnStopState()
            }
        }
    }

    /**
     * Only a true value starts the room wiring, registering observers before subscribing; false or
     * null does nothing.
     */
    private val navigateToMainObserver by lazy {
        Observer<Boolean> {
            if (it == true) {
                initSuccess()
                speakViewModel.subscribe()
            }
        }
    }

    private val remotePlayableObserver by lazy {
        Observer<IMediaModel> {
            notifyRemotePlayableChange(it)
        }
    }

    private val presenterChangeObserver by lazy {
        Observer<Pair<String, IMediaModel>> {
            notifyPresenterChange(it)
        }
    }

    private val classEndObserver by lazy {
        Observer<Unit> {
            showClassEnd()
        }
    }

    /**
     * This clears the helper, the views and the count. A zero count also hides the open button.
     * The main video goes back to its placeholder.
     */
    private fun showClassEnd() {
        // The main video is removed only when it holds a real item; since its view is not in the
        // container, removeSwitchable posts it on removeMainVideo instead.
        routerViewModel.mainVideoItem?.let { if (!it.isPlaceholderItem) removeSwitchable(it) }
        positionHelper.removeAllItem()
        container.removeAllViews()
        routerViewModel.speakListCount.value = 0
    }


    /**
     * Tile size, computed once on first use and shared by every tile: the base is the screen width
     * in portrait, otherwise the screen height. Tile width is 2/9 of it, and height follows 16:9
     * when the default definition is at least 720, else 4:3. For a base of 1080 the width is 240
     * and the height is 135 at 16:9 or 180 at 4:3.
     */
    private val speakParams by lazy {
        val width = if (activity?.requestedOrientation == SCREEN_ORIENTATION_PORTRAIT) requireContext().getScreenWidth() else requireContext().getScreenHeight()
        val itemWidth = width * 2 / 9
        val definition = liveRoom.partnerConfig.getDefaultDefinition(true)
        val videoRatio = if (definition.typeValue >= LPConstants.LPResolutionType._720.typeValue) {
            16f / 9f
        } else {
            4f / 3f
        }
        val itemHeight = (itemWidth / videoRatio).toInt()
        ConstraintLayout.LayoutParams(itemWidth, itemHeight)
    }

    /**
     * Binds the already inflated view on first access, so it must not be read before the fragment
     * has a view.
     */
    private val binding by lazy {
        BjyEeFragmentPadSpeakersBinding.bind(requireView())
    }

    /**
     * Holds every tile view; assigned in init, before any observer that touches it is registered.
     */
    private lateinit var container: FlexboxLayout

    override fun getLayoutId(): Int {
        return R.layout.bjy_ee_fragment_pad_speakers
    }

    /**
     * Resets the count and wires the two toggle buttons. Close hides the container and shows the
     * open button; open reverses this. showVideo keeps the choice so the interactiveIndex observer
     * can restore the right one.
     */
    override fun init(view: View) {
        this.container = view.findViewById(R.id.fragment_speakers_container)
        routerViewModel.speakListCount.value = 0
        binding.speaksSwitchIvClose.setOnClickListener {
            it.isSelected = false
            showVideo = false
            container.visibility = View.GONE
            binding.speaksSwitchIvOpen.also {
                it.visibility = View.VISIBLE
                it.isSelected = true
            }
        }
        binding.speaksSwitchIvOpen.setOnClickListener {
            it.isSelected = true
            showVideo = true
            container.visibility = View.VISIBLE
            it.visibility = View.GONE
        }
    }

    /**
     * Matches the current user by number first, otherwise asks the online user list; returns null
     * when neither has the number.
     */
    private fun getUser(userNumber: String): IUserModel? {
        return when {
            liveRoom.currentUser.number == userNumber -> liveRoom.currentUser
            else -> liveRoom.onlineUserVM.getUserByNumber(userNumber)
        }
    }


    override fun observeActions() {
        super.observeActions()

        // Registered forever so it works independently of the view lifecycle; it is removed in
        // onDestroyView.
        routerViewModel.actionNavigateToMain.observeForever(navigateToMainObserver)
    }

    /**
     * The recorder's (video, audio) attached state saved when a teacher or assistant starts
     * broadcasting; it is restored and cleared when the broadcast ends.
     */
    private var beforeAVStatus: Pair<Boolean, Boolean>? = null

    /**
     * Registers the room observers. Those added with observe(this) stop with the fragment's
     * lifecycle, while the observeForever ones are removed by hand in onDestroyView.
     */
    private fun initSuccess() {

        routerViewModel.actionRequestActiveUser.observe(this, Observer {
            it ?: return@Observer
            routerViewModel.liveRoom.speakQueueVM.requestActiveUsers()
        })

        routerViewModel.notifyRemotePlayableChanged.observeForever(remotePlayableObserver)
        routerViewModel.notifyPresenterChange.observeForever(presenterChangeObserver)

        routerViewModel.actionAttachLocalVideo.observe(this, Observer {
            it ?: return@Observer
            if (it) {
                attachLocalVideo()
            } else {
                detachLocalVideo()
            }
        })

        routerViewModel.actionAttachLocalAVideo.observe(this, Observer {
            it ?: return@Observer
            if (it) {
                attachLocalAVideo()
            } else {
                detachLocalAVideo()
            }
        })

        routerViewModel.notifyLocalPlayableChanged.observe(this, Observer {
            it ?: return@Observer
            notifyLocalPlayableChange(it.first, it.second)
        })

        routerViewModel.notifyLocalVideoChanged.observe(this, Observer {
            it ?: return@Observer
            notifyLocalPlayableChange(it)
        })


        routerViewModel.actionAttachLocalAudio.observe(this, Observer {
            it ?: return@Observer
            attachLocalAudio()
        })
        routerViewModel.switch2SpeakList.observeForever(switch2SpeakObserver)

        // Only items that are not speak items change the count when they go to max screen; the
        // count is then read from the container.
        routerViewModel.switch2MaxScreen.observe(this, Observer {
            it ?: return@Observer
            if (it.switchableType == SwitchableType.SpeakItem) {
                // not effect count
                return@Observer
            }

            routerViewModel.speakListCount.value = container.childCount
        })

        routerViewModel.speakListCount.observe(this, Observer {
            it ?: return@Observer
            if (it == 0) {
                binding.speaksSwitchIvOpen.visibility = View.GONE
            }
        })

        routerViewModel.notifyCloseRemoteVideo.observe(this, Observer {
            it ?: return@Observer
            closeRemoteVideo(it)
        })

        // A cached award replays the counts from the record onto every user that has a tile. A
        // live award whose target is not "-1" is handled for one user, and the record count for
        // that user, or 0, goes onto the user's tile.
        routerViewModel.notifyAward.observe(this, Observer { awardModel ->
            awardModel ?: return@Observer
            val record = awardModel.value.recordAward
            if (awardModel.isFromCache && record != null) {
                record.forEach {
                    val playableItem = positionHelper.getPlayableItemByUserNumber(it.key)
                            ?: return@forEach
                    playableItem.notifyAwardChange(it.value.count)
                }
            } else if (awardModel.value.to != "-1") {


                val playableItem = positionHelper.getPlayableItemByUserNumber(awardModel.value.to)
                val value = record?.get(awardModel.value.to)

                // Without a tile, the award is dropped for an unknown user when the current user
                // is a teacher or assistant. It is also dropped for another group's user when only
                // own-group users publish. Otherwise the name falls back from the user to the
                // record and then to an empty string before being passed through
                // getEncodePhoneNumber.
                if (playableItem == null) {
                    val user = getUser(awardModel.value.to)
                    if (user == null && routerViewModel.liveRoom.isTeacherOrAssistant) {
                        return@Observer
                    }

                    if (user?.group != routerViewModel.liveRoom.currentUser.group && routerViewModel.liveRoom.onlineUserVM.enableMyGroupUsersPublish()) {
                        return@Observer
                    }
                    routerViewModel.action2Award.value = (CommonUtils.getEncodePhoneNumber(user?.name
                            ?: value?.name
                            ?: "")) to awardModel
                } else {
                    val user = playableItem.user
                    if (user?.group != routerViewModel.liveRoom.currentUser.group && routerViewModel.liveRoom.onlineUserVM.enableMyGroupUsersPublish()) {
                        return@Observer
                    }

                    playableItem.notifyAwardChange(value?.count ?: 0)
                    routerViewModel.action2Award.value = CommonUtils.getEncodePhoneNumber(playableItem.user.name) to awardModel
                }
            }
        })

        // With mix mode on, renames the tile whose identity is "-1", and only when the event
        // carries a name.
        routerViewModel.notifyMixModePresenterChange.observe(this, Observer {
            it ?: return@Observer
            if (routerViewModel.liveRoom.speakQueueVM.isMixModeOn.not()) return@Observer
            val speakItem = positionHelper.getSpeakItemByIdentity("-1")
            if (speakItem is LiveEERemoteVideoItem) {
                if (it.name != null) {
                    speakItem.refreshUserName(it.name, it.type)
                }
            }
        })

        routerViewModel.classEnd.observeForever(classEndObserver)
        routerViewModel.kickOut.observeForever(kickOutObserver)
        routerViewModel.screenShareEndBackstage.observeForever(screenShareEndBackstageObserver)

        routerViewModel.broadcastStatus.observeForever(broadcastStatusObserver)

        // Index 0 shows the speakers area, either the container or the open button depending on
        // showVideo; any other index hides both.
        routerViewModel.interactiveIndex.observe(this, Observer {
            it ?: return@Observer
            if (it.first == 0) {
                if (showVideo) {
                    container.visibility = View.VISIBLE
                } else {
                    binding.speaksSwitchIvOpen.visibility = View.VISIBLE
                }
            } else {
                container.visibility = View.GONE
                binding.speaksSwitchIvOpen.visibility = View.GONE
            }
        })
    }

    /**
     * Created eagerly rather than lazily. A true value for a teacher or assistant saves the
     * current attach state and turns both local streams off. Any other value restores a saved
     * state once and then forgets it, so the else branch does nothing when nothing was saved.
     */
    private val broadcastStatusObserver = Observer<Boolean> {
        if (it && routerViewModel.liveRoom.isTeacherOrAssistant) {
            beforeAVStatus = Pair(routerViewModel.liveRoom.recorder.isVideoAttached, routerViewModel.liveRoom.recorder.isAudioAttached)
            notifyLocalPlayableChange(false, false)
        } else {
            beforeAVStatus?.let {
                notifyLocalPlayableChange(it.first, it.second)
                beforeAVStatus = null
            }
        }
    }

    /**
     * Resolves the presenter's item by the pair's first value: an existing tile, else a new remote
     * item for another user, or a new local item for the current user. The local case uses the
     * unactive-local action rules. An empty value asks the helper for actions with no presenter.
     * The actions run with checkPresenter true, so the old presenter's local media can be
     * detached.
     */
    private fun notifyPresenterChange(item: Pair<String, IMediaModel>?) {
        item ?: return
        var actions: List<ItemPositionHelper.ItemAction>? = null
        val userNumber = item.first
        if (!TextUtils.isEmpty(userNumber)) {
            var speakItem = positionHelper.getSpeakItemByIdentity(userNumber)
            if (speakItem == null && routerViewModel.liveRoom.currentUser.userId != userNumber) {
                // remote
                speakItem = createRemotePlayableItem(item.second)
                actions = positionHelper.processPresenterChangeItemActions(speakItem)
            } else if (speakItem == null && routerViewModel.liveRoom.currentUser.userId == userNumber) {
                // local
                speakItem = createLocalPlayableItem()
                if (speakItem != null) {
                    actions = positionHelper.processUnActiveLocalPresenterItemActions(speakItem)
                    speakItem.refreshPlayable()
                }
            } else {
                actions = positionHelper.processPresenterChangeItemActions(speakItem)
            }
        } else {
            actions = positionHelper.processPresenterChangeItemActions(null)
        }

        actions?.run {
            takeItemActions(this, true)

            forEach {
                // Remote items moved get their type and presenter label refreshed.
                (it.speakItem as? RemoteItem)?.run { refreshItemType(); refreshNameTable() }
                // A local item placed by a presenter change has its video invalidated after the
                // move.
                if (it.action == ItemPositionHelper.ActionType.ADD && it.speakItem is LocalItem) {
                    (it.speakItem as LocalItem).invalidVideo()
                }
            }
            // A tile freed by the presenter's move to the main video is filled like a removed one.
            refillSpeakList()

        }
    }

    /**
     * Streams from an external camera, screen share or media source get the identity userId +
     * "_1", so user "42" becomes "42_1" and the stream is its own tile beside the main camera. A
     * missing tile is created, and a null result, for example before the room is initialized,
     * stops here.
     */
    private fun notifyRemotePlayableChange(mediaModel: IMediaModel?) {
        mediaModel ?: return
        val id = if (mediaModel.getMediaSourceType() == LPConstants.MediaSourceType.ExtCamera || mediaModel.getMediaSourceType() == LPConstants.MediaSourceType.ExtScreenShare || mediaModel.getMediaSourceType() == LPConstants.MediaSourceType.ExtMedia) {
            "${mediaModel.user.userId}_1"
        } else {
            mediaModel.user.userId
        }
        var remoteVideoItem = positionHelper.getSpeakItemByIdentity(id)
        LPLogger.d(TAG, "remotePlayable ${mediaModel.user.name}--${mediaModel.mediaId}--${mediaModel.isVideoOn}--${mediaModel.isAudioOn}")
        if (remoteVideoItem == null) {
            remoteVideoItem = createRemotePlayableItem(mediaModel)
        }
        remoteVideoItem as LiveEERemoteVideoItem? ?: return
        remoteVideoItem.mediaModel = mediaModel

        // Read before refreshPlayable, so a stream going from nothing to audio or video is still
        // positioned even if the user had closed its video.
        val hadNoAudioOrVideo = !remoteVideoItem.hasAudio() && !remoteVideoItem.hasVideo()
        remoteVideoItem.refreshPlayable()
        if (remoteVideoItem.isVideoClosedByUser().not() || hadNoAudioOrVideo) { // 视频未被用户主动关闭，或刷新前音视频均未开启
            takeItemActions(positionHelper.processItemActions(remoteVideoItem), true)
        }
    }

    /**
     * A null isAudioOn means the recorder's current audio state is used. A local tile is created
     * only when video or audio is on; otherwise an absent tile stays absent and nothing happens.
     */
    private fun notifyLocalPlayableChange(isVideoOn: Boolean, isAudioOn: Boolean? = null) {
        var speakItem = positionHelper.getSpeakItemByIdentity(routerViewModel.liveRoom.currentUser.userId)

        val audioOn = isAudioOn ?: liveRoom.recorder.isAudioAttached
        if (speakItem == null && (isVideoOn || audioOn)) {
            speakItem = createLocalPlayableItem()
        }

        if (speakItem !is LiveEELocalVideoItem) return
        speakItem.setShouldStreamVideo(isVideoOn)

        // A real main video holds one speaker, so the queue may be one longer. With queue size 6
        // and a real main video, 6 < 7 and the actions may run; with a placeholder they do not.
        // The actions also run only while the container has fewer than MAX_SIZE children.
        val maxSize = if (routerViewModel.getMainVideoItem() is PlaceholderItem) MAX_SIZE else MAX_SIZE + 1
        val actions: List<ItemPositionHelper.ItemAction>? = positionHelper.processItemActions(speakItem)
        if (liveRoom.speakQueueVM.getSpeakQueueList().size < maxSize) {
            if (container.childCount < MAX_SIZE) {
                takeItemActions(actions)
            }
        }

        // The item's playable state is refreshed whether or not its position changed.
        if (isAudioOn == null) {
            speakItem.refreshPlayable()
        } else {
            speakItem.refreshPlayable(isVideoOn, isAudioOn)
        }
    }

    /**
     * Remembers whether the user left the tile area open; read when the interactive index returns
     * to 0.
     */
    private var showVideo = true

    /**
     * Brings an item back from the main or max screen into the list at the position the helper
     * remembers. A local item returns only with video, a remote item with audio, video or
     * keep-alive, and any other item always.
     */
    private val switch2SpeakObserver by lazy {
        Observer<Switchable> {
            it ?: return@Observer
            context ?: return@Observer
            removeSwitchableFromParent(it)
            val switchBackPos = positionHelper.getItemSwitchBackPosition(it as SpeakItem)

            when (it) {
                is LocalItem -> if (it.hasVideo()) {
                    addSwitchable(it, switchBackPos, false)
                }
                is RemoteItem -> if (it.hasAudio() || it.hasVideo() || it.isKeepAlive()) {
                    addSwitchable(it, switchBackPos, false)
                }
                else -> {
                    addSwitchable(it, switchBackPos, false)
                }
            }

        }
    }


    /**
     * With isSwitch false, a MainItem goes into the main video slot: a placeholder is removed
     * first, and the local streams are detached when the old presenter is the current user and old
     * media must close. Every other call adds a tile. Callers from the switch-back path keep
     * isSwitch true, so they always add tiles.
     */
    private fun addSwitchable(switchable: Switchable, index: Int = -1, checkPresenter: Boolean = false, isSwitch: Boolean = true) {
        if (!isSwitch && switchable.switchableType == SwitchableType.MainItem) {
            // 主画面为占位图时先移除占位
            if (routerViewModel.getMainVideoItem()?.isPlaceholderItem() == true) {
                (routerViewModel.getMainVideoItem() as PlaceholderItem).onRemove()
            }
            // 需要关闭旧主讲媒体且旧主讲是自己时，先停掉本地音视频
            if (checkPresenter && routerViewModel.liveRoom.speakQueueVM.isCloseOldPresenterMedia) {
                if (TextUtils.equals(routerViewModel.getMainVideoItem()?.getIdentity(), routerViewModel.liveRoom.currentUser.userId)) {
                    detachLocalAVideo()
                }
            }
            switchable.replaceVideoSync(routerViewModel.getMainVideoItem())
        } else {
            addView(switchable.getView(), index, switchable)
        }
        routerViewModel.speakListCount.value = container.childCount
    }

    /**
     * Drops the view with only a log once the cap is reached. An index of -1 appends; a larger
     * index is clamped to the child count, so index 5 with 3 children inserts at 3.
     */
    private fun addView(child: View, index: Int = -1, switchable: Switchable) {
        if (container.childCount >= MAX_SIZE) {
            LPLogger.e(TAG, "error, most $MAX_SIZE children")
            return
        }
        if (index == -1) {
            container.addView(child, speakParams)
        } else {
            val realIndex = if (container.childCount < index) container.childCount else index
            container.addView(child, realIndex, speakParams)
        }
    }


    /**
     * A view not found in the container is taken to be the main video: it is detached and posted
     * on removeMainVideo. A tile is removed and the list refilled.
     */
    private fun removeSwitchable(switchable: Switchable) {
        val index = container.indexOfChild(switchable.getView())
        if (index == -1) {
            removeSwitchableFromParent(switchable)
            routerViewModel.removeMainVideo.value = switchable
        } else {
            container.removeView(switchable.getView())
            refillSpeakList()
        }
        routerViewModel.speakListCount.value = container.childCount
    }

    /**
     * Runs only when the container is not empty and the helper holds at least MAX_SIZE items. The
     * container is rebuilt in the helper's order, skipping the presenter shown as main video and
     * stopping at the cap. With 7 items and the presenter in the main slot, 6 tiles result. The
     * count is not updated here; callers do that.
     */
    private fun refillSpeakList() {
        // 容器非空且发言项达到上限时，重新填充容器
        if (container.childCount != 0 && positionHelper.getSpeakItems().size >= MAX_SIZE) {
            container.removeAllViews()
            positionHelper.getSpeakItems().forEach {
                if (it.getItemType() == SpeakItemType.Presenter && routerViewModel.getMainVideoItem() == it) {
                    return@forEach
                }
                if (container.childCount < MAX_SIZE) {
                    container.addView(it.getView(), speakParams)
                }
            }
        }
    }

    /**
     * The helper decides what a user-initiated close does; the actions run without the presenter
     * check.
     */
    private fun closeRemoteVideo(remoteItem: RemoteItem) {
        val actions = positionHelper.processUserCloseAction(remoteItem)
        takeItemActions(actions)
    }

    /**
     * Returns null until the room is initialized. The new tile is seeded with the current user's
     * award count and the keep-alive flag, and joins the activity lifecycle until itemOnRemove or
     * kick-out detaches it.
     */
    private fun createLocalPlayableItem(): LiveEELocalVideoItem? {
        return if (routerViewModel.isLiveRoomInitialized()) {
            liveRoom.run {
                LiveEELocalVideoItem(container, routerViewModel).apply {
                    notifyAwardChange(getAwardCount(currentUser.number))
                    setForceKeepAlive(forceKeepAlive())
                    activity?.lifecycle?.addObserver(this)
                }
            }
        } else null
    }

    /**
     * Same contract as the local factory, seeded with the stream owner's award count.
     */
    private fun createRemotePlayableItem(iMediaModel: IMediaModel): RemoteItem? {
        return if (routerViewModel.isLiveRoomInitialized()) {
            iMediaModel.run {
                LiveEERemoteVideoItem(container, iMediaModel, routerViewModel).apply {
                    notifyAwardChange(getAwardCount(iMediaModel.user.number))
                    activity?.lifecycle?.addObserver(this)
                }
            }
        } else {
            null
        }

    }

    /**
     * Applies actions in list order and ignores a null list. ADD first detaches the view from any
     * parent, since a view can have only one, then passes isSwitch false so MainItem actions reach
     * the main slot. REMOVE releases the item, FULLSCREEN switches it to max screen, and other
     * types are ignored.
     */
    private fun takeItemActions(actions: List<ItemPositionHelper.ItemAction>?, checkPresenter: Boolean = false) {
        actions ?: return

        actions.forEach {
            when (it.action) {
                ItemPositionHelper.ActionType.ADD -> {
                    val switchable = it.speakItem as Switchable
                    removeSwitchableFromParent(switchable)
                    addSwitchable(switchable, it.value, checkPresenter, false)

                }
                ItemPositionHelper.ActionType.REMOVE -> {
                    itemOnRemove(it)
                }
                ItemPositionHelper.ActionType.FULLSCREEN -> {
                    (it.speakItem as Switchable).switchToMaxScreen()
                }
                else -> {
                }
            }
        }
    }

    /**
     * Keep-alive is never forced for the local tile.
     */
    private fun forceKeepAlive(): Boolean {
        return false
    }

    /**
     * Calls onRemove on the two known tile types. An item is detached from the activity lifecycle
     * and destroyed only when the helper no longer lists it. The view is removed in every case,
     * which also updates the count.
     */
    private fun itemOnRemove(action: ItemPositionHelper.ItemAction) {
        if (action.speakItem is LiveEELocalVideoItem) {
            (action.speakItem as LiveEELocalVideoItem).onRemove()
        } else if (action.speakItem is LiveEERemoteVideoItem) {
            (action.speakItem as LiveEERemoteVideoItem).onRemove()
        }
        // Only once the helper no longer tracks the item, it leaves the activity lifecycle and is released.
        if (action.speakItem is LifecycleObserver && positionHelper.getSpeakItems().contains(action.speakItem).not()) {
            activity?.lifecycle?.removeObserver(action.speakItem as LifecycleObserver)
            when (val item = action.speakItem) { is LocalItem -> item.onDestroy(); is RemoteItem -> item.onDestroy() }
        }

        removeSwitchable(action.speakItem as Switchable)
    }

    /**
     * Removes every observer registered with observeForever, since those outlive the view, then
     * clears the root view's children.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        routerViewModel.kickOut.removeObserver(kickOutObserver)
        routerViewModel.actionNavigateToMain.removeObserver(navigateToMainObserver)
        routerViewModel.notifyRemotePlayableChanged.removeObserver(remotePlayableObserver)
        routerViewModel.notifyPresenterChange.removeObserver(presenterChangeObserver)
        routerViewModel.classEnd.removeObserver(classEndObserver)
        routerViewModel.switch2SpeakList.removeObserver(switch2SpeakObserver)
        routerViewModel.screenShareEndBackstage.removeObserver(screenShareEndBackstageObserver)
        routerViewModel.broadcastStatus.removeObserver(broadcastStatusObserver)

        (view as ViewGroup).removeAllViews()
    }

    /**
     * Looks up the award record by user number; a user with no record counts as 0.
     */
    private fun getAwardCount(number: String): Int {
        val value = routerViewModel.awardRecord[number]
        return value?.count ?: 0
    }

}
