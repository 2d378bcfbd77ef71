/*
 * The local camera and microphone helpers do not switch the recorder themselves. They post the
 * wanted state as a video, audio pair to notifyLocalPlayableChanged, and whatever observes that
 * value acts on it. The hosting activity must be a LiveRoomActivity.
 */
package com.baijiayun.liveuibase.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.baijiayun.liveuibase.viewmodel.RouterViewModel

/**
 * A pad of a room screen: inflates [getLayoutId], then calls [init] and [observeActions]; it shares the
 * screen's router view model.
 */
abstract class BasePadFragment : Fragment() {
    /**
     * Resolved on first use, which requires the fragment to be attached. It reads
     * getRouterViewModel, so a subclass's override of that method is respected.
     */
    protected val routerViewModel: RouterViewModel by lazy { (requireActivity() as LiveRoomActivity).routerViewModel }

    abstract fun getLayoutId(): Int

    abstract fun init(view: View)

    open fun observeActions() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(getLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init(view)
        observeActions()
    }

    protected fun attachLocalVideo() = setLocalAV(true, null)

    protected fun detachLocalVideo() = setLocalAV(false, null)

    protected fun attachLocalAVideo() = setLocalAV(true, true)

    protected fun detachLocalAVideo() = setLocalAV(false, false)

    protected fun attachLocalAudio() = setLocalAV(null, true)

    /** Sets the own camera and microphone (null leaves one as it is); the local tile follows. */
    private fun setLocalAV(video: Boolean?, audio: Boolean?) {
        val recorder = routerViewModel.liveRoom.recorder
        // A null argument keeps the recorder's current state. With audio on, attachLocalVideo
        // posts true to true; with audio off, detachLocalVideo posts false to false.
        val videoOn = video ?: recorder.isVideoAttached
        val audioOn = audio ?: recorder.isAudioAttached
        routerViewModel.notifyLocalPlayableChanged.value = videoOn to audioOn
    }
}
