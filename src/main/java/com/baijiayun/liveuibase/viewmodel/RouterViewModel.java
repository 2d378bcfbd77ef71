/*
 * Holds one room screen's shared state: the live room, two flags, the tile in the main video slot
 * and the award records, plus one MutableLiveData per event that screen parts set and observe.
 * SpeakViewModel and replaceMainVideo write to the streams and the main item, and
 * LiveEERoomActivity observes removeMainVideo, switch2MaxScreen and action2Award. The room must be
 * stored through setLiveRoom before requestAward or anything that dereferences it runs, as happens
 * on launch success. The getters hand out the live objects themselves, so any holder may also set
 * a stream or change the award map.
 */
package com.baijiayun.liveuibase.viewmodel;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.baijiayun.livecore.context.LPError;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.LPAwardModel;
import com.baijiayun.livecore.models.LPCommandLotteryModel;
import com.baijiayun.livecore.models.LPLotteryResultModel;
import com.baijiayun.livecore.models.LPRedPacketModel;
import com.baijiayun.livecore.models.LPUserInModel;
import com.baijiayun.livecore.models.imodels.IMediaModel;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.liveuibase.speaklist.Switchable;
import com.baijiayun.liveuibase.speaklist.item.RemoteItem;

import java.util.HashMap;
import java.util.Map;

import kotlin.Pair;
import kotlin.Unit;

/**
 * Carries the room and the events between the parts of a room screen.
 */
public class RouterViewModel extends ViewModel {
    /**
     * Null until setLiveRoom is called, which is exactly what isLiveRoomInitialized reports;
     * requestAward throws a NullPointerException before then.
     */
    private LiveRoom liveRoom;
    private boolean reConnect;
    private boolean checkUnique;
    /**
     * The tile now in the main video slot, set by replaceMainVideo. It is compared by identity
     * when a tile asks to leave the main slot.
     */
    private Switchable mainVideoItem;
    /**
     * Filled by SpeakViewModel from each award notice with putAll, so a later record for the same
     * key replaces the earlier one. It is a plain HashMap, written on the main thread.
     */
    private final Map<String, LPAwardModel.Record> awardRecord = new HashMap<>();

    /**
     * Each stream keeps only its latest value. An observer that starts, or becomes active again,
     * after a set receives that value once more, and an inactive observer sees only the last of
     * several sets.
     */
    private final MutableLiveData<Boolean> notifyLocalVideoChanged = new MutableLiveData<>();
    private final MutableLiveData<Unit> actionExit = new MutableLiveData<>();
    private final MutableLiveData<Boolean> actionNavigateToMain = new MutableLiveData<>();
    private final MutableLiveData<LPError> actionShowError = new MutableLiveData<>();
    private final MutableLiveData<LPError> actionKickOut = new MutableLiveData<>();
    private final MutableLiveData<Unit> actionDismissError = new MutableLiveData<>();
    private final MutableLiveData<Pair<Boolean, Boolean>> actionReEnterRoom = new MutableLiveData<>();
    private final MutableLiveData<Boolean> isClassStarted = new MutableLiveData<>();
    private final MutableLiveData<String> actionShowToast = new MutableLiveData<>();
    private final MutableLiveData<Boolean> actionAttachLocalVideo = new MutableLiveData<>();
    private final MutableLiveData<LPCommandLotteryModel> actionCommandLotteryStart = new MutableLiveData<>();
    private final MutableLiveData<LPLotteryResultModel> action2Lottery = new MutableLiveData<>();
    private final MutableLiveData<Unit> actionDismissLottery = new MutableLiveData<>();
    private final MutableLiveData<LPUserInModel> userInMessage = new MutableLiveData<>();
    /**
     * Starts at false, so the first observer gets false; most other streams start empty and
     * deliver nothing until they are first set.
     */
    private final MutableLiveData<Boolean> isDrawState = new MutableLiveData<>(false);
    private final MutableLiveData<Pair<Integer, LPLotteryResultModel>> intentToLottery = new MutableLiveData<>();
    /**
     * Also seeded with false, unlike isClassStarted, which stays empty until set.
     */
    private final MutableLiveData<Boolean> isHost = new MutableLiveData<>(false);
    private final MutableLiveData<Unit> actionPopupDraw = new MutableLiveData<>();
    private final MutableLiveData<Pair<LPRedPacketModel, Integer>> isGetRedPacket = new MutableLiveData<>();
    private final MutableLiveData<Integer> speakListCount = new MutableLiveData<>();
    /**
     * Set to Unit as the last step of SpeakViewModel.subscribe.
     */
    private final MutableLiveData<Unit> actionRequestActiveUser = new MutableLiveData<>();
    /**
     * Receives each published media and, one after another, each active user's media from
     * SpeakViewModel.
     */
    private final MutableLiveData<IMediaModel> notifyRemotePlayableChanged = new MutableLiveData<>();
    /**
     * Pairs the presenter's user id, or an empty string when the room has no presenter, with the
     * presenter's media or with an empty media model for that user.
     */
    private final MutableLiveData<Pair<String, IMediaModel>> notifyPresenterChange = new MutableLiveData<>();
    private final MutableLiveData<Boolean> actionAttachLocalAVideo = new MutableLiveData<>();
    private final MutableLiveData<Pair<Boolean, Boolean>> notifyLocalPlayableChanged = new MutableLiveData<>();
    private final MutableLiveData<Unit> actionAttachLocalAudio = new MutableLiveData<>();
    /**
     * Receives the speaker that replaceMainVideo pushes out of the main slot.
     */
    private final MutableLiveData<Switchable> switch2SpeakList = new MutableLiveData<>();
    /**
     * The activity moves the view of the given tile into its full-screen container.
     */
    private final MutableLiveData<Switchable> switch2MaxScreen = new MutableLiveData<>();
    private final MutableLiveData<RemoteItem> notifyCloseRemoteVideo = new MutableLiveData<>();
    /**
     * Receives each room award notice, set after its record has been merged into awardRecord.
     */
    private final MutableLiveData<LPAwardModel> notifyAward = new MutableLiveData<>();
    /**
     * The activity builds a message from the pair's string and the award's key.
     */
    private final MutableLiveData<Pair<String, LPAwardModel>> action2Award = new MutableLiveData<>();
    private final MutableLiveData<IUserModel> notifyMixModePresenterChange = new MutableLiveData<>();
    /**
     * Set to Unit when the room reports that the class has ended.
     */
    private final MutableLiveData<Unit> classEnd = new MutableLiveData<>();
    private final MutableLiveData<Unit> kickOut = new MutableLiveData<>();
    private final MutableLiveData<Unit> screenShareEndBackstage = new MutableLiveData<>();
    private final MutableLiveData<Boolean> broadcastStatus = new MutableLiveData<>();
    private final MutableLiveData<Pair<Integer, Boolean>> interactiveIndex = new MutableLiveData<>();
    /**
     * The activity puts the placeholder back only when the given tile is the current main item.
     */
    private final MutableLiveData<Switchable> removeMainVideo = new MutableLiveData<>();

    public LiveRoom getLiveRoom() { return liveRoom; }
    public void setLiveRoom(LiveRoom liveRoom) { this.liveRoom = liveRoom; }
    public boolean isLiveRoomInitialized() { return liveRoom != null; }
    public boolean isReConnect() { return reConnect; }
    public void setReConnect(boolean reConnect) { this.reConnect = reConnect; }
    public boolean getCheckUnique() { return checkUnique; }
    public void setCheckUnique(boolean checkUnique) { this.checkUnique = checkUnique; }
    public Switchable getMainVideoItem() { return mainVideoItem; }
    public void setMainVideoItem(Switchable mainVideoItem) { this.mainVideoItem = mainVideoItem; }
    /**
     * Returns the map itself, not a copy, so a change made through it is seen by every holder.
     */
    public Map<String, LPAwardModel.Record> getAwardRecord() { return awardRecord; }

    /**
     * postValue may be called from any thread. The value reaches observers later on the main
     * thread, and several posts before that leave only the last message.
     */
    public void showToast(String message) {
        actionShowToast.postValue(message);
    }

    /**
     * Sends the default "like" award, one of the keys AwardPopupWindow offers.
     */
    public void requestAward(IUserModel user) {
        requestAward(user, "like");
    }

    /**
     * Sends one award for the user to the room; the room's award notice comes back through notifyAward.
     */
    public void requestAward(IUserModel user, String awardKey) {
        liveRoom.requestAward(user, awardKey);
    }

    public MutableLiveData<Boolean> getNotifyLocalVideoChanged() { return notifyLocalVideoChanged; }
    public MutableLiveData<Unit> getActionExit() { return actionExit; }
    public MutableLiveData<Boolean> getActionNavigateToMain() { return actionNavigateToMain; }
    public MutableLiveData<LPError> getActionShowError() { return actionShowError; }
    public MutableLiveData<LPError> getActionKickOut() { return actionKickOut; }
    public MutableLiveData<Unit> getActionDismissError() { return actionDismissError; }
    public MutableLiveData<Pair<Boolean, Boolean>> getActionReEnterRoom() { return actionReEnterRoom; }
    /**
     * These is-named getters return the streams themselves, not their values; isClassStarted's
     * value stays null until it is first set.
     */
    public MutableLiveData<Boolean> isClassStarted() { return isClassStarted; }
    public MutableLiveData<String> getActionShowToast() { return actionShowToast; }
    public MutableLiveData<Boolean> getActionAttachLocalVideo() { return actionAttachLocalVideo; }
    public MutableLiveData<LPCommandLotteryModel> getActionCommandLotteryStart() { return actionCommandLotteryStart; }
    public MutableLiveData<LPLotteryResultModel> getAction2Lottery() { return action2Lottery; }
    public MutableLiveData<Unit> getActionDismissLottery() { return actionDismissLottery; }
    public MutableLiveData<LPUserInModel> getUserInMessage() { return userInMessage; }
    public MutableLiveData<Boolean> isDrawState() { return isDrawState; }
    public MutableLiveData<Pair<Integer, LPLotteryResultModel>> getIntentToLottery() { return intentToLottery; }
    public MutableLiveData<Boolean> isHost() { return isHost; }
    public MutableLiveData<Unit> getActionPopupDraw() { return actionPopupDraw; }
    public MutableLiveData<Pair<LPRedPacketModel, Integer>> isGetRedPacket() { return isGetRedPacket; }
    public MutableLiveData<Integer> getSpeakListCount() { return speakListCount; }
    public MutableLiveData<Unit> getActionRequestActiveUser() { return actionRequestActiveUser; }
    public MutableLiveData<IMediaModel> getNotifyRemotePlayableChanged() { return notifyRemotePlayableChanged; }
    public MutableLiveData<Pair<String, IMediaModel>> getNotifyPresenterChange() { return notifyPresenterChange; }
    public MutableLiveData<Boolean> getActionAttachLocalAVideo() { return actionAttachLocalAVideo; }
    public MutableLiveData<Pair<Boolean, Boolean>> getNotifyLocalPlayableChanged() { return notifyLocalPlayableChanged; }
    public MutableLiveData<Unit> getActionAttachLocalAudio() { return actionAttachLocalAudio; }
    public MutableLiveData<Switchable> getSwitch2SpeakList() { return switch2SpeakList; }
    public MutableLiveData<Switchable> getSwitch2MaxScreen() { return switch2MaxScreen; }
    public MutableLiveData<RemoteItem> getNotifyCloseRemoteVideo() { return notifyCloseRemoteVideo; }
    public MutableLiveData<LPAwardModel> getNotifyAward() { return notifyAward; }
    public MutableLiveData<Pair<String, LPAwardModel>> getAction2Award() { return action2Award; }
    public MutableLiveData<IUserModel> getNotifyMixModePresenterChange() { return notifyMixModePresenterChange; }
    public MutableLiveData<Unit> getClassEnd() { return classEnd; }
    public MutableLiveData<Unit> getKickOut() { return kickOut; }
    public MutableLiveData<Unit> getScreenShareEndBackstage() { return screenShareEndBackstage; }
    public MutableLiveData<Boolean> getBroadcastStatus() { return broadcastStatus; }
    public MutableLiveData<Pair<Integer, Boolean>> getInteractiveIndex() { return interactiveIndex; }
    public MutableLiveData<Switchable> getRemoveMainVideo() { return removeMainVideo; }
}
