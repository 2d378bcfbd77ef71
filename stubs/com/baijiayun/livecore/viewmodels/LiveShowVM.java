// Stand-in for the live core's live-sell view model: likes, gifts, products and rewards.
package com.baijiayun.livecore.viewmodels;

import com.baijiayun.livecore.models.LPGiftCountModel;
import com.baijiayun.livecore.models.LPLiveGiftModel;
import com.baijiayun.livecore.models.LPRewardConfigUpdateModel;
import com.baijiayun.livecore.models.livereward.LPLiveRewardConfigModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class LiveShowVM {
    private final PublishSubject<Integer> likeCountChange = PublishSubject.create();
    private final PublishSubject<List<LPLiveGiftModel>> sendGift = PublishSubject.create();
    private final PublishSubject<LPLiveRewardConfigModel> specialEffectsDisplay = PublishSubject.create();
    private final PublishSubject<Boolean> productVisible = PublishSubject.create();
    private final PublishSubject<LPRewardConfigUpdateModel> rewardConfigUpdate = PublishSubject.create();
    private final Map<String, LPGiftCountModel> giftAll = new HashMap<>();
    private int liveLikeCount;
    private boolean isProductVisible = true;

    public LiveShowVM() {
        likeCountChange.subscribe(it -> liveLikeCount = it);
        productVisible.subscribe(it -> isProductVisible = it);
    }

    public void requestSendLiveLike(int count) {
        likeCountChange.onNext(liveLikeCount + count);
    }

    public void requestLiveLikeCount() {
        likeCountChange.onNext(liveLikeCount);
    }

    public int getLiveLikeCount() {
        return liveLikeCount;
    }

    public boolean isProductVisible() {
        return isProductVisible;
    }

    public Observable<Boolean> checkLastOrderStatus(String orderCode, String token) {
        return Observable.just(false);
    }

    // The account's balance: 0 (unpaid) unless a test sets it.
    public int accountBalance;

    public Observable<Integer> getAccountBalance(String token) {
        return Observable.just(accountBalance);
    }

    public Map<String, LPGiftCountModel> getGiftAll() {
        return giftAll;
    }

    public int getGiftAll2() {
        return 0;
    }

    public PublishSubject<Integer> getObservableOfLiveLikeCountChange() {
        return likeCountChange;
    }

    public PublishSubject<List<LPLiveGiftModel>> getObservableOfSendGift() {
        return sendGift;
    }

    public PublishSubject<LPLiveRewardConfigModel> getObservableOfSpecialEffectsDisplay() {
        return specialEffectsDisplay;
    }

    public PublishSubject<Boolean> getObservableOfProductVisible() {
        return productVisible;
    }

    public PublishSubject<LPRewardConfigUpdateModel> getObservableOfRewardConfigUpdate() {
        return rewardConfigUpdate;
    }
}
