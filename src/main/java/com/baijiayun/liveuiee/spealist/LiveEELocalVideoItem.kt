/*
 * Shows the local user's camera tile in the speaker list and keeps it in step with the camera
 * state. The init block inflates the item layout, hands its views to the LocalItem fields, sets
 * the award badge and wires the award popup toggle. initView subscribes to the recorder's
 * camera-on stream and swaps between the live preview and a closed-camera placeholder. A maximize
 * request either asks whether to switch for the whole room or switches locally. onDestroy
 * dismisses the award popup and disposes the camera subscription.
 */
package com.baijiayun.liveuiee.spealist

import android.content.pm.ActivityInfo
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.lifecycle.LifecycleObserver

import com.baijiayun.livecore.models.launch.LPAwardConfig
import com.baijiayun.livecore.utils.LPRxUtils
import com.baijiayun.liveuibase.base.LiveRoomBaseActivity
import com.baijiayun.liveuibase.databinding.BjyBaseLayoutItemVideoBinding
import com.baijiayun.liveuibase.speaklist.SwitchableType
import com.baijiayun.liveuibase.speaklist.item.LocalItem
import com.baijiayun.liveuibase.utils.ThemeDataUtil
import com.baijiayun.liveuibase.utils.hasParentView
import com.baijiayun.liveuibase.viewmodel.RouterViewModel
import com.baijiayun.liveuibase.widgets.dialog.AwardPopupWindow
import com.baijiayun.liveuibase.widgets.dialog.ThemeMaterialDialogBuilder
import com.baijiayun.liveuiee.R

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

class LiveEELocalVideoItem(rootView: ViewGroup, routerViewModel: RouterViewModel) : LocalItem(rootView, routerViewModel),LifecycleObserver {

    /**
     * These lazy lookups search container, so they must not be read before init has inflated it.
     */
    private val videoStatusTv by lazy {
        container.findViewById<TextView>(R.id.item_status_placeholder_tv)
    }

    private val videoStatusContainer by lazy {
        container.findViewById<View>(R.id.item_status_placeholder_ll)
    }
    private val videoStatusIv by lazy {
        container.findViewById<ImageView>(R.id.item_status_placeholder_iv)
    }

    private lateinit var binding: BjyBaseLayoutItemVideoBinding

    private var awardPopupWindow: AwardPopupWindow? = null
    /**
     * initAward sets this true when more than one award config is enabled, or when configs exist
     * but none is enabled. It stays false if the config list is null.
     */
    private var availablePopupWindow = false //是否允许弹出奖励弹窗

    override fun initView() {
        // Camera events are dropped while enableAttachPhoneCamera() is false. Delivery moves to
        // the main thread because the handler changes views. disposableOfCameraOn keeps the
        // subscription so onDestroy can release it.
        disposableOfCameraOn = recorder.observableOfCameraOn.filter {
            liveRoom.speakQueueVM.enableAttachPhoneCamera()
        }.observeOn(AndroidSchedulers.mainThread()).subscribe {
            shouldStreamVideo = it
            if (it) {
                showVideoOpen()
            } else {
                showVideoClose()
                // The flag is cleared before posting, so a later close event does not post true
                // again.
                if (enableLocalCamera) {
                    enableLocalCamera = false
                    routerListener.actionAttachLocalVideo.value = true
                }

                // This runs only for a non-presenter tile with a pending QR code URL that is
                // attached to a parent. Clearing qrCodeUrl keeps the false post from repeating.
                if (!isPresenterVideo() && !TextUtils.isEmpty(qrCodeUrl)) {
                    if (hasParentView(this)) {
                        routerListener.actionAttachLocalVideo.value = false
                        qrCodeUrl = ""
                    }
                }

            }
            // The QR dialog is dismissed only if it is added, and state loss is allowed so it can
            // close after state is saved. Any showing dialog is closed on every camera change.
            qrCodeDialog?.takeIf {
                it.isAdded
            }?.dismissAllowingStateLoss()
            dialog?.takeIf {
                it.isShowing
            }?.dismiss()
        }
    }

    override fun switchPPTVideoSync() {
        // The choice dialog appears only when PPT/video sync is on, a teacher or assistant
        // (including group roles) owns the presenter tile, and class has started. Otherwise the
        // switch is local.
        if (liveRoom.isSyncPPTVideo
            && isTeacherOrAssistantContainsGroup()
            && liveRoom.isClassStarted) {
            showSwitchDialog()
        } else {
            switch2MaxScreenLocal()
        }
    }

    private fun isTeacherOrAssistantContainsGroup(): Boolean {
        return (liveRoom.isTeacherOrAssistant || liveRoom.isGroupTeacherOrAssistant) && isPresenterVideo()
    }


    override fun getSwitchableType(): SwitchableType {
        return if (isPresenterVideo()) SwitchableType.MainItem else SwitchableType.SpeakItem
    }

    /**
     * An identity of "-1" always counts as presenter. With no presenter user the result is false,
     * so the tile reports SpeakItem.
     */
    private fun isPresenterVideo(): Boolean {
        if (identity == "-1") return true
        return if (routerListener.liveRoom.presenterUser == null) false else identity == routerListener.liveRoom.presenterUser.userId
    }

    private fun switch2MaxScreenLocal() {
        super.switchPPTVideoSync()
    }

    /**
     * The room switch request is sent first, and then the same local switch runs.
     */
    private fun switch2MaxScreenSync() {
        liveRoom.requestPPTVideoSwitch(isPresenterVideo())
        switch2MaxScreenLocal()
    }

    override fun hideNickName(hide: Boolean) {
        super.hideNickName(hide)
        speakerName?.visibility = if (hide) View.GONE else View.VISIBLE
    }

    override fun addOpenVideoOpts(optionList: MutableList<String>) {
        super.addOpenVideoOpts(optionList)
        optionList.add(getString(R.string.live_open_video))
    }

    private fun showSwitchDialog() {
        val activity = context
        // If the context is not a live LiveRoomBaseActivity, no dialog is shown and no switch
        // happens.
        if (activity is LiveRoomBaseActivity && !activity.isFinishing && !activity.isDestroyed) {
            ThemeMaterialDialogBuilder(activity)
                .title(getString(R.string.live_exit_hint_title))
                .content(getString(R.string.live_pad_sync_video_ppt))
                .positiveText(R.string.live_pad_switch_sync)
                .negativeText(R.string.live_pad_switch_local)
                .negativeColor(
                    ThemeDataUtil.getColorFromThemeConfigByAttrId(
                        activity,
                        R.attr.base_theme_dialog_negative_text_color
                    )
                )
                .onPositive { _, _ -> switch2MaxScreenSync() }
                .onNegative { _, _ -> switch2MaxScreenLocal() }
                .show()
        }
    }

    override fun getView(): ViewGroup {
        return container
    }

    /**
     * The preview is removed and the placeholder's text and icon are set to the closed-camera
     * state.
     */
    override fun showVideoClose() {
        videoContainer?.removeAllViews()
        videoStatusContainer?.visibility = View.VISIBLE
        videoStatusTv?.text = getString(R.string.pad_camera_closed)
        videoStatusIv?.setImageResource(R.drawable.base_ic_video_camera_mute)
    }

    /**
     * This runs onStop, sets attachVideoOnResume, and then asks the online user view model to
     * update media state.
     */
    fun resetOnStopState() {
        onStop()
        attachVideoOnResume = true
        routerListener.liveRoom.onlineUserVM.updateMediaState()
    }

    override fun showVideoOpen() {
        super.showVideoOpen()
        // When cameraView is null the container keeps its old children, but the placeholder is
        // hidden anyway.
        cameraView?.let {
            videoContainer?.apply {
                removeAllViews()
                addView(it)
            }
        }
        videoStatusContainer?.visibility = View.GONE
    }

    override fun onSwitchFullScreen(isFullScreen: Boolean) {
        super.onSwitchFullScreen(isFullScreen)
        // Entering full screen forces landscape, and leaving it forces portrait.
        if (isFullScreen) {
            context?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        } else {
            context?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
    }

    private fun getString(strId: Int): String {
        return context.getString(strId)
    }

    private var disposableOfCameraOn: Disposable? = null

    /**
     * Example: enabled flags [1, 0, 1] give validCount 2, which allows the popup with the default
     * icon. A single enabled config shows the like icon and disables the popup. Configs with none
     * enabled allow the popup. A null list leaves the layout's icon unchanged.
     */
    private fun initAward() {
        var validCount = 0
        val awardConfigs = routerListener.liveRoom.awardConfigs
        var enabledConfig: LPAwardConfig? = null
        awardConfigs?.let {
            for (bean in it) {
                if (bean.isEnable == 1) {
                    validCount++
                    enabledConfig = bean
                }
            }
            if (validCount > 1 || enabledConfig == null) {
                availablePopupWindow = true
                binding.itemAwardIcon.setImageResource(R.drawable.base_ic_video_award_default)
            } else {
                availablePopupWindow = false
                binding.itemAwardIcon.setImageDrawable(
                    AppCompatResources.getDrawable(
                        context,
                        R.drawable.base_ic_award_like
                    )
                )
            }
        }
    }

    override fun notifyAwardChange(awardCount: Int) {
        // A count of zero or less does not hide the badge. It only leaves it unchanged.
        if (awardCount > 0) {
            binding.apply {
                itemAwardContainer.visibility = View.VISIBLE
                itemAwardCount.text = awardCount.toString()
            }
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        awardPopupWindow?.dismiss()
        // The disposal stops camera events from reaching this item's views after destruction.
        LPRxUtils.dispose(disposableOfCameraOn)
    }

    override fun enableClearScreen(): Boolean {
        return true
    }

    init {
        // Order matters here. container must exist before binding, the base view fields must be
        // set before refreshNameTable and registerClickEvent, and binding must exist before
        // initAward sets the award icon.
        container = LayoutInflater.from(context).inflate(R.layout.bjy_base_layout_item_video, rootView, false) as ViewGroup
        binding = BjyBaseLayoutItemVideoBinding.bind(container)
        videoContainer = binding.itemLocalSpeakerAvatarContainer
        speakerName = binding.itemLocalSpeakerName
        binding.itemSpeakSpeakerLoadingTip.text = context.getText(R.string.live_local_loading)
        loadingContainer = binding.itemSpeakSpeakerLoadingContainer
        loadingImageView = binding.itemSpeakSpeakerLoadingImg
        refreshNameTable()
        registerClickEvent(container)
        initAward()
        binding.itemAwardContainer.setOnClickListener {
            if (availablePopupWindow){
                // The popup is created once, on the first allowed tap, and reused after that.
                if (awardPopupWindow == null){
                    awardPopupWindow = AwardPopupWindow(context,routerListener.liveRoom.currentUser,null)
                }
                // Each tap toggles the popup, anchored to the tapped award container.
                if (awardPopupWindow!!.isShowing){
                    awardPopupWindow!!.dismiss()
                }else{
                    awardPopupWindow!!.show(it)
                }
            }
        }
    }
}
