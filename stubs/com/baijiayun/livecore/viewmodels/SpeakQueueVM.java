// Stand-in for the live core's speak queue view model.
package com.baijiayun.livecore.viewmodels;

import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.listener.OnSpeakApplyCountDownListener;
import com.baijiayun.livecore.models.imodels.IMediaModel;
import com.baijiayun.livecore.models.imodels.IUserModel;
import com.baijiayun.livecore.utils.LPRxUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

public class SpeakQueueVM {
    private static final int SPEAK_APPLY_TIME_OUT = 30;
    private final LiveRoom room;
    private final List<IMediaModel> speakQueue = new ArrayList<>();
    private final List<IUserModel> applyList = new ArrayList<>();
    private final PublishSubject<List<IMediaModel>> activeUsers = PublishSubject.create();
    private final PublishSubject<Boolean> enableWarmingUpVideo = PublishSubject.create();
    private final PublishSubject<IMediaModel> mediaPublish = PublishSubject.create();
    private final PublishSubject<IUserModel> speakApply = PublishSubject.create();
    private final PublishSubject<IUserModel> speakApplyDeny = PublishSubject.create();
    private final PublishSubject<String> presenterChange = PublishSubject.create();
    private Disposable speakApplyTimer;
    private String presenterId;

    public SpeakQueueVM(LiveRoom room) {
        this.room = room;
        mediaPublish.subscribe(this::updateSpeakQueue);
        presenterChange.subscribe(it -> presenterId = it);
        speakApply.subscribe(applyList::add);
        speakApplyDeny.subscribe(it -> removeApply(it.getUserId()));
    }

    // Counts seconds until the time-out; a deny or a publish of the current user answers the apply.
    public void requestSpeakApply(OnSpeakApplyCountDownListener listener) {
        LPRxUtils.dispose(speakApplyTimer);
        String me = room.getCurrentUser().getUserId();
        Observable<Object> answer = Observable.<Object>merge(
                speakApplyDeny.filter(it -> me.equals(it.getUserId())),
                mediaPublish.filter(it -> me.equals(it.getUser().getUserId())));
        speakApplyTimer = Observable.interval(1, TimeUnit.SECONDS)
                .take(SPEAK_APPLY_TIME_OUT)
                .takeUntil(answer)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(it -> {
                    int counter = it.intValue() + 1;
                    listener.onTimeCountDown(counter, SPEAK_APPLY_TIME_OUT);
                    if (counter == SPEAK_APPLY_TIME_OUT) listener.onTimeOut();
                });
    }

    // A pending apply withdrawn reaches the room as a deny of the current user's apply.
    public void cancelSpeakApply() {
        boolean pending = speakApplyTimer != null && !speakApplyTimer.isDisposed();
        LPRxUtils.dispose(speakApplyTimer);
        if (pending) speakApplyDeny.onNext(room.getCurrentUser());
    }

    public List<IUserModel> getApplyList() {
        return applyList;
    }

    public void replySpeakApply(String userId, boolean accept) {
        removeApply(userId);
    }

    private void removeApply(String userId) {
        for (int i = applyList.size() - 1; i >= 0; i--) {
            if (applyList.get(i).getUserId().equals(userId)) applyList.remove(i);
        }
    }

    public void requestActiveUsers() {
        activeUsers.onNext(new ArrayList<>(speakQueue));
    }

    public List<IMediaModel> getSpeakQueueList() {
        return speakQueue;
    }

    // A publish replaces the user's earlier media of that source; one with neither audio nor video leaves.
    private void updateSpeakQueue(IMediaModel media) {
        for (int i = 0; i < speakQueue.size(); i++) {
            IMediaModel old = speakQueue.get(i);
            if (old.getUser().getUserId().equals(media.getUser().getUserId()) && old.getMediaSourceType() == media.getMediaSourceType()) {
                speakQueue.remove(i);
                break;
            }
        }
        if (media.isVideoOn() || media.isAudioOn()) speakQueue.add(media);
    }

    // The user of the id last emitted by observableOfPresenterChange ("" for none); the teacher until then.
    public IUserModel getPresenterUser() {
        if (presenterId == null) return room.getTeacherUser();
        if (presenterId.equals(room.getCurrentUser().getUserId())) return room.getCurrentUser();
        for (IMediaModel media : speakQueue) {
            if (media.getUser().getUserId().equals(presenterId)) return media.getUser();
        }
        return null;
    }

    public String getPresenter() {
        IUserModel presenter = getPresenterUser();
        return presenter == null ? null : presenter.getUserId();
    }

    public boolean enableAttachPhoneCamera() {
        return true;
    }

    public boolean enableWarmingUpVideo() {
        return false;
    }

    public boolean isCloseOldPresenterMedia() {
        return false;
    }

    public boolean isMixModeOn() {
        return false;
    }

    public void removeObserver(Object observer) {
    }

    public PublishSubject<List<IMediaModel>> getObservableOfActiveUsers() {
        return activeUsers;
    }

    public PublishSubject<Boolean> getObservableOfEnableWarmingUpVideo() {
        return enableWarmingUpVideo;
    }

    public PublishSubject<IMediaModel> getObservableOfMediaPublish() {
        return mediaPublish;
    }

    public PublishSubject<IUserModel> getObservableOfSpeakApply() {
        return speakApply;
    }

    public PublishSubject<IUserModel> getObservableOfSpeakApplyDeny() {
        return speakApplyDeny;
    }

    public PublishSubject<String> getObservableOfPresenterChange() {
        return presenterChange;
    }
}
