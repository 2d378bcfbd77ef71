// Stand-in for the live core's room: holds the room and its user on this machine.
package com.baijiayun.livecore.context;

import android.os.Handler;
import android.os.Looper;

import com.baijiayun.livecore.listener.OnLiveRoomListener;
import com.baijiayun.livecore.models.LPAnnouncementModel;
import com.baijiayun.livecore.models.LPAwardModel;
import com.baijiayun.livecore.models.LPLoginConflictModel;
import com.baijiayun.livecore.models.LPPartnerConfig;
import com.baijiayun.livecore.models.LPRedPacketModel;
import com.baijiayun.livecore.models.LPRoomInfo;
import com.baijiayun.livecore.models.LPRoomReloadModel;
import com.baijiayun.livecore.models.LPUserModel;
import com.baijiayun.livecore.models.imodels.IAnnouncementModel;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.models.launch.LPAwardConfig;
import com.baijiayun.livecore.viewmodels.ChatVM;
import com.baijiayun.livecore.viewmodels.LiveShowVM;
import com.baijiayun.livecore.viewmodels.MediaVM;
import com.baijiayun.livecore.viewmodels.OnlineUserVM;
import com.baijiayun.livecore.viewmodels.RoomVM;
import com.baijiayun.livecore.viewmodels.SpeakQueueVM;
import com.baijiayun.livecore.viewmodels.ToolBoxVM;
import com.baijiayun.livecore.wrapper.LPPlayer;
import com.baijiayun.livecore.wrapper.LPRecorder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.subjects.PublishSubject;

public class LiveRoom {
    private final LPUserModel currentUser;
    private final LPRoomInfo roomInfo = new LPRoomInfo();
    private final LPPartnerConfig partnerConfig = new LPPartnerConfig();
    private final LPRecorder recorder = new LPRecorder();
    private final LPPlayer player = new LPPlayer();
    private final LiveShowVM liveShowVM = new LiveShowVM(this);
    private final SpeakQueueVM speakQueueVM = new SpeakQueueVM(this);
    private final MediaVM mediaVM = new MediaVM();
    private final ChatVM chatVM = new ChatVM(this);
    private final OnlineUserVM onlineUserVM = new OnlineUserVM();
    private final ToolBoxVM toolBoxVM = new ToolBoxVM();
    private final RoomVM roomVM = new RoomVM();
    private final List<LPAwardConfig> awardConfigs = new ArrayList<>();
    private final PublishSubject<IAnnouncementModel> announcementChange = PublishSubject.create();
    private final PublishSubject<LPLoginConflictModel> loginConflict = PublishSubject.create();
    private final PublishSubject<LPRoomReloadModel> roomReload = PublishSubject.create();
    private final PublishSubject<Integer> webrtcChange = PublishSubject.create();
    private final PublishSubject<Integer> classStart = PublishSubject.create();
    private final PublishSubject<Integer> classEnd = PublishSubject.create();
    private final PublishSubject<LPRedPacketModel> redPacket = PublishSubject.create();
    private final PublishSubject<LPAwardModel> award = PublishSubject.create();
    private final Map<String, LPAwardModel.Record> awardRecord = new HashMap<>();
    private IAnnouncementModel announcement = new LPAnnouncementModel("", "");
    private OnLiveRoomListener onLiveRoomListener;
    private boolean classStarted, quit, playing, publishing;

    public LiveRoom(LPUserModel user, long roomId) {
        currentUser = user;
        if (user.userId.isEmpty()) user.userId = user.number;
        roomInfo.roomId = roomId;
        classStart.subscribe(it -> classStarted = true);
        classEnd.subscribe(it -> classStarted = false);
        announcementChange.subscribe(it -> announcement = it);
    }

    public void reconnect(LPLaunchListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onLaunchSteps(1, 1);
            listener.onLaunchSuccess(this);
        });
    }

    public IUserModel getCurrentUser() {
        return currentUser;
    }

    public IUserModel getTeacherUser() {
        return isTeacher() ? currentUser : null;
    }

    public IUserModel getPresenterUser() {
        return speakQueueVM.getPresenterUser();
    }

    public boolean isTeacher() {
        return currentUser.type == LPConstants.LPUserType.Teacher;
    }

    public boolean isTeacherOrAssistant() {
        return isTeacher() || currentUser.type == LPConstants.LPUserType.Assistant;
    }

    public boolean isGroupTeacherOrAssistant() {
        return false;
    }

    public boolean isSyncPPTVideo() {
        return false;
    }

    public boolean isClassStarted() {
        return classStarted;
    }

    public boolean isQuit() {
        return quit;
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isPublishing() {
        return publishing;
    }

    public void stopPlay() {
        playing = false;
    }

    public void stopPublish() {
        publishing = false;
    }

    public void requestClassStart() {
        classStart.onNext(0);
    }

    public void requestClassEnd() {
        classEnd.onNext(0);
    }

    public void requestAnnouncement(int group) {
        announcementChange.onNext(announcement);
    }

    public void requestPPTVideoSwitch(boolean isVideoInMain) {
    }

    // Counts the award in the room's record and brings it, with the record, back to every user.
    public void requestAward(IUserModel user, String awardKey) {
        LPAwardModel.Record record = awardRecord.get(user.getNumber());
        if (record == null) {
            record = new LPAwardModel.Record();
            record.name = user.getName();
            awardRecord.put(user.getNumber(), record);
        }
        record.count++;
        LPAwardModel award = new LPAwardModel();
        award.value.to = user.getNumber();
        award.value.key = awardKey;
        award.value.recordAward = new HashMap<>(awardRecord);
        this.award.onNext(award);
    }

    public void quit() {
        quit = true;
        playing = false;
        publishing = false;
        speakQueueVM.cancelSpeakApply();
    }

    public void quitRoom() {
        quit();
    }

    public void setOnLiveRoomListener(OnLiveRoomListener listener) {
        onLiveRoomListener = listener;
    }

    public OnLiveRoomListener getOnLiveRoomListener() {
        return onLiveRoomListener;
    }

    public List<LPAwardConfig> getAwardConfigs() {
        return awardConfigs;
    }

    public String getCustomizeTeacherLabel() {
        return "";
    }

    public String getCustomizeAssistantLabel() {
        return "";
    }

    public LiveShowVM getLiveShowVM() {
        return liveShowVM;
    }

    public SpeakQueueVM getSpeakQueueVM() {
        return speakQueueVM;
    }

    public MediaVM getMediaVM() {
        return mediaVM;
    }

    public ChatVM getChatVM() {
        return chatVM;
    }

    public OnlineUserVM getOnlineUserVM() {
        return onlineUserVM;
    }

    public ToolBoxVM getToolBoxVM() {
        return toolBoxVM;
    }

    public RoomVM getRoomVM() {
        return roomVM;
    }

    public LPRecorder getRecorder() {
        return recorder;
    }

    public LPPlayer getPlayer() {
        return player;
    }

    public LPPartnerConfig getPartnerConfig() {
        return partnerConfig;
    }

    public LPRoomInfo getRoomInfo() {
        return roomInfo;
    }

    public PublishSubject<IAnnouncementModel> getObservableOfAnnouncementChange() {
        return announcementChange;
    }

    public PublishSubject<LPLoginConflictModel> getObservableOfLoginConflict() {
        return loginConflict;
    }

    public PublishSubject<LPRoomReloadModel> getObservableOfRoomReload() {
        return roomReload;
    }

    public PublishSubject<Integer> getObservableOfWebrtcChange() {
        return webrtcChange;
    }

    public PublishSubject<Integer> getObservableOfClassStart() {
        return classStart;
    }

    public PublishSubject<Integer> getObservableOfClassEnd() {
        return classEnd;
    }

    public PublishSubject<LPRedPacketModel> getObservableOfRedPacket() {
        return redPacket;
    }

    public PublishSubject<LPAwardModel> getObservableOfAward() {
        return award;
    }
}
