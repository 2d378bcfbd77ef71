/*
 * Base of a tile that plays another user's stream. The constructor registers a player listener
 * that passes on only this tile's callbacks. refreshPlayable picks video, audio only or closed
 * playback from the media model and the user's close flag, then records its choice. hasVideo and
 * hasAudio report that choice to ItemPositionHelper, and full-screen toggles post the tile to the
 * router's LiveData.
 */
package com.baijiayun.liveuibase.speaklist.item;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.imodels.IMediaModel;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.wrapper.LPPlayer;
import com.baijiayun.livecore.wrapper.LPPlayerListener;
import com.baijiayun.liveuibase.speaklist.SpeakItem;
import com.baijiayun.liveuibase.speaklist.SpeakItemType;
import com.baijiayun.liveuibase.speaklist.Switchable;
import com.baijiayun.liveuibase.speaklist.SwitchableStatus;
import com.baijiayun.liveuibase.speaklist.SwitchableType;
import com.baijiayun.liveuibase.viewmodel.RouterViewModel;

import static com.baijiayun.liveuibase.utils.SwitchableUtilsKt.replaceMainVideo;

/** Another user's tile: plays the user's stream through the room's player. */
public abstract class RemoteItem implements SpeakItem, Switchable, LifecycleObserver {
    protected final Activity context;
    protected final RouterViewModel routerListener;
    protected final LiveRoom liveRoom;
    protected final LPPlayer player;
    protected IMediaModel mediaModel;
    protected ViewGroup container;
    protected ViewGroup videoContainer;
    protected ViewGroup loadingContainer;
    protected ImageView loadingImageView;
    protected LPPlayerListener loadingListener;
    protected Dialog dialog;
    private SpeakItemType itemType = SpeakItemType.Play;
    /**
     * videoPlaying and audioPlaying hold what refreshPlayable last chose. videoClosedByUser is set
     * by ItemPositionHelper.processUserCloseAction and keeps video off while it is set.
     */
    private boolean videoPlaying, audioPlaying, videoClosedByUser, maxScreen;

    public RemoteItem(ViewGroup rootView, IMediaModel media, RouterViewModel routerViewModel) {
        // The root view's context must be an Activity, or this cast throws.
        context = (Activity) rootView.getContext();
        routerListener = routerViewModel;
        liveRoom = routerViewModel.getLiveRoom();
        player = liveRoom.getPlayer();
        mediaModel = media;
        // Each callback compares the uid with getIdentity at call time, so after setMediaModel the
        // filter follows the new identity.
        loadingListener = new LPPlayerListener() {
            @Override
            public void onReadyToPlay(String uid) {
                if (uid.equals(getIdentity())) RemoteItem.this.onReadyToPlay(uid);
            }

            @Override
            public void onPlayComplete(String uid) {
                if (uid.equals(getIdentity())) RemoteItem.this.onPlayComplete(uid);
            }

            @Override
            public void onBufferingUpdate(String uid, int percent) {
                if (uid.equals(getIdentity())) RemoteItem.this.onBufferingUpdate(uid, percent);
            }
        };
        player.addPlayerListener(loadingListener);
    }

    public abstract void initView();

    public abstract void refreshNameTable();

    public abstract void showVideoOpen();

    public abstract void showVideoClose();

    public abstract void onDestroy();

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void onCreate() {
        initView();
    }

    public IMediaModel getMediaModel() {
        return mediaModel;
    }

    public void setMediaModel(IMediaModel mediaModel) {
        // The item type is recomputed because the presenter check depends on the new media's user.
        this.mediaModel = mediaModel;
        refreshItemType();
    }

    /** Plays video, audio only or nothing, as the media and the user's close allow. */
    public void refreshPlayable() {
        refreshItemType();
        boolean video = mediaModel.isVideoOn() && !videoClosedByUser;
        boolean audio = mediaModel.isAudioOn();
        // When video is already playing, no player call is made; only the first switch to video
        // shows the loading view, which onReadyToPlay hides. Example: media with audio and video
        // that the user closed takes the playAudio branch, so hasVideo becomes false and hasAudio
        // true.
        if (video && !videoPlaying) {
            loadingContainer.setVisibility(View.VISIBLE);
            player.playVideo(getIdentity(), videoContainer);
        } else if (!video && audio) {
            player.playAudio(getIdentity());
        } else if (!video) {
            player.playAVClose(getIdentity());
        }
        videoPlaying = video;
        audioPlaying = audio;
        // The flags are stored before the display update, so showVideoOpen and showVideoClose
        // already see the new state.
        if (video) showVideoOpen(); else showVideoClose();
    }

    public void refreshItemType() {
        itemType = isPresenterVideo() ? SpeakItemType.Presenter : SpeakItemType.Play;
    }

    /**
     * Compares this tile's identity, so an external stream id ending in _1 never matches; such a
     * tile stays Play even when it belongs to the presenter.
     */
    public boolean isPresenterVideo() {
        IUserModel presenter = liveRoom.getPresenterUser();
        return presenter != null && getIdentity().equals(presenter.getUserId());
    }

    public boolean isVideoClosedByUser() {
        return videoClosedByUser;
    }

    public void setVideoClosedByUser(boolean videoClosedByUser) {
        this.videoClosedByUser = videoClosedByUser;
    }

    public void onReadyToPlay(String uid) {
        loadingContainer.setVisibility(View.GONE);
    }

    public void onPlayComplete(String uid) {
    }

    public void onBufferingUpdate(String uid, int percent) {
    }

    /** The resolution label shows while the room plays a reduced CDN resolution. */
    public boolean enableShowResolutionText() {
        // Any nonzero liveDefaultCdnResolution in the partner config turns the label on.
        return liveRoom.getPartnerConfig().liveDefaultCdnResolution != 0;
    }

    public void setCDNResolution(LPConstants.LPCDNResolution resolution) {
        // Passes the enum constant's name as the text, marked as not a switch;
        // setCDNResolutionText is an empty hook.
        setCDNResolutionText(resolution.name(), false);
    }

    public void setCDNResolutionText(String textResolution, boolean isSwitch) {
    }

    public SwitchableStatus getStatus() {
        // The main slot wins over the full-screen flag, so a tile in the main video reports
        // MainVideo even while maxScreen is set.
        if (routerListener.getMainVideoItem() == this) return SwitchableStatus.MainVideo;
        return maxScreen ? SwitchableStatus.MaxScreen : SwitchableStatus.SpeakList;
    }

    public boolean isInFullScreen() {
        return maxScreen;
    }

    public void switchToFullScreen(boolean isFullScreen) {
        if (isFullScreen) {
            switchToMaxScreen();
            return;
        }
        maxScreen = false;
        routerListener.getSwitch2SpeakList().setValue(this);
    }

    public void onSwitchFullScreen(boolean isFullScreen) {
        hideNickName(isFullScreen);
    }

    /** A tile of the speak list goes to full screen and back. */
    public void switchPPTVideoSync() {
        // Toggles on the flag: the first tap on a list tile goes full screen, and the next one
        // returns it.
        if (getSwitchableType() == SwitchableType.SpeakItem) switchToFullScreen(!maxScreen);
    }

    public void hideNickName(boolean hide) {
    }

    public boolean enableClearScreen() {
        return false;
    }

    public void registerClickEvent(View view) {
        view.setOnClickListener(v -> switchPPTVideoSync());
    }

    public String getString(int resId) {
        return context.getString(resId);
    }

    @Override
    public SpeakItemType getItemType() {
        return itemType;
    }

    @Override
    public View getView() {
        return container;
    }

    @Override
    public String getIdentity() {
        // External camera, screen share and media sources get the user id plus _1; other sources
        // get the plain id. Example: user 123 sharing an external screen is 123_1, so that stream
        // and the user's camera are separate items.
        LPConstants.MediaSourceType source = mediaModel.getMediaSourceType();
        boolean ext = source == LPConstants.MediaSourceType.ExtCamera || source == LPConstants.MediaSourceType.ExtScreenShare
                || source == LPConstants.MediaSourceType.ExtMedia;
        return ext ? mediaModel.getUser().getUserId() + "_1" : mediaModel.getUser().getUserId();
    }

    @Override
    public IUserModel getUser() {
        return mediaModel.getUser();
    }

    @Override
    public boolean hasVideo() {
        // Reports what refreshPlayable last chose, not the media model's current flags.
        return videoPlaying;
    }

    @Override
    public boolean hasAudio() {
        return audioPlaying;
    }

    /** The presenter's tile stays without audio and video. */
    @Override
    public boolean isKeepAlive() {
        return isPresenterVideo();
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
