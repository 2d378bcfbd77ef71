// Stand-in for the live core's live-sell gift.
package com.baijiayun.livecore.models;

public class LPLiveGiftModel {
    public int giftId;
    public int imgResId;
    public int bigImgResId;
    public boolean isShowBig;
    public String name;
    public String userId;

    public LPLiveGiftModel(int giftId, int imgResId, int bigImgResId, boolean isShowBig) {
        this.giftId = giftId;
        this.imgResId = imgResId;
        this.bigImgResId = bigImgResId;
        this.isShowBig = isShowBig;
    }
}
