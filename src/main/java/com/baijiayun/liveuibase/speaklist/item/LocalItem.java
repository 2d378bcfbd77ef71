/*
 * Base of the own user's tile, tied to the screen's lifecycle: creation builds the views through
 * initView, stop removes the camera view and resume restores it. refreshPlayable drives the room
 * recorder's audio and video. hasVideo, hasAudio and isKeepAlive report that state to
 * ItemPositionHelper. Taps toggle the tile between the speak list and full screen by posting it to
 * the router's LiveData.
 */
package com.baijiayun.liveuibase.speaklist.item;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.utils.CommonUtils;
import com.baijiayun.livecore.wrapper.LPRecorder;
import com.baijiayun.liveuibase.speaklist.SpeakItem;
import com.baijiayun.liveuibase.speaklist.SpeakItemType;
import com.baijiayun.liveuibase.speaklist.Switchable;
import com.baijiayun.liveuibase.speaklist.SwitchableType;
import com.baijiayun.liveuibase.viewmodel.RouterViewModel;

import static com.baijiayun.liveuibase.utils.SwitchableUtilsKt.replaceMainVideo;

/** The own user's tile: shows the recorder's camera view while the camera streams. */
public abstract class LocalItem implements SpeakItem, Switchable, LifecycleObserver {
    protected final Activity context;
    protected final RouterViewModel routerListener;
    protected final LiveRoom liveRoom;
    protected final LPRecorder recorder;
    protected ViewGroup container;
    protected ViewGroup videoContainer;
    protected ViewGroup loadingContainer;
    protected ImageView loadingImageView;
    protected TextView speakerName;
    protected View cameraView;
    /**
     * This is the wanted video state; hasVideo reports it, not whether the recorder has video
     * attached.
     */
    protected boolean shouldStreamVideo;
    protected boolean enableLocalCamera;
    /**
     * Set on stop when video was streaming and used up by the next resume.
     */
    protected boolean attachVideoOnResume;
    protected String qrCodeUrl;
    protected DialogFragment qrCodeDialog;
    protected Dialog dialog;
    private boolean forceKeepAlive;
    /**
     * True after this tile asked for full screen; the next tap sends it back.
     */
    private boolean maxScreen;

    public LocalItem(ViewGroup rootView, RouterViewModel routerViewModel) {
        // The root view's context must be an Activity, or this cast throws a ClassCastException.
        context = (Activity) rootView.getContext();
        routerListener = routerViewModel;
        liveRoom = routerViewModel.getLiveRoom();
        recorder = liveRoom.getRecorder();
    }

    public abstract void initView();

    public abstract void showVideoClose();

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {
        initView();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        if (!attachVideoOnResume) return;
        // The flag is cleared before showing, so a second resume without a stop does nothing.
        attachVideoOnResume = false;
        showVideoOpen();
    }

    /** Takes the camera view out while the screen is stopped; it comes back on resume. */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStop() {
        // Only a tile that wanted video is restored, so a closed camera stays closed after resume.
        attachVideoOnResume = shouldStreamVideo;
        videoContainer.removeAllViews();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void onDestroy() {
        onRemove();
    }

    public void onRemove() {
        if (dialog != null && dialog.isShowing()) dialog.dismiss();
    }

    /** Takes the one camera view for this tile; a tile that is not on screen gets none. */
    public void showVideoOpen() {
        // A camera view still held by another parent is detached from it, since an Android view
        // can have only one parent.
        cameraView = container.getParent() == null ? null : recorder.getCameraView(context);
        if (cameraView != null && cameraView.getParent() != null) ((ViewGroup) cameraView.getParent()).removeView(cameraView);
    }

    public void setShouldStreamVideo(boolean shouldStreamVideo) {
        this.shouldStreamVideo = shouldStreamVideo;
    }

    public void setForceKeepAlive(boolean forceKeepAlive) {
        this.forceKeepAlive = forceKeepAlive;
    }

    public void refreshPlayable() {
        // Re-applies the wanted video together with the recorder's own audio state, so audio is
        // left unchanged.
        refreshPlayable(shouldStreamVideo, recorder.isAudioAttached());
    }

    /** Sets the recorder to the given state and shows the camera or the closed placeholder. */
    public void refreshPlayable(boolean videoOn, boolean audioOn) {
        shouldStreamVideo = videoOn;
        // The recorder is only touched when its state differs, so repeated calls do not re-attach.
        // Example: videoOn true while video is detached attaches video, then shows the camera.
        if (videoOn != recorder.isVideoAttached()) {
            if (videoOn) recorder.attachVideo(); else recorder.detachVideo();
        }
        if (audioOn != recorder.isAudioAttached()) {
            if (audioOn) recorder.attachAudio(); else recorder.detachAudio();
        }
        if (videoOn) showVideoOpen(); else showVideoClose();
    }

    /** Puts the camera view back after the tile moved to another parent. */
    public void invalidVideo() {
        if (shouldStreamVideo) showVideoOpen();
    }

    public void refreshNameTable() {
        // Shows the current user's name as returned by CommonUtils.getEncodePhoneNumber.
        speakerName.setText(CommonUtils.getEncodePhoneNumber(getUser().getName()));
    }

    public void registerClickEvent(View view) {
        view.setOnClickListener(v -> switchPPTVideoSync());
    }

    /** A tile of the speak list goes to full screen and back. */
    public void switchPPTVideoSync() {
        // Only tiles in the speak list toggle; the main slot tile ignores taps.
        if (getSwitchableType() != SwitchableType.SpeakItem) return;
        if (!maxScreen) {
            switchToMaxScreen();
            return;
        }
        maxScreen = false;
        routerListener.getSwitch2SpeakList().setValue(this);
    }

    /**
     * Empty hook that onSwitchFullScreen calls with the full-screen state.
     */
    public void hideNickName(boolean hide) {
    }

    public void onSwitchFullScreen(boolean isFullScreen) {
        hideNickName(isFullScreen);
    }

    public void addOpenVideoOpts(java.util.List<String> optionList) {
    }

    public boolean enableClearScreen() {
        return false;
    }

    @Override
    public SpeakItemType getItemType() {
        // Presenter while in the main slot, otherwise Record, so the type follows the slot.
        return getSwitchableType() == SwitchableType.MainItem ? SpeakItemType.Presenter : SpeakItemType.Record;
    }

    @Override
    public View getView() {
        return container;
    }

    @Override
    public String getIdentity() {
        return liveRoom.getCurrentUser().getUserId();
    }

    @Override
    public IUserModel getUser() {
        return liveRoom.getCurrentUser();
    }

    @Override
    public boolean hasVideo() {
        return shouldStreamVideo;
    }

    @Override
    public boolean hasAudio() {
        return recorder.isAudioAttached();
    }

    @Override
    public boolean isKeepAlive() {
        // A kept-alive tile counts as playable in ItemPositionHelper even with audio and video
        // off.
        return forceKeepAlive;
    }

    @Override
    public boolean isPlaceholderItem() {
        return false;
    }

    @Override
    public void replaceVideoSync(Switchable oldMain) {
        replaceMainVideo(this, oldMain, routerListener);
    }

    @Override
    public void switchToMaxScreen() {
        maxScreen = true;
        routerListener.getSwitch2MaxScreen().setValue(this);
    }
}
