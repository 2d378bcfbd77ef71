// Stand-in for the live core's live-sell view model: likes, gifts, products and rewards, and the
// account (phone bind, balance, rewards, recharge orders) that its server keeps.
package com.baijiayun.livecore.viewmodels;

import com.baijiayun.livecore.context.LPConstants;
import com.baijiayun.livecore.context.LiveRoom;
import com.baijiayun.livecore.models.LPGiftCountModel;
import com.baijiayun.livecore.models.LPLiveGiftModel;
import com.baijiayun.livecore.models.LPMessageDataModel;
import com.baijiayun.livecore.models.LPMessageModel;
import com.baijiayun.livecore.models.LPRewardConfigUpdateModel;
import com.baijiayun.livecore.models.livereward.LPLiveRewardConfigModel;
import com.baijiayun.livecore.models.livereward.LPRechargeParamsModel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

public class LiveShowVM {
    private final LiveRoom room;
    private final PublishSubject<Integer> likeCountChange = PublishSubject.create();
    private final PublishSubject<List<LPLiveGiftModel>> sendGift = PublishSubject.create();
    private final PublishSubject<LPLiveRewardConfigModel> specialEffectsDisplay = PublishSubject.create();
    private final PublishSubject<Boolean> productVisible = PublishSubject.create();
    private final PublishSubject<LPRewardConfigUpdateModel> rewardConfigUpdate = PublishSubject.create();
    private final Map<String, LPGiftCountModel> giftAll = new HashMap<>();
    // the codes of the recharge orders made
    private final Set<String> orders = new HashSet<>();
    private String token = "";
    private int liveLikeCount;
    private boolean isProductVisible = true;

    public LiveShowVM(LiveRoom room) {
        this.room = room;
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

    // No order is paid here: a known order answers unpaid.
    public Observable<Boolean> checkLastOrderStatus(String orderCode, String token) {
        if (!orders.contains(orderCode)) return Observable.error(new IllegalArgumentException("订单不存在"));
        return Observable.just(false);
    }

    // The account's balance in cents: 0 (unpaid) unless a test sets it.
    public int accountBalance;

    public Observable<Integer> getAccountBalance(String token) {
        if (!this.token.equals(token)) return Observable.error(new IllegalStateException("登录信息无效"));
        return Observable.just(accountBalance);
    }

    // Sign-in stand-in: a mobile number and a code bind the account; the answer is its new token.
    public Observable<String> requestPhoneBind(String phone, String code) {
        if (!phone.matches("1\\d{10}") || code.isEmpty()) return Observable.error(new IllegalArgumentException("手机号或验证码无效"));
        token = UUID.randomUUID().toString();
        return Observable.just(token);
    }

    // Charges the reward's price to the account and answers the balance left. The room sees it as a
    // floating reward message from the sender and, where the reward has them, its special effects.
    public Observable<Integer> requestSendReward(String token, LPLiveRewardConfigModel reward) {
        int price = Math.round(reward.price * 100);
        if (!this.token.equals(token)) return Observable.error(new IllegalStateException("登录信息无效"));
        if (price > accountBalance) return Observable.error(new IllegalStateException("余额不足"));
        accountBalance -= price;
        LPMessageModel message = new LPMessageModel();
        message.messageType = LPConstants.MessageType.Reward;
        message.from = room.getCurrentUser();
        message.content = "¥" + reward.price;
        message.data = new LPMessageDataModel();
        message.data.giftName = message.content;
        message.data.isFloat = 1;
        message.data.giftImg = reward.imgUrl;
        room.getChatVM().getObservableOfReceiveMessage().onNext(message);
        if (reward.specialEffects) {
            LPLiveRewardConfigModel effect = new LPLiveRewardConfigModel(reward.imgUrl, false, message.from.getName());
            effect.specialEffects = true;
            specialEffectsDisplay.onNext(effect);
        }
        return Observable.just(accountBalance);
    }

    // A WeChat pay order of the amount (yuan) for the account; this machine has no merchant app id.
    public Observable<LPRechargeParamsModel> requestRechargeOrder(String token, float amount) {
        if (!this.token.equals(token)) return Observable.error(new IllegalStateException("登录信息无效"));
        LPRechargeParamsModel order = new LPRechargeParamsModel();
        order.code = UUID.randomUUID().toString().replace("-", "");
        order.appId = "";
        order.partnerId = "";
        order.prepayId = "prepay_" + order.code;
        order.packageField = "Sign=WXPay";
        order.noncestr = UUID.randomUUID().toString().replace("-", "");
        order.timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        order.sign = Integer.toHexString((order.prepayId + order.noncestr + order.timestamp + amount).hashCode());
        orders.add(order.code);
        return Observable.just(order);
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
