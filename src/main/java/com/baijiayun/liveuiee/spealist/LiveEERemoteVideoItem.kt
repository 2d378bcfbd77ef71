/*
 * Builds and drives one remote speaker's tile in the speaker list: the constructor inflates the
 * item layout, wires the award button and the optional playback cover, and subscribes to user
 * updates. Those updates store the camera cover URL and the audio and video states in fields.
 * showVideoClose reads the fields to pick a placeholder text and image, and
 * setVideoCloseImageState switches the image between a full-size cover and a small icon. For
 * warming-up videos, onReadyToPlay starts a 500 ms timer that keeps the seek bar and time labels
 * current. onDestroy, bound to the lifecycle ON_DESTROY event, releases the subscriptions, the
 * timer and the loading listener.
 */
package com.baijiayun.liveuiee.spealist

import android.content.pm.ActivityInfo
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.Toast

import androidx.appcompat.content.res.AppCompatResources
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import com.baijia.bjydialog.DialogAction
import com.baijia.bjydialog.MaterialDialog
import com.baijiayun.glide.Glide
import com.baijiayun.glide.request.target.SimpleTarget
import com.baijiayun.glide.request.transition.Transition
import com.baijiayun.livecore.context.LPConstants
import com.baijiayun.livecore.context.LPConstants.LPUserType
import com.baijiayun.livecore.context.LPConstants.MediaState
import com.baijiayun.livecore.models.LPUserModel
import com.baijiayun.livecore.models.imodels.IMediaModel
import com.baijiayun.livecore.models.imodels.IUserModel
import com.baijiayun.livecore.models.launch.LPAwardConfig
import com.baijiayun.livecore.ppt.util.AliCloudImageUtil
import com.baijiayun.livecore.utils.CommonUtils
import com.baijiayun.livecore.utils.LPRxUtils
import com.baijiayun.livecore.utils.ToastCompat
import com.baijiayun.liveuibase.base.LiveRoomBaseActivity
import com.baijiayun.liveuibase.databinding.BjyBaseLayoutItemVideoBinding
import com.baijiayun.liveuibase.databinding.BjyLayoutCoverPlayerControllerBinding
import com.baijiayun.liveuibase.speaklist.SwitchableStatus
import com.baijiayun.liveuibase.speaklist.SwitchableType
import com.baijiayun.liveuibase.speaklist.item.RemoteItem
import com.baijiayun.liveuibase.utils.ThemeDataUtil
import com.baijiayun.liveuibase.utils.getFormatterTime
import com.baijiayun.liveuibase.utils.isAdmin
import com.baijiayun.liveuibase.utils.unDisplayViewSize
import com.baijiayun.liveuibase.viewmodel.RouterViewModel
import com.baijiayun.liveuibase.widgets.dialog.AwardPopupWindow
import com.baijiayun.liveuibase.widgets.dialog.ThemeMaterialDialogBuilder
import com.baijiayun.liveuiee.R

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

import java.util.concurrent.TimeUnit

/**
 * Implements LifecycleObserver so that the annotated onDestroy runs on ON_DESTROY once the item is
 * observing a lifecycle.
 */
class LiveEERemoteVideoItem(rootView: ViewGroup, media: IMediaModel, routerViewModel: RouterViewModel) :
    RemoteItem(rootView, media, routerViewModel), LifecycleObserver {
    /**
     * Resolved lazily through rootBinding, so the first access must come after rootBinding is
     * assigned in init; refreshNameTable is called only after that assignment.
     */
    private val speakerNameTv by lazy {
        rootBinding.itemLocalSpeakerName
    }
    /**
     * Camera cover URL for the user; null or empty means the mute-camera icon is shown instead.
     * showVideoCloseNormal overwrites it with a scaled URL when the placeholder size is known.
     */
    private var videoCloseBgUrl: String? = ""
    /**
     * Holds a copy of the placeholder image's layout params taken just before they are stretched
     * for a custom cover. It is non-null only while the stretched layout is active, and it is used
     * to restore the icon layout.
     */
    private var originParams: LinearLayout.LayoutParams? = null
    /**
     * ViewStub for the playback-cover controls; once inflated its parent becomes null, which init
     * checks before inflating.
     */
    private val coverViewStub by lazy {
        rootBinding.coverViewStub
    }
    /**
     * Both states start as Normal and are overwritten only by non-null values from user models, in
     * observeActions and setMediaModel.
     */
    private var videoState = MediaState.Normal
    private var audioState = MediaState.Normal
    /**
     * Holds the user-update subscription from observeActions; disposed in onDestroy.
     */
    private val disposables = CompositeDisposable()
    private lateinit var rootBinding: BjyBaseLayoutItemVideoBinding
    private var coverBinding: BjyLayoutCoverPlayerControllerBinding? = null
    /**
     * Progress ticker for warming-up playback; startTimer replaces it and onReadyToPlay or
     * onDestroy disposes it.
     */
    private var disposableOfTimer: Disposable? = null
    private var playerControllerContainer: ViewGroup? = null
    /**
     * Set by initAward. When true, an award click opens the popup for choosing an award; when
     * false, it requests an award directly.
     */
    private var availablePopupWindow = false
    private var awardPopupWindow: AwardPopupWindow? = null
    /**
     * Set to true by switch2FullScreenLocal after each local switch.
     */
    private var isMax = false

    /**
     * The order matters: container and rootBinding must exist before refreshNameTable,
     * observeActions and initAward touch rootBinding views.
     */
    init {
        // attachToRoot is false, so rootView only supplies layout params and the inflated view is
        // not added to it here.
        container = LayoutInflater.from(context)
            .inflate(com.baijiayun.liveuibase.R.layout.bjy_base_layout_item_video, rootView, false) as ViewGroup
        rootBinding = BjyBaseLayoutItemVideoBinding.bind(container)
        videoContainer = rootBinding.itemLocalSpeakerAvatarContainer
        loadingContainer = rootBinding.itemSpeakSpeakerLoadingContainer
        loadingImageView = rootBinding.itemSpeakSpeakerLoadingImg
        registerClickEvent(container)
        refreshNameTable()
        observeActions()
        val user = mediaModel.getUser()
        // Only LPUserModel carries cameraCover; for any other IUserModel the URL stays empty and
        // the mute icon is used.
        if (user is LPUserModel) {
            videoCloseBgUrl = user.cameraCover
        }
        if (liveRoom != null) {
            // The award button gets a click listener and becomes visible only when the local user
            // is an admin and this tile's user is a Student. Otherwise notifyAwardChange may still
            // reveal the container for a positive count.
            if (isAdmin(liveRoom!!) && mediaModel.getUser().type == LPUserType.Student) {
                rootBinding.itemAwardContainer.setOnClickListener { v ->
                    if (availablePopupWindow) {
                        // The popup is created on the first click and reused afterwards; a click
                        // while it is showing dismisses it instead of showing it again.
                        if (awardPopupWindow == null) {
                            awardPopupWindow =
                                AwardPopupWindow(context) { model, awardKey -> routerListener.requestAward(model, awardKey) }
                        }
                        awardPopupWindow?.run {
                            if (isShowing) {
                                dismiss()
                            } else {
                                setUserModel(this@LiveEERemoteVideoItem.mediaModel.getUser())
                                show(v)
                            }
                        }

                    } else {
                        // Taken when initAward found exactly one enabled award config, so no
                        // choice is needed.
                        routerViewModel.requestAward(mediaModel.getUser())
                    }
                }
                rootBinding.itemAwardContainer.visibility = View.VISIBLE
            }
        }
        initAward()
        // A null liveRoom or speakQueueVM yields false here, so no cover controls are inflated.
        val isWarmingUp = liveRoom?.speakQueueVM?.enableWarmingUpVideo() == true
        // The parent check keeps the stub from being inflated twice, because ViewStub.inflate
        // throws once the stub has been replaced.
        if (isWarmingUp && coverViewStub.parent != null) {
            playerControllerContainer = coverViewStub.inflate() as ConstraintLayout
            coverBinding = BjyLayoutCoverPlayerControllerBinding.bind(playerControllerContainer!!)
        }
        coverBinding?.run {
            coverPlayerControllerImageViewPlayState.setImageDrawable(
                AppCompatResources.getDrawable(
                    context,
                    R.drawable.bjy_live_sel_play_state
                )
            )
            coverPlayerControllerImageViewPlayZoom.setImageDrawable(
                AppCompatResources.getDrawable(
                    context,
                    R.drawable.bjy_live_sel_play_zoom
                )
            )
            coverPlayerControllerSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, isFromUser: Boolean) {
                    // Only user drags seek the stream. Programmatic progress set by
                    // onPlayingProgressChange reports isFromUser false, so the timer does not
                    // trigger seeks in a loop.
                    if (isFromUser) {
                        player?.seekRtmpStream(identity, progress)
                        onPlayingProgressChange(progress)
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}
                override fun onStopTrackingTouch(seekBar: SeekBar) {}
            })
            // A selected play button means paused: clicking while selected resumes and clicking
            // while unselected pauses, then the state flips. onReadyToPlay clears the flag and
            // onPlayComplete sets it.
            coverPlayerControllerImageViewPlayState.setOnClickListener { v ->
                if (v.isSelected) {
                    player?.resumeRtmpStream(identity)
                } else {
                    player?.pauseRtmpStream(identity)
                }
                v.isSelected = !v.isSelected
            }
            // The zoom button's selected state mirrors full screen; switchToFullScreen keeps it in
            // step for warming-up videos.
            coverPlayerControllerImageViewPlayZoom.setOnClickListener { v ->
                val isZoom = v.isSelected
                switchToFullScreen(!isZoom)
                onSwitchFullScreen(!isZoom)
            }
        }
        // A liveDefaultCdnResolution of 0 selects ORIGINAL and any other value selects HIGH; for
        // example, 2 gives HIGH.
        if (enableShowResolutionText()) {
            setCDNResolution(
                if (liveRoom.partnerConfig.liveDefaultCdnResolution == 0) {
                    LPConstants.LPCDNResolution.ORIGINAL
                } else {
                    LPConstants.LPCDNResolution.HIGH
                }
            )
        }
    }

    override fun initView() {}

    /**
     * The zoom icon is updated only for warming-up videos, since only they have the cover
     * controls.
     */
    override fun switchToFullScreen(isFullScreen: Boolean) {
        super.switchToFullScreen(isFullScreen)
        if (mediaModel?.isWarmingUpVideo == true) {
            coverBinding?.coverPlayerControllerImageViewPlayZoom?.isSelected = isFullScreen
        }
    }

    /**
     * Counts enabled configs (isEnable == 1) and keeps the last one found. Flags [1,0] give a
     * count of 1, the like icon and a direct request. Flags [1,1] give a count of 2, the default
     * icon and the popup. No enabled config leaves config null, which also leads to the popup.
     * Null awardConfigs returns early with availablePopupWindow still false.
     */
    private fun initAward() {
        val awardConfigs = routerListener.liveRoom.awardConfigs ?: return
        var count = 0
        var config: LPAwardConfig? = null
        for (c in awardConfigs) {
            if (c.isEnable == 1) {
                count++
                config = c
            }
        }
        availablePopupWindow = if (count <= 1 && config != null) {
            rootBinding.itemAwardIcon.setImageDrawable(
                AppCompatResources.getDrawable(
                    context,
                    R.drawable.base_ic_award_like
                )
            )
            false
        } else {
            rootBinding.itemAwardIcon.setImageResource(R.drawable.base_ic_video_award_default)
            true
        }
    }

    /**
     * Updates pass the filter when they belong to this tile's user. In mix mode they also pass for
     * any user when this tile's identity is "-1". Delivery is moved to the main thread because
     * every handler touches views.
     */
    fun observeActions() {
        disposables.add(
            liveRoom.onlineUserVM.observableOfUserUpdate
                .observeOn(AndroidSchedulers.mainThread())
                .filter { model: LPUserModel ->
                    TextUtils.equals(
                        model.userId,
                        mediaModel.getUser().userId
                    ) || (liveRoom.speakQueueVM.isMixModeOn() && identity == "-1")
                }
                .subscribe { model: LPUserModel ->
                    setVideoCloseUrl(model.cameraCover)
                    // Null states in an update are ignored, so the previous state is kept.
                    if (model.audioState != null) {
                        audioState = model.audioState
                    }
                    if (model.videoState != null) {
                        videoState = model.videoState
                    }
                    // The placeholder is redrawn only while it is showing. Unlike showVideoClose,
                    // any state not listed falls to the occupied text and icon here.
                    if (rootBinding.itemStatusPlaceholderLl.visibility == View.VISIBLE) {
                        rootBinding.itemCdnResolution.visibility = View.INVISIBLE
                        when (videoState) {
                            MediaState.Normal -> {
                                showVideoClose()
                            }
                            MediaState.Unavailable -> {
                                rootBinding.itemStatusPlaceholderTv.text =
                                    context?.getString(R.string.pad_camera_unavailable)
                                setVideoCloseImageState(
                                    false,
                                    ContextCompat.getDrawable(context, R.drawable.base_ic_video_camera_error)
                                )
                            }
                            MediaState.Backstage -> {
                                rootBinding.itemStatusPlaceholderTv.text =
                                    context?.getString(R.string.pad_camera_backstage)
                                setVideoCloseImageState(
                                    false,
                                    ContextCompat.getDrawable(context, R.drawable.base_ic_video_backstage)
                                )
                            }
                            MediaState.PermissionDeny -> {
                                rootBinding.itemStatusPlaceholderTv.text =
                                    context?.getString(R.string.pad_camera_permissiondeny)
                                setVideoCloseImageState(
                                    false,
                                    ContextCompat.getDrawable(context, R.drawable.base_ic_video_occupied)
                                )
                            }
                            else -> {
                                rootBinding.itemStatusPlaceholderTv.text =
                                    context?.getString(R.string.pad_camera_occupied)
                                setVideoCloseImageState(
                                    false,
                                    ContextCompat.getDrawable(context, R.drawable.base_ic_video_occupied)
                                )
                            }
                        }
                    }
                }

        )
    }

    /**
     * The name first goes through getEncodePhoneNumber. A teacher gets the custom label in
     * parentheses, or the default teacher hint when the label is empty. An assistant gets the
     * custom label, or nothing. An assistant who isPresenter gets the fixed presenter label, which
     * overrides any custom one. For example, an assistant labelled "TA" who is not presenting
     * shows as name + "(TA)".
     */
    override fun refreshNameTable() {
        val user = mediaModel.getUser()
        val name = CommonUtils.getEncodePhoneNumber(user.name)
        when (user.type) {
            LPConstants.LPUserType.Teacher -> {
                val label = liveRoom.customizeTeacherLabel
                val notice = if (TextUtils.isEmpty(label)) context.getString(R.string.live_teacher_hint) else "($label)"
                speakerNameTv.text = name + notice
            }
            LPConstants.LPUserType.Assistant -> {
                val label = liveRoom.customizeAssistantLabel
                var notice = if (TextUtils.isEmpty(label)) "" else "($label)"
                notice = if (isPresenter()) {
                    "(主讲)"
                } else notice
                speakerNameTv.text = name + notice
            }
            else -> {
                speakerNameTv.text = name
            }
        }
        // Warming-up videos hide the name and show the playback controls instead; other videos do
        // the reverse.
        if (mediaModel.isWarmingUpVideo) {
            speakerNameTv.visibility = View.GONE
            playerControllerContainer?.visibility = View.VISIBLE
        } else {
            speakerNameTv.visibility = View.VISIBLE
            playerControllerContainer?.visibility = View.GONE
        }

    }

    /**
     * True when this user's id equals the presenter's id, or when the user id is "-1".
     */
    private fun isPresenter(): Boolean {
        return liveRoom.presenterUser?.userId == mediaModel?.getUser()?.userId || mediaModel?.getUser()?.userId == "-1"
    }

    /**
     * Without a URL the mute icon is shown. With a URL, the image is loaded asynchronously:
     * success shows it as a full-size cover, and failure falls back to the mute icon.
     */
    private fun showVideoCloseNormal() {
        rootBinding.itemStatusPlaceholderTv.text = context?.getString(R.string.pad_camera_closed)
        if (videoCloseBgUrl.isNullOrEmpty()) {
            setVideoCloseImageState(
                false,
                ContextCompat.getDrawable(context, R.drawable.base_ic_video_camera_mute)
            )
        } else {
            // Measures the placeholder image before it is displayed. Index 0 is used as the width
            // and index 1 as the height. The URL is rescaled only when the width is positive.
            val size = unDisplayViewSize(rootBinding.itemStatusPlaceholderIv)
            if (size[0] > 0) {
                videoCloseBgUrl = AliCloudImageUtil.getScaledUrl(
                    videoCloseBgUrl,
                    "m_mfit",
                    size[0],
                    size[1]
                )
            }
            Glide.with(context)
                .load(videoCloseBgUrl)
                .into(object : SimpleTarget<Drawable>() {
                    override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                        setVideoCloseImageState(true, resource)
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        setVideoCloseImageState(
                            false,
                            ContextCompat.getDrawable(context, R.drawable.base_ic_video_camera_mute)
                        )
                        super.onLoadFailed(errorDrawable)
                    }
                })
        }
    }

    /**
     * Full screen forces landscape and leaving it forces portrait, after the base class has
     * handled the switch.
     */
    override fun onSwitchFullScreen(isFullScreen: Boolean) {
        super.onSwitchFullScreen(isFullScreen)
        if (isFullScreen) {
            context?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        } else {
            context?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    /**
     * Clears the video views, shows the placeholder and hides the resolution text, then picks text
     * and image from videoState. A state not listed here leaves the previous text and image in
     * place.
     */
    override fun showVideoClose() {
        videoContainer.removeAllViews()
        rootBinding.itemStatusPlaceholderLl.visibility = View.VISIBLE
        rootBinding.itemCdnResolution.visibility = View.INVISIBLE
        when (videoState) {
            MediaState.Normal -> {
                showVideoCloseNormal()
            }
            MediaState.Unavailable -> {
                rootBinding.itemStatusPlaceholderTv.text = context?.getString(R.string.pad_camera_unavailable)
                setVideoCloseImageState(
                    false,
                    ContextCompat.getDrawable(context, R.drawable.base_ic_video_camera_error)
                )
            }
            MediaState.Backstage -> {
                rootBinding.itemStatusPlaceholderTv.text = context?.getString(R.string.pad_camera_backstage)
                setVideoCloseImageState(
                    false,
                    ContextCompat.getDrawable(context, R.drawable.base_ic_video_backstage)
                )
            }
            MediaState.PermissionDeny -> {
                rootBinding.itemStatusPlaceholderTv.text = context?.getString(R.string.pad_camera_permissiondeny)
                setVideoCloseImageState(
                    false,
                    ContextCompat.getDrawable(context, R.drawable.base_ic_video_occupied)
                )
            }
            MediaState.Occupied -> {
                rootBinding.itemStatusPlaceholderTv.text = context?.getString(R.string.pad_camera_occupied)
                setVideoCloseImageState(
                    false,
                    ContextCompat.getDrawable(context, R.drawable.base_ic_video_occupied)
                )
            }
            else -> {}
        }
    }

    // A custom cover fills the whole placeholder; otherwise the icon goes back to its original layout.
    private fun setVideoCloseImageState(custom: Boolean, videoCloseDrawable: Drawable?) {
        // Changes happen only on transitions. Icon to cover saves a copy of the params and
        // stretches them; cover to icon restores the copy. Repeated calls in the same mode skip
        // this step, so the saved copy is never replaced by the stretched params.
        if (!custom && originParams != null) {
            rootBinding.itemStatusPlaceholderIv.layoutParams = originParams
            rootBinding.itemStatusPlaceholderIv.scaleType = ImageView.ScaleType.FIT_CENTER
            originParams = null
        } else if (custom && originParams == null) {
            val layoutParams = rootBinding.itemStatusPlaceholderIv.layoutParams as LinearLayout.LayoutParams
            originParams = LinearLayout.LayoutParams(layoutParams)
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
            rootBinding.itemStatusPlaceholderIv.layoutParams = layoutParams
            rootBinding.itemStatusPlaceholderIv.scaleType = ImageView.ScaleType.CENTER_CROP
        }
        // The placeholder container is MATCH_PARENT tall for a custom cover and 0 otherwise, and
        // the text is hidden only for a custom cover.
        val layoutParams = rootBinding.itemStatusPlaceholderLl.layoutParams
        layoutParams.height = if (custom) ViewGroup.LayoutParams.MATCH_PARENT else 0
        rootBinding.itemStatusPlaceholderLl.layoutParams = layoutParams
        rootBinding.itemStatusPlaceholderIv.setImageDrawable(videoCloseDrawable)
        rootBinding.itemStatusPlaceholderTv.visibility = if (custom) View.GONE else View.VISIBLE
    }

    /**
     * Hides the placeholder. The name is hidden in full screen or MaxScreen, and the resolution
     * text shows only when enabled and the tile is not the MainVideo.
     */
    override fun showVideoOpen() {
        rootBinding.itemStatusPlaceholderLl.visibility = View.GONE
        hideNickName(isInFullScreen() || status == SwitchableStatus.MaxScreen)
        rootBinding.itemCdnResolution.visibility =
            if (enableShowResolutionText() && (status != SwitchableStatus.MainVideo)) View.VISIBLE else View.INVISIBLE
    }

    /**
     * The presenter's video is treated as the main item; every other video is a speak item.
     */
    override fun getSwitchableType() =
        if (isPresenterVideo()) SwitchableType.MainItem else SwitchableType.SpeakItem


    /**
     * Admins who may sync get a dialog to choose between a synced and a local switch; everyone
     * else switches locally.
     */
    override fun switchPPTVideoSync() {
        if (isAdmin(liveRoom) && canSyncPPTVideo()) {
            showSwitchDialog()
        } else {
            switch2FullScreenLocal()
        }
    }

    /**
     * Syncing needs the room's sync flag, the presenter's video and a class that has started.
     */
    private fun canSyncPPTVideo(): Boolean {
        return liveRoom.isSyncPPTVideo && isPresenterVideo() && liveRoom.isClassStarted
    }


    override fun hideNickName(hide: Boolean) {
        super.hideNickName(hide)
        // The name is hidden when asked, and always for warming-up videos. The resolution text is
        // shown only when enabled, not hidden and not the MainVideo.
        speakerNameTv.visibility =
            if (hide) View.GONE else if (mediaModel?.isWarmingUpVideo == true) View.GONE else View.VISIBLE
        rootBinding.itemCdnResolution.visibility =
            if (enableShowResolutionText() && !hide && status != SwitchableStatus.MainVideo) View.VISIBLE else View.INVISIBLE
    }

    /**
     * In mix mode the tile counts as the presenter's video only when a presenter id is set and
     * this tile's identity is "-1". Otherwise identity must match the presenter's user id, which
     * fails when there is no presenter.
     */
    override fun isPresenterVideo(): Boolean {
        return if (liveRoom.speakQueueVM.isMixModeOn()) {
            val presenter = routerListener.liveRoom.speakQueueVM.presenter
            if (presenter.isNullOrEmpty()) {
                false
            } else {
                identity == "-1"
            }
        } else {
            identity == routerListener.liveRoom.presenterUser?.userId
        }
    }

    private fun switch2FullScreenLocal() {
        super.switchPPTVideoSync()
        isMax = true
    }

    /**
     * The room-wide switch request is sent before the local switch.
     */
    private fun switch2FullScreenSync() {
        liveRoom.requestPPTVideoSwitch(isPresenterVideo())
        switch2FullScreenLocal()
    }

    private fun showSwitchDialog() {
        val activity = context
        // No dialog is shown unless context is a LiveRoomBaseActivity that is neither finishing
        // nor destroyed. Dismissing the dialog without a button performs no switch.
        if (activity !is LiveRoomBaseActivity || activity.isFinishing || activity.isDestroyed) return
        ThemeMaterialDialogBuilder(activity)
            .title(getString(R.string.live_exit_hint_title))
            .content(getString(R.string.live_pad_sync_video_ppt))
            .positiveText(R.string.live_pad_switch_sync).negativeText(R.string.live_pad_switch_local)
            .negativeColor(
                ThemeDataUtil.getColorFromThemeConfigByAttrId(
                    activity,
                    R.attr.base_theme_dialog_negative_text_color
                )
            )
            .onPositive { _: MaterialDialog?, _: DialogAction? -> switch2FullScreenSync() }
            .onNegative { _: MaterialDialog?, _: DialogAction? -> switch2FullScreenLocal() }.show()
    }

    override fun getUser(): IUserModel {
        return mediaModel.getUser()
    }

    /**
     * Counts of zero or below are ignored and leave the current visibility and text; a count of 3
     * shows the container with "3".
     */
    override fun notifyAwardChange(count: Int) {
        if (count > 0) {
            rootBinding.itemAwardContainer.visibility = View.VISIBLE
            rootBinding.itemAwardCount.text = count.toString()
        }
    }

    /**
     * Name and type are changed in place only on an LPUserModel, so the same object seen by other
     * holders changes too; other user types are only redrawn.
     */
    fun refreshUserName(userName: String, type: LPUserType) {
        val user = mediaModel.getUser()
        if (user is LPUserModel) {
            user.name = userName
            user.type = type
        }
        refreshNameTable()
    }

    /**
     * Replaces the model, then reloads the cover URL and the non-null states from an LPUserModel.
     * It refreshes the item type and name but does not redraw the placeholder.
     */
    override fun setMediaModel(_mediaModel: IMediaModel) {
        mediaModel = _mediaModel
        val user = mediaModel.getUser()
        if (user is LPUserModel) {
            videoCloseBgUrl = user.cameraCover
            if (user.audioState != null) {
                audioState = user.audioState
            }
            if (user.videoState != null) {
                videoState = user.videoState
            }
        }
        refreshItemType()
        refreshNameTable()
    }

    /**
     * A call with no argument clears the URL to an empty string, which leads to the mute icon on
     * the next redraw.
     */
    private fun setVideoCloseUrl(url: String? = "") {
        videoCloseBgUrl = url
        if (rootBinding.itemStatusPlaceholderLl.visibility == View.VISIBLE) {
            showVideoClose()
        }
    }

    override fun enableClearScreen() = true

    /**
     * For warming-up videos it restarts the timer, marks the cover as playing and sets the seek
     * bar maximum and time labels from the stream duration, using 0 when there is no player. Other
     * videos only stop any running timer.
     */
    override fun onReadyToPlay(uid: String) {
        super.onReadyToPlay(uid)
        if (mediaModel?.isWarmingUpVideo == true) {
            startTimer(uid)
            coverBinding?.let {
                it.coverPlayerControllerImageViewPlayState.isSelected = false
                it.coverPlayerControllerSeekBar.max = player?.getDurationOfRtmpStream(uid) ?: 0
                it.coverPlayerControllerTextViewCurrTime.text =
                    getFormatterTime(player?.getCurrentPositionOfRtmpStream(uid) ?: 0)
                it.coverPlayerControllerTextViewTotalTime.text =
                    getFormatterTime(player?.getDurationOfRtmpStream(uid) ?: 0)
            }
        } else {
            LPRxUtils.dispose(disposableOfTimer)
        }
    }

    /**
     * The previous ticker is disposed first, so only one timer ever runs. Interval ticks run off
     * the main thread and are moved back to it before any view is touched.
     */
    private fun startTimer(uid: String) {
        LPRxUtils.dispose(disposableOfTimer)
        disposableOfTimer = Observable.interval(
            500, TimeUnit.MILLISECONDS
        )
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                onPlayingProgressChange(player?.getCurrentPositionOfRtmpStream(uid) ?: 0)
            }
    }

    /**
     * Called both by the timer and by user seeks, each with a position on the same scale as the
     * seek bar maximum.
     */
    fun onPlayingProgressChange(time: Int) {
        coverBinding?.coverPlayerControllerSeekBar?.progress = time
        coverBinding?.coverPlayerControllerTextViewCurrTime?.text = getFormatterTime(time)
    }

    /**
     * On completion the cover shows the paused state and the stream is rewound to 0; the progress
     * timer keeps running.
     */
    override fun onPlayComplete(uid: String) {
        super.onPlayComplete(uid)
        if (mediaModel?.isWarmingUpVideo == true) {
            coverBinding?.coverPlayerControllerImageViewPlayState?.isSelected = true
            player?.seekRtmpStream(uid, 0)
        }
    }

    override fun onBufferingUpdate(uid: String, percent: Int) {
        super.onBufferingUpdate(uid, percent)
        if (mediaModel?.isWarmingUpVideo == true) {
            // Secondary progress is the buffered percent of the seek bar maximum; for example, a
            // maximum of 120000 at 25 percent gives 30000.
            coverBinding?.coverPlayerControllerSeekBar?.secondaryProgress =
                (percent * 1.0f * (coverBinding?.coverPlayerControllerSeekBar?.max ?: 0) / 100).toInt()
        }
    }

    override fun setCDNResolutionText(
        textResolution: String,
        isSwitch: Boolean
    ) {
        super.setCDNResolutionText(textResolution, isSwitch)
        rootBinding.itemCdnResolution.text = textResolution
        // The label stays invisible while a switch is in progress or while the tile is the
        // MainVideo; a switch also shows a toast naming the new resolution.
        rootBinding.itemCdnResolution.visibility =
            if (isSwitch || status == SwitchableStatus.MainVideo) View.INVISIBLE else View.VISIBLE
        if (isSwitch) {
            ToastCompat.showToast(
                context,
                context.getString(R.string.bjy_live_cdn_resolution_switch_tip, textResolution),
                Toast.LENGTH_SHORT
            )
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    override fun onDestroy() {
        // The dialog and the award popup are dismissed first, then subscriptions and the progress
        // timer are released, then the loading listener is detached once and cleared.
        onRemove()
        // Because disposables is a CompositeDisposable, any subscription added after this dispose
        // call is disposed at once.
        awardPopupWindow?.dismiss()
        LPRxUtils.dispose(disposables)
        LPRxUtils.dispose(disposableOfTimer)
        if (loadingListener != null) {
            player.removePlayerListener(loadingListener)
            loadingListener = null
        }

    }

    /**
     * Only a dialog that is showing is dismissed; the method also runs as the first step of
     * onDestroy.
     */
    fun onRemove() {
        if (dialog?.isShowing == true) {
            dialog?.dismiss()
        }
    }
}
